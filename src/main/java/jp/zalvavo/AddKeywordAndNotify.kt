/*
 * Adds a keyword through the repository and tells the user only when the limit stops it from being
 * stored.
 */
package jp.zalvavo

import android.content.Context
import android.widget.Toast
import jp.zalvavo.core.repository.AddNgKeywordResult

/** キーワードを登録し、上限到達など保存できない場合に案内する。 */
internal suspend fun addKeywordAndNotify(
    appContainer: BsAppContainer,
    keyword: String,
    context: Context,
) {
    when (appContainer.ngWordRepository.addKeyword(keyword)) {
        // Added, blank and invalid results are ignored without any message.
        AddNgKeywordResult.Added,
        AddNgKeywordResult.Blank,
        is AddNgKeywordResult.Invalid -> {}
        AddNgKeywordResult.LimitReached -> Toast.makeText(
            context,
            "NGワードに登録できるキーワードは300件です。",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
