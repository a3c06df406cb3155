/*
 * Lists three style choices: Primary, Secondary and Danger.
 */
package jp.zalvavo.core.designsystem

enum class BsActionStyle {
    Primary,
    Secondary,
    Danger
}
