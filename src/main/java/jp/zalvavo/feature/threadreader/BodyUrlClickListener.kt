/*
 * Wraps a body-link click handler so each URL is reported to navigation diagnostics first, then
 * forwarded if a handler exists.
 */
package jp.zalvavo.feature.threadreader

internal class BodyUrlClickListener(
    private val navigationDiagnostics: ReaderNavigationDiagnostics,
    private val onBodyUrlClick: ((String) -> Unit)?
) : (String) -> Unit {
    override fun invoke(url: String) {
        navigationDiagnostics.bodyLink(url)
        onBodyUrlClick?.invoke(url)
    }
}
