package ai.valtabex.steertts.demo;

public final class R {
    private R() {}

    public static final class array {
        private array() {}
        public static int feature_catch_up = 0x7f030000;
        public static int feature_first_line = 0x7f030001;
        public static int feature_games = 0x7f030002;
        public static int feature_resume = 0x7f030003;
    }

    public static final class bool {
        private bool() {}
        public static int director_preview = 0x7f050002;
        public static int one_director_default = 0x7f050003;
        public static int one_director_music_default = 0x7f050004;
        public static int one_director_only = 0x7f050005;
        public static int one_director_reading_default = 0x7f050006;
    }

    public static final class drawable {
        private drawable() {}
        public static int dialog_bg = 0x7f08006a;
        public static int ic_alarm = 0x7f08006d;
        public static int ic_assistant = 0x7f08006e;
        public static int ic_back = 0x7f08006f;
        public static int ic_battery = 0x7f080070;
        public static int ic_book = 0x7f080071;
        public static int ic_calendar = 0x7f080072;
        public static int ic_call = 0x7f080073;
        public static int ic_check = 0x7f080074;
        public static int ic_close = 0x7f080075;
        public static int ic_delivery = 0x7f080076;
        public static int ic_email = 0x7f080077;
        public static int ic_file = 0x7f080078;
        public static int ic_game = 0x7f080079;
        public static int ic_inbox = 0x7f08007a;
        public static int ic_launcher_background = 0x7f08007b;
        public static int ic_launcher_foreground = 0x7f08007c;
        public static int ic_launcher_monochrome = 0x7f08007d;
        public static int ic_link = 0x7f08007e;
        public static int ic_listen = 0x7f08007f;
        public static int ic_message = 0x7f080080;
        public static int ic_mic = 0x7f080081;
        public static int ic_moon = 0x7f080082;
        public static int ic_next = 0x7f080083;
        public static int ic_paste = 0x7f080084;
        public static int ic_pause = 0x7f080085;
        public static int ic_people = 0x7f080086;
        public static int ic_play = 0x7f080087;
        public static int ic_prev = 0x7f080088;
        public static int ic_settings = 0x7f080089;
        public static int ic_share = 0x7f08008a;
        public static int ic_speaker = 0x7f08008b;
        public static int ic_speed = 0x7f08008c;
        public static int ic_sun = 0x7f08008d;
        public static int ic_text = 0x7f08008e;
        public static int ic_voices = 0x7f08008f;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0e001c;
        public static int one_director_name = 0x7f0e002f;
        public static int screen_reader_description = 0x7f0e0030;
        public static int screen_reader_summary = 0x7f0e0031;
        public static int shortcut_catch_up = 0x7f0e0033;
        public static int shortcut_catch_up_long = 0x7f0e0034;
        public static int shortcut_first_line = 0x7f0e0035;
        public static int shortcut_first_line_long = 0x7f0e0036;
        public static int shortcut_games = 0x7f0e0037;
        public static int shortcut_games_long = 0x7f0e0038;
        public static int shortcut_resume = 0x7f0e0039;
        public static int shortcut_resume_long = 0x7f0e003a;
    }

    public static final class style {
        private style() {}
        public static int SteerTTS = 0x7f0f00bc;
        public static int SteerTTS_Dialog = 0x7f0f00bd;
        public static int SteerTTS_DialogButton = 0x7f0f00be;
    }

    public static final class xml {
        private xml() {}
        public static int automotive_app_desc = 0x7f110000;
        public static int screen_reader = 0x7f110001;
        public static int shortcuts = 0x7f110002;
        public static int tts_engine = 0x7f110003;
    }
}
