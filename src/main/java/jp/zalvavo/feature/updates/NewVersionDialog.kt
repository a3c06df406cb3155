package jp.zalvavo.feature.updates

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver lets this serve as a button's content lambda.
 */
public val openDownloadPageButton: @Composable RowScope.() -> Unit =
    {
        Text("ダウンロードページを開く")
    }

public val laterButton: @Composable RowScope.() -> Unit =
    {
        Text("あとで")
    }
