/*
 * Draws a search page: a heading, a keyword field whose text lives in local Compose state, and a
 * card of thread titles. Typing updates only that state and recomposes the field. The card's
 * header, titles and note are fixed strings that do not read the keyword. Colors come from
 * MaterialTheme and from the design system's semantic colors.
 */
package jp.zalvavo.feature.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import jp.zalvavo.core.designsystem.BsTheme
import jp.zalvavo.core.designsystem.LocalBsSemanticColors

@Composable
fun SearchScreen() {
    // Read from the composition local on each composition; only textSecondary is used, for the
    // card's closing note.
    val colors = LocalBsSemanticColors.current
    // remember keeps the typed keyword across recompositions; when the screen leaves the
    // composition it starts again from this prefilled value.
    var keyword by remember { mutableStateOf("ラーメン") }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("検索", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.ExtraBold)
        OutlinedTextField(
            value = keyword,
            onValueChange = { keyword = it },
            label = { Text("キーワード") },
            modifier = Modifier.fillMaxWidth(),
        )
        Surface(shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surface) {
            Column(modifier = Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The count of 3 is part of the string, not computed from the three rows below it.
                Text("スレッド結果 3件", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text("【最高】都内の絶品ラーメン屋を語り尽くすスレ 102杯目", style = MaterialTheme.typography.bodyLarge)
                Text("家系ラーメン総合 84杯目", style = MaterialTheme.typography.bodyLarge)
                Text("地方の隠れた名店を教え合うスレ", style = MaterialTheme.typography.bodyLarge)
                Text("レス結果は一致箇所をハイライト表示", style = MaterialTheme.typography.bodyMedium, color = colors.textSecondary)
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun SearchScreenPreview() {
    // Wraps the screen in BsTheme so the preview renders under the app's theme.
    BsTheme { SearchScreen() }
}
