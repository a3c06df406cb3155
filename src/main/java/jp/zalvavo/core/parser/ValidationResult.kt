/*
 * Holds whether input was accepted, along with the issues found.
 */
package jp.zalvavo.core.parser

data class ValidationResult(
    val isAccepted: Boolean,
    val issues: List<ValidationIssue>,
)
