package jp.zalvavo.core.parser

data class ValidationResult(
    val isValid: Boolean,
    val issues: List<ValidationIssue>,
)
