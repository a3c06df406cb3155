/*
 * Passes a tapped body URL to the optional callback; a null callback drops it.
 */
package jp.zalvavo.feature.threadreader

internal class BodyUrlClickHandler(
    private val onBodyUrlClick: ((String) -> Unit)?,
) : Function1<String, Unit> {
    override fun invoke(url: String) {
        onBodyUrlClick?.invoke(url)
    }
}
