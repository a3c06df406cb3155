/*
 * Sets the status and navigation bar icon contrast to match the theme, applying it after each
 * successful recomposition to the Activity that hosts the current view.
 */
package jp.zalvavo.core.designsystem

import android.app.Activity
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

@Composable
fun BsSystemBarAppearance(darkTheme: Boolean) {
    val view = LocalView.current
    val activity = remember(view) {
        // Walks the ContextWrapper chain from the view's context to find the hosting Activity,
        // remembered per view; if none is found, the side effect does nothing.
        generateSequence(view.context) { context ->
            (context as? ContextWrapper)?.baseContext
        }.filterIsInstance<Activity>().firstOrNull()
    }

    SideEffect {
        activity?.window?.let { window ->
            WindowCompat.getInsetsController(window, view).apply {
                isAppearanceLightStatusBars = !darkTheme
                isAppearanceLightNavigationBars = !darkTheme
            }
        }
    }
}
