/*
 * Pairs each choice with a character count: Off carries null, and the others run from 50 to 1000.
 */
package jp.zalvavo.core.settings

enum class LongResponseCollapseThreshold(val threshold: Int?) {
    Off(null),
    Characters50(50),
    Characters100(100),
    Characters150(150),
    Characters200(200),
    Characters300(300),
    Characters500(500),
    Characters1000(1000)
}
