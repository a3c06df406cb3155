/*
 * Declares a single check that turns a list of extracted responses into one validation result.
 */
package jp.zalvavo.core.parser

interface ParserValidator {
    fun validateResponses(responses: List<ExtractedResponse>): ValidationResult
}
