package com.quabevex.userapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int bg_color=0x7f050002;
        public static final int black=0x7f050001;
        public static final int contents_text=0x7f050003;
        public static final int encode_view=0x7f050004;
        public static final int grgray=0x7f05001c;
        public static final int header=0x7f05001b;
        public static final int help_button_view=0x7f050005;
        public static final int help_view=0x7f050006;
        public static final int possible_result_points=0x7f050007;
        public static final int result_image_border=0x7f050008;
        public static final int result_minor_text=0x7f050009;
        public static final int result_points=0x7f05000a;
        public static final int result_text=0x7f05000b;
        public static final int result_view=0x7f05000c;
        public static final int sbc_header_text=0x7f05000d;
        public static final int sbc_header_view=0x7f05000e;
        public static final int sbc_layout_view=0x7f050010;
        public static final int sbc_list_item=0x7f05000f;
        public static final int sbc_page_number_text=0x7f050011;
        public static final int sbc_snippet_text=0x7f050012;
        public static final int share_text=0x7f050013;
        public static final int share_view=0x7f050014;
        public static final int status_text=0x7f050016;
        public static final int status_view=0x7f050015;
        public static final int transparent=0x7f050017;
        public static final int viewfinder_frame=0x7f050018;
        public static final int viewfinder_laser=0x7f050019;
        public static final int viewfinder_mask=0x7f05001a;
        public static final int white=0x7f050000;
    }
    public static final class dimen {
        public static final int capture_screen_max_height=0x7f060006;
        public static final int capture_screen_max_width=0x7f060004;
        public static final int capture_screen_min_height=0x7f060005;
        public static final int capture_screen_min_width=0x7f060003;
        public static final int font_12=0x7f060002;
        public static final int font_14=0x7f060001;
        public static final int title_height=0x7f060000;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int loading_failed_page=0x7f020001;
        public static final int loading_page=0x7f020002;
        public static final int startup_1=0x7f020003;
        public static final int startup_2=0x7f020004;
        public static final int startup_3=0x7f020005;
        public static final int wx_friend=0x7f020006;
        public static final int wx_timeline=0x7f020007;
    }
    public static final class id {
        public static final int auto_focus=0x7f070000;
        public static final int btn_cancel_scan=0x7f07000e;
        public static final int decode=0x7f070001;
        public static final int decode_failed=0x7f070002;
        public static final int decode_succeeded=0x7f070003;
        public static final int encode_failed=0x7f070004;
        public static final int encode_succeeded=0x7f070005;
        public static final int launch_product_query=0x7f070006;
        public static final int loading=0x7f070010;
        public static final int loading_failure=0x7f070011;
        public static final int preview_view=0x7f07000c;
        public static final int quit=0x7f070007;
        public static final int restart_preview=0x7f070008;
        public static final int return_scan_result=0x7f070009;
        public static final int search_book_contents_failed=0x7f07000a;
        public static final int search_book_contents_succeeded=0x7f07000b;
        public static final int startup=0x7f070012;
        public static final int viewfinder_view=0x7f07000d;
        public static final int web_container=0x7f07000f;
        public static final int wx_friend=0x7f070014;
        public static final int wx_timeline=0x7f070013;
    }
    public static final class layout {
        public static final int camera=0x7f030000;
        public static final int host_eidt_layout=0x7f030001;
        public static final int main_layout=0x7f030002;
        public static final int title_bar=0x7f030003;
        public static final int wx_share_to=0x7f030004;
    }
    public static final class raw {
        public static final int beep=0x7f040000;
        public static final int realm_properties=0x7f040001;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int cancel_scan=0x7f080004;
        public static final int edit_host=0x7f080002;
        public static final int restaurant_list=0x7f080001;
        public static final int scan_text=0x7f080005;
        public static final int share_to=0x7f080008;
        public static final int test_capture=0x7f080003;
        public static final int upgrade_download_already_start=0x7f08000c;
        public static final int upgrade_download_schedual=0x7f08000d;
        public static final int upgrade_force=0x7f08000a;
        public static final int upgrade_option=0x7f080009;
        public static final int upgrade_title=0x7f08000b;
        public static final int wx_friends=0x7f080007;
        public static final int wx_timeline=0x7f080006;
    }
}
