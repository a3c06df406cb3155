/*
 * Draws text whose emoji get their own font size. withEmojiSize scans the string one code point at
 * a time, tests each one with isEmojiCodePoint and puts a font-size span over every emoji it
 * finds. A plain Material Text then shows the result. The String overload wraps its text in an
 * AnnotatedString with no inline content and forwards to the AnnotatedString overload.
 */
package jp.zalvavo.core.designsystem

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/**
 * Text whose emoji are drawn at emojiSize (unset: the style's size); inline content is passed through.
 */
@Composable
fun BsEmojiText(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    style: TextStyle = LocalTextStyle.current,
    inlineContent: Map<String, InlineTextContent> = emptyMap(),
    emojiSize: TextUnit = TextUnit.Unspecified,
) {
    // The resized string is rebuilt on every recomposition, because nothing here is remembered.
    Text(
        text = text.withEmojiSize(emojiSize),
        modifier = modifier,
        color = color,
        fontWeight = fontWeight,
        textAlign = textAlign,
        maxLines = maxLines,
        overflow = overflow,
        style = style,
        inlineContent = inlineContent,
    )
}

@Composable
fun BsEmojiText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    style: TextStyle = LocalTextStyle.current,
    emojiSize: TextUnit = TextUnit.Unspecified,
) = BsEmojiText(AnnotatedString(text), modifier, color, fontWeight, textAlign, maxLines, overflow, style, emptyMap(), emojiSize)

/** Emoji: code points above U+1F000 and the symbol blocks U+2600..U+27BF (☆★ among them). */
internal fun isEmojiCodePoint(codePoint: Int): Boolean =
    codePoint >= 0x1F000 || codePoint in 0x2600..0x27BF

/** Gives every emoji of the text the size [size]; an unspecified size returns the text as it is. */
fun AnnotatedString.withEmojiSize(size: TextUnit): AnnotatedString {
    // An unspecified size skips the scan and gives back the same instance, so no new string is
    // built.
    if (size == TextUnit.Unspecified) return this
    val source = this
    return buildAnnotatedString {
        // The source is appended first so its existing spans are kept; the size spans are added on
        // top of them.
        append(source)
        var index = 0
        while (index < source.length) {
            val codePoint = source.text.codePointAt(index)
            // Code points above U+FFFF take two UTF-16 chars. For example, U+1F600 at index 3 has
            // a width of 2, so it is styled over 3 until 5 and the scan goes on at index 5, never
            // landing on the low surrogate.
            val width = Character.charCount(codePoint)
            if (isEmojiCodePoint(codePoint)) addStyle(SpanStyle(fontSize = size), index, index + width)
            index += width
        }
    }
}
