package com.ixvavik.iwin;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f060000;
        public static final int ga_dryRun=0x7f060002;
        public static final int ga_reportUncaughtExceptions=0x7f060001;
    }
    public static final class drawable {
        public static final int achieve_accuracy=0x7f020000;
        public static final int achieve_achieve=0x7f020001;
        public static final int achieve_cake=0x7f020002;
        public static final int achieve_cookie=0x7f020003;
        public static final int achieve_drisk=0x7f020004;
        public static final int achieve_faith=0x7f020005;
        public static final int achieve_level10=0x7f020006;
        public static final int achieve_level100=0x7f020007;
        public static final int achieve_level150=0x7f020008;
        public static final int achieve_level3=0x7f020009;
        public static final int achieve_level50=0x7f02000a;
        public static final int achieve_live=0x7f02000b;
        public static final int achieve_looper=0x7f02000c;
        public static final int achieve_medkit=0x7f02000d;
        public static final int achieve_reading=0x7f02000e;
        public static final int achieve_round2=0x7f02000f;
        public static final int achieve_shopping=0x7f020010;
        public static final int achieve_smile=0x7f020011;
        public static final int achieve_time=0x7f020012;
        public static final int achieve_turtle=0x7f020013;
        public static final int achieve_win=0x7f020014;
        public static final int background_tile=0x7f020015;
        public static final int background_tile_drawable=0x7f020016;
        public static final int button_cheat=0x7f020017;
        public static final int firework=0x7f020018;
        public static final int header_text=0x7f020019;
        public static final int header_tile=0x7f02001a;
        public static final int header_tile_drawable=0x7f02001b;
        public static final int ic_launcher=0x7f02001c;
        public static final int iwin_button=0x7f02001d;
        public static final int no_button=0x7f02001e;
        public static final int restart=0x7f02001f;
        public static final int sound_off=0x7f020020;
        public static final int sound_on=0x7f020021;
        public static final int spark=0x7f020022;
    }
    public static final class id {
        public static final int achievement_icon=0x7f080009;
        public static final int achievement_label=0x7f08000a;
        public static final int achievement_view=0x7f080008;
        public static final int button_cheat=0x7f080007;
        public static final int button_no=0x7f080003;
        public static final int button_restart=0x7f080006;
        public static final int button_sound=0x7f080005;
        public static final int button_win=0x7f080002;
        public static final int main_layout=0x7f080000;
        public static final int timer_view=0x7f080004;
        public static final int won_view=0x7f080001;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class raw {
        public static final int achievement=0x7f040000;
        public static final int click=0x7f040001;
        public static final int explode1=0x7f040002;
        public static final int launch=0x7f040003;
        public static final int musicwav=0x7f040004;
        public static final int win=0x7f040005;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        /** Set ga tracking ID */
        public static final int ga_trackingId=0x7f050000;
    }
    public static final class style {
        /** Base application theme. */
        public static final int AppBaseTheme=0x7f070000;
        /** Application theme. */
        public static final int AppTheme=0x7f070001;
    }
}
