package jp.zalvavo;

public final class R {
    private R() {
    }

    public static final class color {
        public static int launcher_accent = 0x7f050072;
        public static int launcher_bg = 0x7f050073;
        public static int launcher_fg = 0x7f050074;

        private color() {
        }
    }

    public static final class drawable {
        public static int help_board_assignment_choices_dark = 0x7f07009e;
        public static int help_board_assignment_choices_light = 0x7f07009f;
        public static int help_board_assignments_dark = 0x7f0700a0;
        public static int help_board_assignments_light = 0x7f0700a1;
        public static int help_favorites_dark = 0x7f0700a2;
        public static int help_favorites_light = 0x7f0700a3;
        public static int help_groups_dark = 0x7f0700a4;
        public static int help_groups_light = 0x7f0700a5;
        public static int help_reader_controls_dark = 0x7f0700a6;
        public static int help_reader_controls_light = 0x7f0700a7;
        public static int help_references_dark = 0x7f0700a8;
        public static int help_references_light = 0x7f0700a9;
        public static int help_references_tree_order_dark = 0x7f0700aa;
        public static int help_references_tree_order_light = 0x7f0700ab;
        public static int help_response_menu_dark = 0x7f0700ac;
        public static int help_response_menu_light = 0x7f0700ad;
        public static int help_search_dark = 0x7f0700ae;
        public static int help_search_light = 0x7f0700af;
        public static int ic_launcher_background = 0x7f0700ba;
        public static int ic_launcher_foreground = 0x7f0700bb;

        private drawable() {
        }
    }

    public static final class font {
        public static int bizudpgothic_bold = 0x7f080000;
        public static int bizudpgothic_regular = 0x7f080001;

        private font() {
        }
    }

    public static final class integer {
        public static int eval_rebootstrap_campaign_version = 0x7f0a0008;

        private integer() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f10001c;
        public static int eval_rebootstrap_help = 0x7f10004a;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_ZalvaVo = 0x7f110226;

        private style() {
        }
    }
}
