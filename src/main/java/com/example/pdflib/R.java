package com.example.pdflib;

public final class R {

    public static final class attr {
        public static final int sb_handlerColor = 2130771968;
        public static final int sb_horizontal = 2130771971;
        public static final int sb_indicatorColor = 2130771969;
        public static final int sb_indicatorTextColor = 2130771970;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }

    public static final class drawable {
        public static final int default_scroll_handle_bottom = 2130837763;
        public static final int default_scroll_handle_left = 2130837764;
        public static final int default_scroll_handle_right = 2130837765;
        public static final int default_scroll_handle_top = 2130837766;
        public static final int ic_launcher = 2130837892;
    }

    public static final class id {
        public static final int action_settings = 2131362555;
    }

    public static final class layout {
        public static final int activity_main = 2130903065;
    }

    public static final class menu {
        public static final int main = 2131623937;
    }

    public static final class string {
        public static final int action_settings = 2131165186;
        public static final int app_name = 2131165184;
        public static final int hello_world = 2131165185;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }

    public static final class styleable {
        public static final int[] ScrollBar = {2130771968, 2130771969, 2130771970, 2130771971};
        public static final int ScrollBar_sb_handlerColor = 0;
        public static final int ScrollBar_sb_indicatorColor = 1;
        public static final int ScrollBar_sb_indicatorTextColor = 2;
        public static final int ScrollBar_sb_horizontal = 3;
    }
}
