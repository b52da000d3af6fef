package pl.solrerel.wpam;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int devil=0x7f020001;
        public static final int empty=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int lava=0x7f020004;
        public static final int lava_red=0x7f020005;
        public static final int lave=0x7f020006;
        public static final int monkey=0x7f020007;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f050000;
        public static final int label=0x7f050001;
        public static final int leaveButton=0x7f050004;
        public static final int sendButton=0x7f050003;
        public static final int serverAddr=0x7f050002;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int back_to_game_button=0x7f040004;
        public static final int join_game_button=0x7f040002;
        public static final int leave_game_button=0x7f040003;
        public static final int server_input_hint=0x7f040001;
    }
}
