package jp.zalvavo.core.parser

/**
 * One reason a parse was not accepted, as a short message.
 */
data class ValidationIssue(
    val message: String,
)
