/*
 * Edits one NG rule as either a keyword or a regular expression, and can save it or test it
 * against sample text. The caller holds the pattern text and match type. Error text, the sample
 * and its result, the busy flag and whether the sample panel is shown are all remembered locally.
 * Saving and testing both normalize the pattern and then validate it off the main thread. Only
 * after that does saving call onSave, and testing look for the first match in the sample.
 */
package jp.zalvavo.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import jp.zalvavo.core.designsystem.BsActionButton
import jp.zalvavo.core.designsystem.BsActionStyle
import jp.zalvavo.core.designsystem.BsChoiceChip
import jp.zalvavo.core.ng.NgMatchType
import jp.zalvavo.core.ng.NgRegex
import jp.zalvavo.core.repository.AddNgKeywordResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * NGのキーワード/正規表現を1件入力する共通入力欄。種別切替・検証・試し判定を含む。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun NgRuleEditor(
    value: String,
    type: NgMatchType,
    onValueChange: (String) -> Unit,
    onTypeChange: (NgMatchType) -> Unit,
    saveLabel: String,
    tag: String,
    onSave: suspend (String, NgMatchType) -> AddNgKeywordResult,
    onSaved: () -> Unit,
    onCancel: (() -> Unit)? = null,
) {
    // The scope follows this composition, so leaving it cancels a save or test that is still
    // running.
    val scope = rememberCoroutineScope()
    // Shown under the field and also turns on the field's error styling; every edit to the pattern
    // or type clears it so an old message never outlives its input.
    var error by remember { mutableStateOf<String?>(null) }
    var sample by remember { mutableStateOf("") }
    var sampleResult by remember { mutableStateOf<String?>(null) }
    // Set at the start of each coroutine and cleared in its finally, and while it is true every
    // chip, field and button is disabled.
    var busy by remember { mutableStateOf(false) }
    var showSample by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Switching type also clears the error and the sample result, because both were
            // computed for the previous type.
            NgMatchType.entries.forEach { option ->
                BsChoiceChip(
                    option.label,
                    selected = type == option,
                    onClick = { error = null; sampleResult = null; onTypeChange(option) },
                    modifier = Modifier.testTag("$tag-type-${option.token}"),
                    enabled = !busy,
                )
            }
        }
        OutlinedTextField(
            value,
            { error = null; sampleResult = null; onValueChange(it) },
            Modifier
                .fillMaxWidth()
                .testTag("$tag-pattern"),
            enabled = !busy,
            singleLine = true,
            label = { Text(if (type == NgMatchType.Regex) "正規表現" else "キーワード") },
            isError = error != null,
        )
        // This hint appears only in regex mode.
        if (type == NgMatchType.Regex) {
            Text(
                "本文の一部に一致するとNG。例：宣伝|勧誘、[wｗ]{5,}。先読み・後読み・後方参照は使えません。",
                style = MaterialTheme.typography.bodySmall,
            )
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("$tag-error")) }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Enabled only for non-empty text, but whitespace-only input still reaches onSave,
            // which can answer Blank.
            BsActionButton(
                saveLabel,
                {
                    scope.launch {
                        busy = true
                        try {
                            // The normalized value, not the raw field text, is what gets validated
                            // and passed to onSave, and the field itself is not updated with it.
                            val normalizedValue = NgRegex.normalize(value, type)
                            // A non-null validation message skips onSave entirely.
                            error = withContext(Dispatchers.Default) { NgRegex.error(normalizedValue, type) }
                            if (error == null) {
                                // Only Added reaches onSaved, and every other result becomes an
                                // inline message, with Invalid showing its own reason.
                                when (val result = onSave(normalizedValue, type)) {
                                    AddNgKeywordResult.Added -> onSaved()
                                    AddNgKeywordResult.Blank -> error = "キーワードを入力してください。"
                                    AddNgKeywordResult.LimitReached -> error = "NGワードの上限は300件です。"
                                    is AddNgKeywordResult.Invalid -> error = result.reason
                                }
                            }
                        } catch (cancelled: CancellationException) {
                            // Rethrowing keeps cancellation from turning into the generic
                            // save-failure message, and the finally still clears busy.
                            throw cancelled
                        } catch (_: Exception) {
                            // Any other failure from normalizing, validating or onSave shows a
                            // single retry message.
                            error = "保存できませんでした。もう一度お試しください。"
                        } finally {
                            busy = false
                        }
                    }
                },
                enabled = !busy && value.isNotEmpty(),
                style = BsActionStyle.Primary,
            )
            // Hiding the panel keeps the typed sample, since its state stays remembered.
            BsActionButton("試し判定", { showSample = !showSample }, style = BsActionStyle.Secondary, enabled = !busy)
            onCancel?.let { BsActionButton("取消", it, style = BsActionStyle.Secondary, enabled = !busy) }
        }
        if (showSample) {
            OutlinedTextField(
                sample,
                { sample = it; sampleResult = null },
                Modifier
                    .fillMaxWidth()
                    .testTag("$tag-sample"),
                enabled = !busy,
                label = { Text("サンプル") },
                minLines = 2,
                maxLines = 5,
            )
            BsActionButton(
                "判定する",
                {
                    scope.launch {
                        busy = true
                        try {
                            // The pattern is copied before switching threads so the background
                            // work uses the text as it was when tapped.
                            val current = value
                            val result = withContext(Dispatchers.Default) {
                                val normalizedValue = NgRegex.normalize(current, type)
                                val patternError = NgRegex.error(normalizedValue, type)
                                // The second value is the match range, computed only when the
                                // pattern is valid and otherwise null.
                                Pair(
                                    patternError,
                                    if (patternError == null) NgRegex.firstMatch(normalizedValue, type, sample) else null,
                                )
                            }
                            error = result.first
                            // A range of 3..5 in "abcdefg" gives substring(3, 6) = "def", trimmed
                            // to 80 characters. An empty range, where last is below first, is
                            // reported as a zero-length match.
                            sampleResult = when {
                                result.first != null -> null
                                result.second == null -> "一致しません"
                                result.second!!.isEmpty() -> "一致しました（0文字の一致）"
                                else -> "一致しました：${sample.substring(result.second!!.first, result.second!!.last + 1).take(80)}"
                            }
                        } finally {
                            // Clears busy even when the test fails or is cancelled.
                            busy = false
                        }
                    }
                },
                enabled = !busy && value.isNotEmpty(),
            )
            // Cleared by any edit to the sample, pattern or type, so it always describes the
            // current inputs.
            sampleResult?.let { Text(it, modifier = Modifier.testTag("$tag-result")) }
        }
    }
}
