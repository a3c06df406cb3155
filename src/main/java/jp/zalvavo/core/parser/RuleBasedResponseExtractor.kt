/*
 * Parses a thread page into responses. The URL supplies the thread id and the page number, which
 * defaults to 1. Each article under #res_list becomes one response, and articles without a
 * positive number or a body element are dropped. The string overload parses the HTML with the URL
 * as its base and then delegates to the Document overload.
 */
package jp.zalvavo.core.parser

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

class RuleBasedResponseExtractor : ResponseExtractor {
    override fun extract(
        url: String,
        html: String,
    ): List<ExtractedResponse> {
        val document = Jsoup.parse(html, url)
        return extract(url, html, document)
    }

    override fun extract(
        url: String,
        html: String,
        document: Document,
    ): List<ExtractedResponse> {
        val threadId = ParserHtmlSupport.extractThreadId(url)
        val pageNo = ParserHtmlSupport.extractPageNumber(url) ?: 1
        val articles =
            document.select(
                "#res_list .article.res_list_article, #res_list .res_list_article",
            )
        if (articles.isNotEmpty()) {
            return articles.mapNotNull { article ->
                toExtractedResponse(article, threadId, pageNo)
            }
        }
        return emptyList()
    }

    private fun toExtractedResponse(
        article: Element,
        threadId: String?,
        sourcePage: Int,
    ): ExtractedResponse? {
        // The number comes from an id such as res12; otherwise it comes from the digits of the
        // .resnumb text, so ">>12:" gives 12. If neither yields a number, the article is dropped.
        val responseNo =
            article.id().removePrefix("res").toIntOrNull()
                ?: article
                    .selectFirst(".resnumb")
                    ?.text()
                    ?.filter(Char::isDigit)
                    ?.toIntOrNull()
                ?: return null
        if (responseNo <= 0) return null

        val postedAt =
            article
                .selectFirst("[itemprop=commentTime]")
                ?.text()
                ?.trim()
                ?: article.selectFirst(".res_meta_wrap span:not(.resnumb)")?.text()?.trim()
        val name =
            article
                .selectFirst(".name")
                ?.text()
                ?.trim()
                ?.removePrefix("[")
                ?.removeSuffix("]")
                ?.takeIf(String::isNotBlank)

        // An article without a body element is skipped rather than returned with empty text.
        val body = article.selectFirst(".resbody, [itemprop=commentText]") ?: return null

        val readableText = toReadableText(body)
        // Deletion is detected by the fixed marker text appearing anywhere in the readable body.
        return ExtractedResponse(
            threadId = threadId,
            responseNo = responseNo,
            author = name,
            postedAtRaw = postedAt,
            bodyRaw = readableText,
            isDeleted = readableText.contains("この投稿は削除されました"),
            sourcePage = sourcePage,
        )
    }

    private fun toReadableText(body: Element): String {
        // The clone keeps the marker text out of the caller's document.
        val clone = body.clone()
        // Mark <br> positions with a literal marker so they survive text() and become real line breaks.
        clone.select("br").append("\\n")
        // text() collapses whitespace, so the marker is how line breaks survive before it is
        // turned into newline characters.
        val raw = clone.text()
        return raw
            .replace("\\n", "\n")
            .trim()
    }
}
