/*
 * Adds an NG keyword through the repository and shows feedback only when the repository reports
 * that the keyword limit was reached.
 */
package jp.zalvavo

import android.content.Context
import android.widget.Toast
import jp.zalvavo.core.repository.AddNgKeywordResult

suspend fun addNgKeyword(
    appContainer: BsAppContainer,
    keyword: String,
    context: Context,
) {
    when (appContainer.ngWordRepository.addKeyword(keyword)) {
        // Blank, added and invalid results end quietly with no message to the user.
        AddNgKeywordResult.Blank,
        AddNgKeywordResult.Added,
        is AddNgKeywordResult.Invalid,
        -> Unit

        AddNgKeywordResult.LimitReached ->
            Toast.makeText(
                context,
                "NGワードに登録できるキーワードは300件です。",
                Toast.LENGTH_SHORT,
            ).show()
    }
}
