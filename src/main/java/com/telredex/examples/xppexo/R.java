package com.telredex.examples.xppexo;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int page_margin=0x7f060003;
        public static final int standard_touch_target_size=0x7f060002;
        public static final int margin_tiny=0x7f060004;
        public static final int margin_small=0x7f060005;
        public static final int margin_medium=0x7f060006;
        public static final int margin_large=0x7f060007;
        public static final int margin_huge=0x7f060008;
        public static final int horizontal_page_margin=0x7f060009;
        public static final int vertical_page_margin=0x7f06000a;
    }
    public static final class drawable {
        public static final int ic_action_delete=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int play_hot_icon=0x7f020002;
        public static final int tile=0x7f020003;
    }
    public static final class id {
        public static final int action_settings=0x7f08000f;
        public static final int custom_list_item=0x7f080003;
        public static final int load_from_dropbox_button=0x7f080008;
        public static final int load_json_url_button=0x7f080007;
        public static final int pager=0x7f08000a;
        public static final int primary_target=0x7f08000b;
        public static final int process_custom_tem=0x7f080004;
        public static final int reset_app_button=0x7f080009;
        public static final int root=0x7f080000;
        public static final int secondary_action=0x7f08000e;
        public static final int shutter=0x7f080002;
        public static final int sourceurlinput=0x7f080006;
        public static final int surface_view=0x7f080001;
        public static final int text1=0x7f08000c;
        public static final int text2=0x7f08000d;
        public static final int webview=0x7f080005;
    }
    public static final class layout {
        public static final int activity_dropbox_access=0x7f030000;
        public static final int activity_playback=0x7f030001;
        public static final int custom_playlist_item=0x7f030002;
        public static final int eulactivity_main=0x7f030003;
        public static final int fragment_playlist_viewer=0x7f030004;
        public static final int main_activity_view=0x7f030005;
        public static final int playlist_item_view=0x7f030006;
    }
    public static final class menu {
        public static final int dropbox_access=0x7f070000;
        public static final int eulactivity=0x7f070001;
        public static final int play_list_viewer=0x7f070002;
    }
    public static final class string {
        public static final int action_settings=0x7f040003;
        public static final int app_name=0x7f040000;
        public static final int custom_playlist_item=0x7f040013;
        public static final int default_source_url=0x7f040005;
        public static final int download_again=0x7f040011;
        public static final int download_message=0x7f04000b;
        public static final int downloadorfile_dialog_message=0x7f04000f;
        public static final int dropbox_content_list=0x7f040017;
        public static final int failed=0x7f040014;
        public static final int from_file=0x7f040010;
        public static final int hello_world=0x7f040016;
        public static final int json_content_list_location=0x7f040006;
        public static final int load_from_dropbox_button=0x7f040008;
        public static final int load_json_url_button=0x7f040007;
        public static final int media_downladed_message=0x7f04000c;
        public static final int notsupprted_message=0x7f04000e;
        public static final int process_playlist_item_button=0x7f040012;
        public static final int progressive_message=0x7f04000d;
        public static final int reset_app_button=0x7f040009;
        public static final int stream_message=0x7f04000a;
        public static final int title_activity_dropbox_access=0x7f040015;
        public static final int title_activity_eulactivity=0x7f040018;
        public static final int title_activity_playback=0x7f040004;
        public static final int title_section1=0x7f040001;
        public static final int title_section2=0x7f040002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
        public static final int Theme_Base=0x7f050002;
        public static final int Theme_Sample=0x7f050003;
        public static final int Widget=0x7f050004;
        public static final int Widget_SampleMessage=0x7f050005;
        public static final int Widget_SampleMessageTile=0x7f050006;
        public static final int Widget_DescriptionBar=0x7f050007;
        public static final int Widget_SourceUrl=0x7f050008;
        public static final int RootTheme=0x7f050009;
        public static final int PlayerTheme=0x7f05000a;
    }
}
