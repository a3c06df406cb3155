/*
 * Scans a response body for anchor tokens. It emits one anchor per target response number, and
 * each anchor carries the source response number and the token's text. A token that parses to
 * null, or that has no targets, adds no anchors.
 */
package jp.zalvavo.core.parser

class AnchorParser {
    fun parse(
        sourceResponseNo: Int,
        body: String,
    ): List<ExtractedAnchor> {
        return ANCHOR_TOKEN_REGEX.findAll(body).flatMap { match ->
            val token = parseAnchorToken(match.value) ?: return@flatMap emptySequence()
            token.targetResponseNos
                .asSequence()
                .map { targetResponseNo ->
                    ExtractedAnchor(
                        sourceResponseNo = sourceResponseNo,
                        targetResponseNo = targetResponseNo,
                        anchorText = token.text,
                    )
                }
        }.toList()
    }
}
