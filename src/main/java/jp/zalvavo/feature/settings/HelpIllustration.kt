/*
 * Pairs each help illustration with a light-theme and a dark-theme drawable resource, so a caller
 * picks the image matching the current theme by reading one field or the other.
 */
package jp.zalvavo.feature.settings

import jp.zalvavo.R

/**
 * Both fields are drawable resource IDs from R, and every entry must supply both variants.
 */
enum class HelpIllustration(val light: Int, val dark: Int) {
    Search(R.drawable.help_search_light, R.drawable.help_search_dark),
    ReaderControls(R.drawable.help_reader_controls_light, R.drawable.help_reader_controls_dark),
    ResponseMenu(R.drawable.help_response_menu_light, R.drawable.help_response_menu_dark),
    References(R.drawable.help_references_light, R.drawable.help_references_dark),
    ReferencesTreeOrder(R.drawable.help_references_tree_order_light, R.drawable.help_references_tree_order_dark),
    Favorites(R.drawable.help_favorites_light, R.drawable.help_favorites_dark),
    Groups(R.drawable.help_groups_light, R.drawable.help_groups_dark),
    BoardAssignments(R.drawable.help_board_assignments_light, R.drawable.help_board_assignments_dark),
    BoardAssignmentChoices(R.drawable.help_board_assignment_choices_light, R.drawable.help_board_assignment_choices_dark),
}
