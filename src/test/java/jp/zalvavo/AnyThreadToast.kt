package jp.zalvavo

import android.content.Context
import android.os.Looper
import android.widget.Toast
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/**
 * Robolectric's toast without the framework constructor's looper check: under the Compose test
 * dispatcher the app's coroutines go on after a Room or IO call on that worker thread, so a toast
 * that the app shows on its main thread comes here from a thread without a looper.
 */
@Implements(Toast::class)
class AnyThreadToast : ShadowToast() {
    @Implementation
    protected fun __constructor__(context: Context, looper: Looper?) = Unit
}
