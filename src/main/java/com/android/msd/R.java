package com.android.msd;

public final class R {
    public static final class layout {
        public static final int appupdate_progress=0x7f040000;
        public static final int pay_result=0x7f040001;
        public static final int softupdate_progress=0x7f040002;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int msd=0x7f020001;
        public static final int screen=0x7f020002;
    }
    public static final class mipmap {
        public static final int findpwd=0x7f030000;
        public static final int icon=0x7f030001;
    }
    public static final class color {
        public static final int add_bg=0x7f080000;
        public static final int add_tab_text=0x7f080001;
        public static final int bg=0x7f080002;
        public static final int bg_gray=0x7f080003;
        public static final int black=0x7f080004;
        public static final int black2=0x7f080005;
        public static final int blue=0x7f080006;
        public static final int buttom_buttom=0x7f080007;
        public static final int buttom_centre=0x7f080008;
        public static final int buttom_top=0x7f080009;
        public static final int click_color=0x7f08000a;
        public static final int coffee=0x7f08000b;
        public static final int counter_text_bg=0x7f08000c;
        public static final int counter_text_color=0x7f08000d;
        public static final int dialog_text=0x7f08000e;
        public static final int fund_bBackgrount=0x7f08000f;
        public static final int fund_frame=0x7f080010;
        public static final int fund_hBackground=0x7f080011;
        public static final int fund_hText=0x7f080012;
        public static final int fund_line=0x7f080013;
        public static final int fund_prompt=0x7f080014;
        public static final int fund_sFrame=0x7f080015;
        public static final int fund_sText=0x7f080016;
        public static final int fund_text=0x7f080017;
        public static final int gray=0x7f080018;
        public static final int light_blue=0x7f080019;
        public static final int light_gray=0x7f08001a;
        public static final int light_orange=0x7f08001b;
        public static final int lightblue=0x7f08001c;
        public static final int lightorange=0x7f08001d;
        public static final int list_background=0x7f08001e;
        public static final int list_background_pressed=0x7f08001f;
        public static final int list_divider=0x7f080020;
        public static final int list_item_title=0x7f080021;
        public static final int main_color=0x7f080022;
        public static final int main_tab_text=0x7f080023;
        public static final int main_tab_xian=0x7f080024;
        public static final int main_text_color=0x7f080025;
        public static final int memo_color=0x7f080026;
        public static final int nomalGray=0x7f080027;
        public static final int orange=0x7f080028;
        public static final int orange_red=0x7f080029;
        public static final int red=0x7f08002a;
        public static final int start_button_color=0x7f08002b;
        public static final int start_line_color=0x7f08002c;
        public static final int transparent=0x7f08002d;
        public static final int transparentdarkgray=0x7f08002e;
        public static final int transparentgray=0x7f08002f;
        public static final int txt_blue=0x7f080030;
        public static final int txt_gray=0x7f080031;
        public static final int txt_orange=0x7f080032;
        public static final int white=0x7f080033;
        public static final int whiteGray=0x7f080034;
        public static final int yellow=0x7f080035;
    }
    public static final class id {
        public static final int update_progress=0x7f090000;
    }
    public static final class raw {
        public static final int prompt=0x7f060000;
    }
    public static final class string {
        public static final int activity_name=0x7f07000d;
        public static final int app_name=0x7f07000e;
        public static final int download_complete=0x7f07000f;
        public static final int download_complete_neu_btn=0x7f070000;
        public static final int download_complete_pos_btn=0x7f070001;
        public static final int download_complete_title=0x7f070002;
        public static final int hello=0x7f070010;
        public static final int launcher_name=0x7f070011;
        public static final int lblCancelar=0x7f070012;
        public static final int lblCapturar=0x7f070013;
        public static final int update_bg=0x7f070003;
        public static final int update_cancel=0x7f070004;
        public static final int update_error_message=0x7f070005;
        public static final int update_error_title=0x7f070006;
        public static final int update_error_yes_btn=0x7f070007;
        public static final int update_latest=0x7f070008;
        public static final int update_message=0x7f070009;
        public static final int update_title=0x7f07000a;
        public static final int update_update_btn=0x7f07000b;
        public static final int updating=0x7f07000c;
    }
    public static final class attr {
    }
    public static final class xml {
        public static final int config=0x7f050000;
        public static final int provider_paths=0x7f050001;
    }
}
