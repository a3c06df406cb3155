/*
 * Holds regexes that are compiled once for repeated checks. The compile method silently drops
 * entries that are empty, longer than 512 code points or unparsable, where NgRegex.error would
 * report them instead. The matches method returns true when any pattern finds a hit anywhere in
 * body.
 */
package jp.zalvavo.core.ng

import com.google.re2j.Pattern
import com.google.re2j.PatternSyntaxException

/** 事前 compile 済みの正規表現集合。 */
class NgRegexRules private constructor(private val patterns: List<Pattern>) {
    val isEmpty: Boolean get() = patterns.isEmpty()

    /**
     * checkCancelled runs before each pattern, so a caller can stop the loop only by throwing; an
     * empty rule set returns false.
     */
    fun matches(body: String, checkCancelled: () -> Unit = {}): Boolean =
        patterns.any { checkCancelled(); it.matcher(body).find() }

    companion object {
        fun compile(patterns: List<String>): NgRegexRules {
            val compiled = patterns.mapNotNull { value ->
                if (value.isEmpty() || value.codePointCount(0, value.length) > 512) null
                else try {
                    Pattern.compile(value)
                } catch (e: PatternSyntaxException) {
                    null
                }
            }
            return NgRegexRules(compiled)
        }
    }
}
