/*
 * Two ways to lay out reply trees: as branches or in response order.
 */
package jp.zalvavo.core.settings

enum class ReplyTreeDisplayMode {
    Branches,
    ResponseOrder,
}
