package com.pribelia.sdk;

public final class R {

    public static final class color {
        public static final int zfeed_background = 2131099920;
        public static final int zfeed_blue_gray = 2131099921;
        public static final int zfeed_bottom_bar_bg_color = 2131099922;
        public static final int zfeed_dark_gray = 2131099923;
        public static final int zfeed_feed_fragment_bg = 2131099924;
        public static final int zfeed_feed_item_bg = 2131099925;
        public static final int zfeed_feed_item_desc_bg = 2131099926;
        public static final int zfeed_feed_item_feedback_tv_bg = 2131099927;
        public static final int zfeed_feed_item_like_text_color = 2131099928;
        public static final int zfeed_feed_item_user_bg = 2131099929;
        public static final int zfeed_light_blue = 2131099930;
        public static final int zfeed_light_gray = 2131099931;
        public static final int zfeed_line_bg = 2131099932;
        public static final int zfeed_main_red = 2131099933;
        public static final int zfeed_pull_to_refresh_gray = 2131099934;
        public static final int zfeed_topic_text_color = 2131099935;

        private color() {
        }
    }

    public static final class dimen {
        public static final int zfeed_large_text_size = 2131165663;
        public static final int zfeed_layout_margin = 2131165664;
        public static final int zfeed_layout_padding = 2131165665;
        public static final int zfeed_medium_text_size = 2131165666;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ic_null_icon = 2131230874;

        private drawable() {
        }
    }

    public static final class id {
        public static final int buttons = 2131296419;
        public static final int content_edit = 2131296505;
        public static final int email_edit = 2131296579;
        public static final int send = 2131297476;
        public static final int cancel = 2131296429;

        private id() {
        }
    }

    public static final class layout {
        public static final int feedback_main = 2131493006;

        private layout() {
        }
    }

    public static final class string {
        public static final int content = 2131689632;
        public static final int email = 2131689675;
        public static final int email_error = 2131689677;
        public static final int input = 2131689724;
        public static final int send = 2131690072;
        public static final int pribelia_failure = 2131690319;
        public static final int pribelia_network_error = 2131690320;
        public static final int pribelia_success = 2131690321;
        public static final int pribelia_time_out = 2131690322;
        public static final int cancel = 2131689571;

        private string() {
        }
    }

    public static final class style {
        public static final int zfeed_TextStyleLarge = 2131755465;
        public static final int zfeed_TextStyleMedium = 2131755466;

        private style() {
        }
    }

    private R() {
    }
}
