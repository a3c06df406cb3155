/*
 * Entry activity that sets its Compose content to BsApp after the superclass onCreate runs.
 */
package jp.zalvavo

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            BsApp()
        }
    }
}
