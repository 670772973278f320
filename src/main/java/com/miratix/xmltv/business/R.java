package com.miratix.xmltv.business;

public final class R {
    public static final class anim {
        public static final int disappear=0x7f040000;
        public static final int fade=0x7f040001;
        public static final int grow_from_bottom=0x7f040002;
        public static final int grow_from_bottomleft_to_topright=0x7f040003;
        public static final int grow_from_bottomright_to_topleft=0x7f040004;
        public static final int grow_from_top=0x7f040005;
        public static final int grow_from_topleft_to_bottomright=0x7f040006;
        public static final int grow_from_topright_to_bottomleft=0x7f040007;
        public static final int layout_random_fade=0x7f040008;
        public static final int pump_bottom=0x7f040009;
        public static final int pump_top=0x7f04000a;
        public static final int shrink_from_bottom=0x7f04000b;
        public static final int shrink_from_bottomleft_to_topright=0x7f04000c;
        public static final int shrink_from_bottomright_to_topleft=0x7f04000d;
        public static final int shrink_from_top=0x7f04000e;
        public static final int shrink_from_topleft_to_bottomright=0x7f04000f;
        public static final int shrink_from_topright_to_bottomleft=0x7f040010;
        public static final int slide_in_right=0x7f040011;
    }
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adUnitId=0x7f010001;
        public static final int secondsToRefresh=0x7f010002;
        public static final int backgroundColor=0x7f010003;
        public static final int textSize=0x7f010004;
        public static final int textColor=0x7f010005;
        public static final int bannerType=0x7f010006;
        public static final int deliverOnlyText=0x7f010007;
        public static final int animation=0x7f010008;
    }
    public static final class color {
        public static final int actionbar_separator=0x7f090000;
        public static final int actionbar_background_start=0x7f090001;
        public static final int actionbar_background_end=0x7f090002;
        public static final int actionbar_background_item_pressed_start=0x7f090003;
        public static final int actionbar_background_item_pressed_end=0x7f090004;
        public static final int actionbar_text=0x7f090005;
        public static final int actionbar_text_alt=0x7f090006;
        public static final int segmented_btn_seleced=0x7f090007;
        public static final int segmented_btn_normal=0x7f090008;
        public static final int foreground1=0x7f090009;
        public static final int foreground2=0x7f09000a;
        public static final int background_focused=0x7f09000b;
    }
    public static final class dimen {
        /**  actionbar dimensions 
         */
        public static final int actionbar_height=0x7f0a0000;
        public static final int actionbar_item_height=0x7f0a0001;
        public static final int actionbar_item_width=0x7f0a0002;
        /**  normal text sizes 
         */
        public static final int text_size_small=0x7f0a0003;
        public static final int text_size_medium=0x7f0a0004;
        public static final int text_size_large=0x7f0a0005;
    }
    public static final class drawable {
        public static final int action_item_btn=0x7f020000;
        public static final int action_item_selected=0x7f020001;
        public static final int actionbar_bg=0x7f020002;
        public static final int actionbar_btn=0x7f020003;
        public static final int actionbar_btn_normal=0x7f020004;
        public static final int actionbar_btn_pressed=0x7f020005;
        public static final int actionbar_button=0x7f020006;
        public static final int actionbar_logo=0x7f020007;
        public static final int actionbar_separator=0x7f020008;
        public static final int big=0x7f020009;
        public static final int btn_bg_pressed=0x7f02000a;
        public static final int btn_bg_selected=0x7f02000b;
        public static final int downloadicon=0x7f02000c;
        public static final int expandable_group_indicator=0x7f02000d;
        public static final int filter=0x7f02000e;
        public static final int flash_menu_icon=0x7f02000f;
        public static final int footer_ad=0x7f020010;
        public static final int gallery_background=0x7f020011;
        public static final int group_background=0x7f020012;
        public static final int group_indicator_down=0x7f020013;
        public static final int group_indicator_normal=0x7f020014;
        public static final int ic_actionbar_home=0x7f020015;
        public static final int ic_actionbar_home_alt=0x7f020016;
        public static final int ic_actionbar_home_default=0x7f020017;
        public static final int ic_actionbar_home_light=0x7f020018;
        public static final int ic_actionbar_refresh=0x7f020019;
        public static final int ic_actionbar_refresh_alt=0x7f02001a;
        public static final int ic_actionbar_refresh_default=0x7f02001b;
        public static final int ic_actionbar_refresh_light=0x7f02001c;
        public static final int ic_actionbar_report=0x7f02001d;
        public static final int ic_actionbar_report_alt=0x7f02001e;
        public static final int ic_actionbar_report_default=0x7f02001f;
        public static final int ic_actionbar_report_light=0x7f020020;
        public static final int ic_actionbar_search=0x7f020021;
        public static final int ic_actionbar_search_alt=0x7f020022;
        public static final int ic_actionbar_search_default=0x7f020023;
        public static final int ic_actionbar_search_light=0x7f020024;
        public static final int ic_btn_detail=0x7f020025;
        public static final int ic_btn_detail_hl=0x7f020026;
        public static final int ic_btn_more_detail=0x7f020027;
        public static final int ic_btn_more_detail_hl=0x7f020028;
        public static final int ic_btn_play=0x7f020029;
        public static final int ic_btn_play_hl=0x7f02002a;
        public static final int ic_btn_speech=0x7f02002b;
        public static final int ic_btn_speech_hl=0x7f02002c;
        public static final int ic_channel_background=0x7f02002d;
        public static final int ic_dashboard_daily_schedule=0x7f02002e;
        public static final int ic_dashboard_movies_schedule_cm=0x7f02002f;
        public static final int ic_dashboard_movies_whatson_cm=0x7f020030;
        public static final int ic_dashboard_search=0x7f020031;
        public static final int ic_dashboard_sport_schedule_cm=0x7f020032;
        public static final int ic_dashboard_sport_whatson_cm=0x7f020033;
        public static final int ic_dashboard_whats_on=0x7f020034;
        public static final int ic_dictionary=0x7f020035;
        public static final int ic_launcher=0x7f020036;
        public static final int ic_loading=0x7f020037;
        public static final int ic_menu_goto=0x7f020038;
        public static final int ic_menu_rotate=0x7f020039;
        public static final int ic_movie_bg=0x7f02003a;
        public static final int ic_qa_alarm=0x7f02003b;
        public static final int ic_qa_searchsimilar=0x7f02003c;
        public static final int ic_qa_share=0x7f02003d;
        public static final int ic_refresh=0x7f02003e;
        public static final int icon=0x7f02003f;
        public static final int icon_download=0x7f020040;
        public static final int list_group_header_bg=0x7f020041;
        public static final int list_item_separator=0x7f020042;
        public static final int movie_daily_pic_border=0x7f020043;
        public static final int movie_detail_detail_pressed=0x7f020044;
        public static final int movie_detail_play_pressed=0x7f020045;
        public static final int movie_detail_speech_pressed=0x7f020046;
        public static final int pause_icon=0x7f020047;
        public static final int playtv=0x7f020048;
        public static final int playtv_black=0x7f020049;
        public static final int playtv_green=0x7f02004a;
        public static final int programmes_list_group_header_bg=0x7f02004b;
        public static final int quickaction_arrow_down=0x7f02004c;
        public static final int quickaction_arrow_up=0x7f02004d;
        public static final int quickaction_background=0x7f02004e;
        public static final int quit=0x7f02004f;
        public static final int screen_background=0x7f020050;
        public static final int screen_content_background=0x7f020051;
        public static final int segmented_btn=0x7f020052;
        public static final int segmented_btn_selected=0x7f020053;
        public static final int segmented_btn_separator=0x7f020054;
        public static final int small=0x7f020055;
        public static final int splash=0x7f020056;
        public static final int toolbar_btn=0x7f020057;
        public static final int toolbar_btn_bg=0x7f020058;
        public static final int toolbar_btn_bg_pressed=0x7f020059;
        public static final int toolbar_btn_normal=0x7f02005a;
        public static final int toolbar_btn_pressed=0x7f02005b;
        public static final int toolbar_next_day=0x7f02005c;
        public static final int toolbar_previous_day=0x7f02005d;
        public static final int updateicon=0x7f02005e;
        public static final int video_play_button=0x7f02005f;
        public static final int wheel_bg=0x7f020060;
        public static final int wheel_val=0x7f020061;
        public static final int window_background=0x7f020062;
    }
    public static final class id {
        public static final int BANNER=0x7f080000;
        public static final int IAB_MRECT=0x7f080001;
        public static final int IAB_BANNER=0x7f080002;
        public static final int IAB_LEADERBOARD=0x7f080003;
        public static final int actionbar_home_button=0x7f080004;
        public static final int actionbar_home_separator=0x7f080005;
        public static final int actionbar_title_text=0x7f080006;
        public static final int actionbar_report_button=0x7f080008;
        public static final int actionbar_seperator_report=0x7f080007;
        public static final int actionbar_refresh_button=0x7f08000a;
        public static final int actionbar_seperator_refresh=0x7f080009;
        public static final int actionbar_loading_progress=0x7f08000b;
        public static final int actionbar_search_button=0x7f08000d;
        public static final int actionbar_seperator_search=0x7f08000c;
        public static final int actionbar_item=0x7f08000e;
        public static final int actionbar=0x7f08000f;
        public static final int footer_ad=0x7f080010;
        public static final int about_webview_id=0x7f080011;
        public static final int layout_root=0x7f080012;
        public static final int lst_progress=0x7f080013;
        public static final int actionbar_logo=0x7f080014;
        public static final int center_home=0x7f080015;
        public static final int home_btn_whatson=0x7f080016;
        public static final int home_btn_schedule=0x7f080017;
        public static final int home_btn_movies_whatson=0x7f080018;
        public static final int home_btn_movies_daily=0x7f080019;
        public static final int btn_bar=0x7f08001a;
        public static final int segmented_btn_group=0x7f08001b;
        public static final int choose_day_btn=0x7f08001d;
        public static final int previous_day_btn=0x7f08001c;
        public static final int next_day_btn=0x7f08001e;
        public static final int filter_btn=0x7f08001f;
        public static final int gallery=0x7f080020;
        public static final int programme_list=0x7f080021;
        public static final int message_text=0x7f080022;
        public static final int segmented_time=0x7f080023;
        public static final int movie_detail_piture=0x7f080025;
        public static final int movie_time=0x7f080024;
        public static final int movie_name=0x7f080029;
        public static final int movie_detail_name=0x7f080028;
        public static final int movie_duration=0x7f08002a;
        public static final int movie_directed=0x7f08002b;
        public static final int movie_detail_synopsis=0x7f08002c;
        public static final int movie_expandableList=0x7f08002d;
        public static final int movie_detail_choose_time_btn=0x7f08002e;
        public static final int movie_detail_speech_button=0x7f08002f;
        public static final int movie_detail_play_button=0x7f080030;
        public static final int movie_detail_detail_button=0x7f080031;
        public static final int movie_detail_name_directed=0x7f080032;
        public static final int movie_picture_big=0x7f080026;
        public static final int movie_picture_cheat=0x7f080027;
        public static final int ScrollView01=0x7f080033;
        public static final int content_view=0x7f080035;
        public static final int get_more_btn=0x7f080036;
        public static final int list_result=0x7f080037;
        public static final int LinearLayout02=0x7f080034;
        public static final int setting_sound_title=0x7f080038;
        public static final int setting_sound_content=0x7f080039;
        public static final int setting_sound_status_text=0x7f08003a;
        public static final int setting_sound_status=0x7f08003b;
        public static final int setting_language_title=0x7f08003c;
        public static final int setting_language_vi_group=0x7f08003d;
        public static final int setting_language_vi_text=0x7f08003e;
        public static final int setting_language_vi=0x7f08003f;
        public static final int setting_language_en_text=0x7f080040;
        public static final int setting_language_en=0x7f080041;
        public static final int separateleft=0x7f080042;
        public static final int separateright=0x7f080043;
        public static final int playTV=0x7f080044;
        public static final int favourite_channels_btn=0x7f080045;
        public static final int all_channels_btn=0x7f080046;
        public static final int what_on_content_view=0x7f080047;
        public static final int tableLayout1=0x7f080048;
        public static final int textView1=0x7f080049;
        public static final int textStatusUpdate=0x7f08004a;
        public static final int progressBarUpdate=0x7f08004b;
        public static final int buttonUpdate=0x7f08004c;
        public static final int video_list=0x7f08004d;
        public static final int ad_handler_control=0x7f08004e;
        public static final int wheel_day=0x7f08004f;
        public static final int dialog_day_picker_ok_btn=0x7f080050;
        public static final int dialog_day_picker_cancel_btn=0x7f080051;
        public static final int imageView1=0x7f080052;
        public static final int tableRow1=0x7f080053;
        public static final int download_title=0x7f080054;
        public static final int download_status=0x7f080055;
        public static final int frameLayout1=0x7f080056;
        public static final int progress=0x7f080057;
        public static final int download_completed=0x7f080058;
        public static final int icon=0x7f080059;
        public static final int filename=0x7f08005a;
        public static final int progressBar=0x7f08005b;
        public static final int button=0x7f08005c;
        public static final int ads1=0x7f08005d;
        public static final int channel_icon=0x7f08005e;
        public static final int surface=0x7f080060;
        public static final int play_indicator=0x7f08005f;
        public static final int empty_icon=0x7f0800a1;
        public static final int menu_exit=0x7f080061;
        public static final int menu_setting=0x7f080062;
        public static final int menu_update=0x7f080063;
        public static final int menu_about=0x7f080064;
        public static final int rowText1=0x7f080065;
        public static final int group_name=0x7f080066;
        public static final int programmes_channel_layout=0x7f080067;
        public static final int movie_starring=0x7f080069;
        public static final int programmes_channel_favourite=0x7f08006c;
        public static final int movie_genre=0x7f08006a;
        public static final int movie_synopsis=0x7f08006b;
        public static final int need_flash_layout=0x7f08006d;
        public static final int need_flash_install_btn=0x7f08006e;
        public static final int need_flash_later_btn=0x7f08006f;
        public static final int need_flash_webview_id=0x7f080070;
        public static final int new_functions_cancel_btn=0x7f080071;
        public static final int new_functions_webview_id=0x7f080072;
        public static final int programmesbychannel_Timeline=0x7f08007c;
        public static final int programmesbychannel_Title=0x7f08007d;
        public static final int programmesbychannel_Description=0x7f08007e;
        public static final int programmesbychannel_Categories=0x7f08007f;
        public static final int programmesbychannel_layout=0x7f080079;
        public static final int LinearLayout01=0x7f08007a;
        public static final int space=0x7f08007b;
        public static final int programmesbychannel_SubTitle=0x7f08008a;
        public static final int subtitle_text=0x7f080078;
        public static final int timeline_text=0x7f080076;
        public static final int title_text=0x7f080077;
        public static final int programmes_list=0x7f080075;
        public static final int day_text=0x7f080073;
        public static final int programmes_channel_icon=0x7f080074;
        public static final int programme_pic=0x7f080068;
        public static final int title=0x7f080080;
        public static final int selector=0x7f080081;
        public static final int scroller=0x7f080082;
        public static final int arrow_up=0x7f080084;
        public static final int arrow_down=0x7f080085;
        public static final int programmes_icon_layout=0x7f080086;
        public static final int search_programmes_timeline=0x7f080087;
        public static final int search_programmes_title=0x7f080088;
        public static final int search_programmes_sub_title=0x7f080089;
        public static final int splash_loading_progress=0x7f08008b;
        public static final int splash_loading_text=0x7f08008c;
        public static final int programmes_Timeline_1=0x7f080090;
        public static final int programmes_now=0x7f08008e;
        public static final int programmes_play_indicator=0x7f08008d;
        public static final int programmes_title_1=0x7f08008f;
        public static final int programmes_subtitle_1=0x7f080091;
        public static final int programmes_next=0x7f080092;
        public static final int programmes_Timeline_2=0x7f080094;
        public static final int programmes_title_2=0x7f080093;
        public static final int programmes_subtitle_2=0x7f080095;
        public static final int programmes_later=0x7f080096;
        public static final int programmes_Timeline_3=0x7f080098;
        public static final int programmes_title_3=0x7f080097;
        public static final int programmes_subtitle_3=0x7f080099;
        public static final int webview=0x7f08009b;
        public static final int linearLayout=0x7f08009a;
        public static final int tracks=0x7f080083;
        public static final int title_video=0x7f08009d;
        public static final int linearLayout1=0x7f08009c;
        public static final int subtitle_video=0x7f08009e;
        public static final int weekday=0x7f08009f;
        public static final int monthday=0x7f0800a0;
        public static final int on_time=0x7f0800a2;
        public static final int a_15_minutes=0x7f0800a3;
        public static final int a_30_minutes=0x7f0800a4;
        public static final int a_45_minutes=0x7f0800a5;
        public static final int quit=0x7f0800a6;
    }
    public static final class layout {
        public static final int actionbar=0x7f030000;
        public static final int actionbar_item=0x7f030001;
        public static final int activity_about=0x7f030002;
        public static final int activity_download_clip=0x7f030003;
        public static final int activity_home=0x7f030004;
        public static final int activity_movie_daily_schedule=0x7f030005;
        public static final int activity_movie_detail=0x7f030006;
        public static final int activity_movie_detail_copy=0x7f030007;
        public static final int activity_movie_detail_scrollview=0x7f030008;
        public static final int activity_search=0x7f030009;
        public static final int activity_setting=0x7f03000a;
        public static final int activity_tv_daily_schedule=0x7f03000b;
        public static final int activity_tv_whats_on=0x7f03000c;
        public static final int activity_update=0x7f03000d;
        public static final int activity_videooffline_daily_schedule=0x7f03000e;
        public static final int activity_videooffline_search=0x7f03000f;
        public static final int ad_handler_control=0x7f030010;
        public static final int dialog_day_picker=0x7f030011;
        public static final int download_element=0x7f030012;
        public static final int download_progress_dialog=0x7f030013;
        public static final int footer_ad=0x7f030014;
        public static final int gallery_channel_item=0x7f030015;
        public static final int m3u8_player_activity=0x7f030016;
        public static final int main=0x7f030017;
        public static final int menu=0x7f030018;
        public static final int movie_detail_list_child=0x7f030019;
        public static final int movie_detail_list_parent=0x7f03001a;
        public static final int moviedailydashboard_main_listview_item=0x7f03001b;
        public static final int moviedailydashboard_main_listview_item_copy=0x7f03001c;
        public static final int need_flash_dialog=0x7f03001d;
        public static final int new_functions_dialog=0x7f03001e;
        public static final int programmes_group_by_day_list_group_header=0x7f03001f;
        public static final int programmes_group_by_day_list_item=0x7f030020;
        public static final int programmes_group_by_day_list_programme_item=0x7f030021;
        public static final int programmesbychannel_item=0x7f030022;
        public static final int quickaction_item=0x7f030023;
        public static final int quickaction_popup=0x7f030024;
        public static final int search_result_item=0x7f030025;
        public static final int search_resultlist_item=0x7f030026;
        public static final int splash=0x7f030027;
        public static final int tvdashboard_main_listview_group_items_header=0x7f030028;
        public static final int tvdashboard_main_listview_item=0x7f030029;
        public static final int tvschedule_programme_listview_item=0x7f03002a;
        public static final int video_offline_player=0x7f03002b;
        public static final int videooffline_element=0x7f03002c;
        public static final int wheel_day_item=0x7f03002d;
    }
    public static final class menu {
        public static final int alarm_context_menu=0x7f0c0000;
        public static final int alarm_context_menu_vi=0x7f0c0001;
        public static final int xmltv_menu=0x7f0c0002;
    }
    public static final class raw {
        public static final int menu_back=0x7f060000;
        public static final int menu_select=0x7f060001;
        public static final int share_template=0x7f060002;
    }
    public static final class string {
        public static final int CrashReport_MailBody=0x7f070007;
        public static final int CrashReport_MailSubject=0x7f070006;
        public static final int admob_adUnitId=0x7f070024;
        public static final int alert_dlg_cancel=0x7f07002e;
        public static final int alert_dlg_retry=0x7f07002d;
        public static final int app_name=0x7f070001;
        public static final int body1=0x7f070004;
        public static final int body2=0x7f070005;
        public static final int button_close_app=0x7f070013;
        public static final int CANCEL=0x7f070040;
        public static final int cancelbutton=0x7f070069;
        public static final int cancelingbutton=0x7f07006a;
        public static final int CARRIER=0x7f07003e;
        public static final int channel=0x7f07000f;
        public static final int channels=0x7f070012;
        public static final int close=0x7f070081;
        public static final int connectfail=0x7f070080;
        public static final int daily_sch_data_not_available=0x7f07002b;
        public static final int description_home=0x7f07001d;
        public static final int description_logo=0x7f07001c;
        public static final int description_refresh=0x7f07001f;
        public static final int description_search=0x7f07001e;
        public static final int download_completed=0x7f070066;
        public static final int download_title=0x7f07005b;
        public static final int downloadingicon=0x7f070070;
        public static final int downloadingstring=0x7f07006d;
        public static final int ERROR_NO_CARRIER_DATA_DETECTED=0x7f070043;
        public static final int ERROR_NO_NETWORK_DETECTED_MINIMAL=0x7f070045;
        public static final int ERROR_NO_WIFI_3G_OK_DETECTED=0x7f070041;
        public static final int ERROR_NO_WIFI_DETECTED_MINIMAL=0x7f07003d;
        public static final int ERROR_NO_WIFI_NO_3G_DETECTED=0x7f070042;
        public static final int errormessage_cannot_reach_xmltv_service=0x7f07000d;
        public static final int errormessage_network_not_available=0x7f07000a;
        public static final int errormessage_server_data_error=0x7f07000c;
        public static final int errormessage_unexpected_exception=0x7f07000b;
        public static final int exitquestion=0x7f07006c;
        public static final int filter=0x7f07000e;
        public static final int filter_data_not_available=0x7f07002c;
        public static final int hello=0x7f070000;
        public static final int home_button_clips=0x7f070060;
        public static final int home_button_dailyschedule=0x7f070063;
        public static final int home_button_download=0x7f070061;
        public static final int home_button_search=0x7f070020;
        public static final int home_button_view_by_channel=0x7f070084;
        public static final int home_button_view_by_time=0x7f070083;
        public static final int home_button_whatson=0x7f070062;
        public static final int home_group_clips=0x7f070065;
        public static final int home_group_movies=0x7f070086;
        public static final int home_group_sport=0x7f070085;
        public static final int home_group_tv=0x7f070064;
        public static final int information=0x7f07007e;
        public static final int infotitle=0x7f070082;
        public static final int install_flash_button=0x7f07007b;
        public static final int installingstring=0x7f07006e;
        public static final int later_button=0x7f07007c;
        public static final int loading=0x7f070009;
        public static final int menu_about=0x7f070031;
        public static final int menu_exit=0x7f07002f;
        public static final int menu_setting=0x7f070030;
        public static final int menu_title=0x7f070057;
        public static final int menu_update=0x7f07007d;
        public static final int movie_detail=0x7f070049;
        public static final int movie_detail_Directed=0x7f07004b;
        public static final int movie_detail_duration=0x7f07004a;
        public static final int movie_genre=0x7f070047;
        public static final int movie_starring=0x7f070046;
        public static final int movie_synopsis=0x7f070048;
        public static final int need_flash_message=0x7f07007a;
        public static final int need_flash_title=0x7f070079;
        public static final int new_functions=0x7f07006b;
        public static final int no_favourite_programmes=0x7f070015;
        public static final int no_internet=0x7f07007f;
        public static final int quickaction_alarm=0x7f07004d;
        public static final int quickaction_delete=0x7f07005d;
        public static final int quickaction_download=0x7f07005a;
        public static final int quickaction_nofilter=0x7f070019;
        public static final int quickaction_open=0x7f07005c;
        public static final int quickaction_other=0x7f070053;
        public static final int quickaction_pause=0x7f07005e;
        public static final int quickaction_play=0x7f070059;
        public static final int quickaction_resume=0x7f07005f;
        public static final int quickaction_share=0x7f07004c;
        public static final int quit=0x7f070002;
        public static final int report_bad_channel_message=0x7f070072;
        public static final int report_bad_channel_title=0x7f070071;
        public static final int report_cancel_button=0x7f070074;
        public static final int report_fail_message=0x7f070078;
        public static final int report_fail_title=0x7f070077;
        public static final int report_send_button=0x7f070073;
        public static final int report_success_message=0x7f070076;
        public static final int report_success_title=0x7f070075;
        public static final int search_label=0x7f070021;
        public static final int search_result=0x7f070028;
        public static final int search_result_get_more=0x7f07002a;
        public static final int search_result_null=0x7f070029;
        public static final int search_window_title=0x7f070023;
        public static final int segmented_btn_all=0x7f070018;
        public static final int segmented_btn_favourites=0x7f070017;
        public static final int segmented_btn_nextday=0x7f07001b;
        public static final int segmented_btn_previousday=0x7f07001a;
        public static final int setting_language=0x7f070035;
        public static final int setting_language_en=0x7f070037;
        public static final int setting_language_vi=0x7f070036;
        public static final int setting_sound=0x7f070032;
        public static final int setting_sound_off=0x7f070034;
        public static final int setting_sound_on=0x7f070033;
        public static final int settings_description=0x7f070022;
        public static final int share_footer=0x7f070050;
        public static final int share_header=0x7f07004f;
        public static final int share_mail_subject=0x7f070025;
        public static final int share_programme=0x7f070052;
        public static final int share_time=0x7f070051;
        public static final int splash_loading=0x7f07004e;
        public static final int subject=0x7f070003;
        public static final int tag=0x7f070010;
        public static final int tags=0x7f070011;
        public static final int today=0x7f070026;
        public static final int tomorrow=0x7f070027;
        public static final int tvdashboard_window_title=0x7f070014;
        public static final int tvschedule_window_title=0x7f070016;
        public static final int update_note=0x7f070067;
        public static final int updatebutton=0x7f070068;
        public static final int updatecomplete=0x7f07006f;
        public static final int warningmessage_no_data_available=0x7f070008;
        public static final int what_on_later=0x7f070056;
        public static final int what_on_next=0x7f070055;
        public static final int what_on_now=0x7f070054;
        public static final int WAITING_FOR_WIFI=0x7f07003f;
        public static final int VideoOfflineschedule_window_title=0x7f070058;
        public static final int Use_Wifi=0x7f070087;
        public static final int LATER=0x7f07003c;
        public static final int USE_3G=0x7f07003b;
        public static final int USE_WIFI=0x7f07003a;
        public static final int YES=0x7f070039;
        public static final int NO=0x7f070038;
        public static final int OK=0x7f070044;
    }
    public static final class style {
        public static final int Animations=0x7f0b0028;
        public static final int Animations_PopDownMenu=0x7f0b0029;
        public static final int Animations_PopDownMenu_Center=0x7f0b002a;
        public static final int Animations_PopDownMenu_Left=0x7f0b002b;
        public static final int Animations_PopDownMenu_Right=0x7f0b002c;
        public static final int Animations_PopDownMenu_Reflect=0x7f0b002d;
        public static final int Animations_PopUpMenu=0x7f0b002e;
        public static final int Animations_PopUpMenu_Center=0x7f0b002f;
        public static final int Animations_PopUpMenu_Left=0x7f0b0030;
        public static final int Animations_PopUpMenu_Right=0x7f0b0031;
        public static final int Animations_PopUpMenu_Reflect=0x7f0b0032;
        public static final int BaseView=0x7f0b0023;
        public static final int Channel=0x7f0b0007;
        public static final int Channel_Icon=0x7f0b0008;
        public static final int ContentArea=0x7f0b0003;
        public static final int FooterAd=0x7f0b0004;
        public static final int HomeButton=0x7f0b003b;
        public static final int HomeGroup=0x7f0b003c;
        public static final int ListGroupHeaderText=0x7f0b003a;
        public static final int MessageText=0x7f0b003d;
        public static final int Movie=0x7f0b0012;
        public static final int Movie_Daily=0x7f0b0013;
        public static final int Movie_Daily_Text=0x7f0b0014;
        public static final int Movie_Daily_Text_Time=0x7f0b0015;
        public static final int Movie_Daily_Text_Name=0x7f0b0016;
        public static final int Movie_Daily_Text_Starring=0x7f0b0017;
        public static final int Movie_Daily_Text_Genre=0x7f0b0018;
        public static final int Movie_Daily_Text_Synopsis=0x7f0b0019;
        public static final int Movie_Daily_Text_Sub=0x7f0b001a;
        public static final int Movie_Detail=0x7f0b001b;
        public static final int Movie_Detail_Text_Synopsis=0x7f0b001c;
        public static final int Movie_Detail_Text=0x7f0b001d;
        public static final int Movie_Detail_Text_Name=0x7f0b001e;
        public static final int Movie_Detail_Text_Sub=0x7f0b001f;
        public static final int Movie_Detail_Text_Synopsis_Sub=0x7f0b0020;
        public static final int PlayIndicator=0x7f0b0009;
        public static final int Program=0x7f0b000a;
        public static final int Program_Pic=0x7f0b000b;
        public static final int Program_Pic_big=0x7f0b000c;
        public static final int QuickAction_Text=0x7f0b0002;
        public static final int SegmentedButton=0x7f0b0024;
        public static final int TVDailySchedule_DayButton=0x7f0b0025;
        public static final int TVDashboard=0x7f0b0005;
        public static final int TVDashboardSegmentedButton=0x7f0b0026;
        public static final int TVDashboard_List=0x7f0b0006;
        public static final int TVDashboard_List_Programme=0x7f0b000d;
        public static final int TVDashboard_List_Programme_Text=0x7f0b000e;
        public static final int TVDashboard_List_Programme_Text_Time=0x7f0b000f;
        public static final int TVDashboard_List_Programme_Text_Title=0x7f0b0010;
        public static final int TVDashboard_List_Programme_Text_Subtitle=0x7f0b0011;
        public static final int TVSchedule=0x7f0b0021;
        public static final int TVSchedule_ChannelGallery=0x7f0b0022;
        public static final int ToolbarButton=0x7f0b0027;
        public static final int ActionBar=0x7f0b0033;
        public static final int ActionBarAction=0x7f0b0034;
        public static final int ActionBarProgressIndicator=0x7f0b0035;
        public static final int ActionBarSeparator=0x7f0b0036;
        public static final int ActionBarLogo=0x7f0b0037;
        public static final int ActionBarSpring=0x7f0b0038;
        public static final int ActionBarText=0x7f0b0039;
        public static final int WindowRootLayout=0x7f0b0000;
        public static final int WindowTitle=0x7f0b0001;
    }
    public static final class styleable {
        /**  Attributes that can be used with a com_google_ads_AdView.
           @see #com_google_ads_AdView_adSize
           @see #com_google_ads_AdView_adUnitId
         */
        public static final int[] com_google_ads_AdView={
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.miratix.xmltv.business.R.attr#adSize}
          attribute's value can be found in the {@link #com_google_ads_AdView} array.

          @attr name com.google.ads:adSize
        */
        public static final int com_google_ads_AdView_adSize=0;
        /**
          <p>This symbol is the offset where the {@link com.miratix.xmltv.business.R.attr#adUnitId}
          attribute's value can be found in the {@link #com_google_ads_AdView} array.

          @attr name com.google.ads:adUnitId
        */
        public static final int com_google_ads_AdView_adUnitId=1;
        /**
         * Attributes that can be used with a ChannelGallery.
         *
         * @attr android:galleryItemBackground
         **/
        public static final int[] ChannelGallery={
            0x0101004c
        };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#galleryItemBackground}
         * attribute's value can be found in the {@link #ChannelGallery} array.
         *
         * @attr android:galleryItemBackground
         */
        public static final int ChannelGallery_android_galleryItemBackground=0;
        /**  Attributes that can be used with a vn_clevernet_android_sdk_ClevernetView.
           @see #vn_clevernet_android_sdk_ClevernetView_animation
           @see #vn_clevernet_android_sdk_ClevernetView_backgroundColor
           @see #vn_clevernet_android_sdk_ClevernetView_bannerType
           @see #vn_clevernet_android_sdk_ClevernetView_deliverOnlyText
           @see #vn_clevernet_android_sdk_ClevernetView_secondsToRefresh
           @see #vn_clevernet_android_sdk_ClevernetView_textColor
           @see #vn_clevernet_android_sdk_ClevernetView_textSize
         */
        public static final int[] vn_clevernet_android_sdk_ClevernetView={
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
            0x7f010006, 0x7f010007, 0x7f010008
        };
        /**
          <p>This symbol is the offset where the {@link com.miratix.xmltv.business.R.attr#animation}
          attribute's value can be found in the {@link #vn_clevernet_android_sdk_ClevernetView} array.

          @attr name vn.clevernet.android.sdk:animation
        */
        public static final int vn_clevernet_android_sdk_ClevernetView_animation=6;
        /**
          <p>This symbol is the offset where the {@link com.miratix.xmltv.business.R.attr#backgroundColor}
          attribute's value can be found in the {@link #vn_clevernet_android_sdk_ClevernetView} array.

          @attr name vn.clevernet.android.sdk:backgroundColor
        */
        public static final int vn_clevernet_android_sdk_ClevernetView_backgroundColor=1;
        /**
          <p>This symbol is the offset where the {@link com.miratix.xmltv.business.R.attr#bannerType}
          attribute's value can be found in the {@link #vn_clevernet_android_sdk_ClevernetView} array.

          @attr name vn.clevernet.android.sdk:bannerType
        */
        public static final int vn_clevernet_android_sdk_ClevernetView_bannerType=4;
        /**
          <p>This symbol is the offset where the {@link com.miratix.xmltv.business.R.attr#deliverOnlyText}
          attribute's value can be found in the {@link #vn_clevernet_android_sdk_ClevernetView} array.

          @attr name vn.clevernet.android.sdk:deliverOnlyText
        */
        public static final int vn_clevernet_android_sdk_ClevernetView_deliverOnlyText=5;
        /**
          <p>This symbol is the offset where the {@link com.miratix.xmltv.business.R.attr#secondsToRefresh}
          attribute's value can be found in the {@link #vn_clevernet_android_sdk_ClevernetView} array.

          @attr name vn.clevernet.android.sdk:secondsToRefresh
        */
        public static final int vn_clevernet_android_sdk_ClevernetView_secondsToRefresh=0;
        /**
          <p>This symbol is the offset where the {@link com.miratix.xmltv.business.R.attr#textColor}
          attribute's value can be found in the {@link #vn_clevernet_android_sdk_ClevernetView} array.

          @attr name vn.clevernet.android.sdk:textColor
        */
        public static final int vn_clevernet_android_sdk_ClevernetView_textColor=3;
        /**
          <p>This symbol is the offset where the {@link com.miratix.xmltv.business.R.attr#textSize}
          attribute's value can be found in the {@link #vn_clevernet_android_sdk_ClevernetView} array.

          @attr name vn.clevernet.android.sdk:textSize
        */
        public static final int vn_clevernet_android_sdk_ClevernetView_textSize=2;
    }
    public static final class xml {
        public static final int searchable=0x7f050000;
    }
}
