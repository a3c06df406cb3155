/*
 * Accepts a parsed response list only when it is non-empty, its response numbers strictly increase
 * and at least half the bodies are non-blank; each failed check adds one issue.
 */
package jp.zalvavo.core.parser

class RuleBasedParserValidator : ParserValidator {
    override fun validateResponses(
        responses: List<ExtractedResponse>,
    ): ValidationResult {
        if (responses.isEmpty()) {
            return ValidationResult(
                isAccepted = false,
                issues =
                    listOf(
                        ValidationIssue("レスが 0 件だった"),
                    ),
            )
        }

        // The comparison is strict, so a duplicate such as 3 followed by 3 fails.
        val isMonotonic = responses.zipWithNext().all { (a, b) -> a.responseNo < b.responseNo }

        val issues =
            buildList {
                if (!isMonotonic) {
                    add(ValidationIssue("レス番号が単調増加していない"))
                }
                val bodyCount = responses.count { it.bodyRaw.isNotBlank() }
                // Integer division: with 5 responses, 2 non-blank bodies still pass, because 5 / 2
                // = 2 and 2 < 2 is false.
                if (bodyCount < responses.size / 2) {
                    add(ValidationIssue("本文取得率が低い"))
                }
            }

        return ValidationResult(
            isAccepted = issues.isEmpty(),
            issues = issues,
        )
    }
}
