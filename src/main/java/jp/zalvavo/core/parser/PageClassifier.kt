/*
 * Decides which PageType a page is from its URL and HTML.
 */
package jp.zalvavo.core.parser

interface PageClassifier {
    fun classify(url: String, html: String): PageType
}
