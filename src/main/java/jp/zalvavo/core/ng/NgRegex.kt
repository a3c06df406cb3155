/*
 * Validates and matches NG words in either literal or RE2J regex mode. The error method gates
 * firstMatch, so any word it rejects yields null instead of a range and never throws. Literal
 * words are trimmed the same way in normalize, error and firstMatch.
 */
package jp.zalvavo.core.ng

import com.google.re2j.Pattern
import com.google.re2j.PatternSyntaxException

/** NG ワードの正規化・検証・一致判定。ネットワークや I/O へのアクセスは行いません。 */
object NgRegex {
    /**
     * The limit counts code points, so a surrogate pair counts once.
     */
    const val MAX_PATTERN_CODE_POINTS = 512

    /** 正規化。文字列はトリムし、正規表現の内容は変更しません。 */
    fun normalize(value: String, type: NgMatchType): String =
        if (type == NgMatchType.Literal) value.trim() else value

    /** バリデーション。問題がなければ null を返します。 */
    fun error(value: String, type: NgMatchType): String? {
        if (type == NgMatchType.Literal) {
            return if (value.isBlank()) "キーワードを入力してください。" else null
        }
        if (value.isEmpty()) return "正規表現を入力してください。"
        if (value.codePointCount(0, value.length) > MAX_PATTERN_CODE_POINTS) {
            return "正規表現は${MAX_PATTERN_CODE_POINTS}文字以内で入力してください。"
        }
        return try {
            Pattern.compile(value)
            null
        } catch (error: PatternSyntaxException) {
            "式が不正、または未対応の構文です。先読み・後読み・後方参照は使えません。${error.description}"
        }
    }

    /** 最初に一致した範囲を返します。無効な式はクラッシュさせず null を返します。 */
    fun firstMatch(value: String, type: NgMatchType, body: String): IntRange? {
        if (error(value, type) != null) return null
        if (type == NgMatchType.Literal) {
            val keyword = value.trim()
            val start = body.indexOf(keyword)
            // The end is exclusive: keyword "ab" found at index 3 gives 3..4.
            return if (start < 0) null else start until (start + keyword.length)
        }
        // The pattern is compiled again on each call; error has already confirmed that it
        // compiles.
        val matcher = Pattern.compile(value).matcher(body)
        return if (matcher.find()) matcher.start() until matcher.end() else null
    }
}
