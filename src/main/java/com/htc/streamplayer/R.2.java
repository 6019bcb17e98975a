package com.htc.streamplayer;

public final class R {
    public static final class array {
        
        public static final int date_format_values=0x7f050003;
        
        public static final int streamplayer_auto_close_items=0x7f050001;
        public static final int streamplayer_internet_warning_items=0x7f050002;
        
        public static final int streamplayer_rstp_media_buffer_items=0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_video_player=0x7f020000;
        public static final int audio_streaming=0x7f020001;
        public static final int btn_dn=0x7f020002;
        public static final int btn_nor=0x7f020003;
        public static final int btn_select=0x7f020004;
        public static final int button_background=0x7f020005;
        public static final int ending=0x7f020006;
        public static final int icon_fit=0x7f020007;
        public static final int icon_fit_dis=0x7f020008;
        public static final int icon_fit_dn=0x7f020009;
        public static final int icon_fullscreen=0x7f02000a;
        public static final int icon_fullscreen_dis=0x7f02000b;
        public static final int icon_fullscreen_dn=0x7f02000c;
        public static final int icon_menu_goto_url=0x7f02000d;
        public static final int icon_menu_play_mute=0x7f02000e;
        public static final int icon_menu_settings=0x7f02000f;
        public static final int icon_menu_stop=0x7f020010;
        public static final int icon_menu_sync=0x7f020011;
        public static final int icon_pause=0x7f020012;
        public static final int icon_pause_dis=0x7f020013;
        public static final int icon_pause_dn=0x7f020014;
        public static final int icon_play=0x7f020015;
        public static final int icon_play_dis=0x7f020016;
        public static final int icon_play_dn=0x7f020017;
        public static final int icon_unmute_menu=0x7f020018;
        public static final int progress_01=0x7f020019;
        public static final int progress_02=0x7f02001a;
        public static final int progress_03=0x7f02001b;
        public static final int progress_04=0x7f02001c;
        public static final int progress_05=0x7f02001d;
        public static final int progress_06=0x7f02001e;
        public static final int progress_07=0x7f02001f;
        public static final int progress_08=0x7f020020;
        public static final int seeker_bg=0x7f020021;
        public static final int seeker_buffered=0x7f020022;
        public static final int seeker_current=0x7f020023;
        public static final int seeker_played=0x7f020024;
        public static final int seeker_played_1=0x7f020025;
        public static final int seeker_played_2=0x7f020026;
        public static final int status=0x7f020027;
        public static final int tray=0x7f020028;
    }
    public static final class id {
        public static final int audio_icon=0x7f070013;
        public static final int btnReplay=0x7f070008;
        public static final int btn_discard=0x7f070004;
        public static final int btn_done=0x7f070003;
        public static final int buffer_info=0x7f070007;
        public static final int buffer_percent=0x7f070012;
        public static final int buffer_progress=0x7f070006;
        public static final int dialog_layout=0x7f070001;
        public static final int fullscreen=0x7f07000a;
        public static final int mediacontroller_progress=0x7f07000f;
        public static final int packet_lost_rate=0x7f070014;
        public static final int panelController=0x7f070009;
        public static final int panelStatus=0x7f070005;
        public static final int parentPanel=0x7f070000;
        public static final int pause=0x7f07000b;
        public static final int progress_indicator=0x7f070011;
        public static final int time=0x7f07000e;
        public static final int time_current=0x7f07000c;
        public static final int time_live=0x7f07000d;
        public static final int url_text=0x7f070002;
        public static final int video=0x7f070010;
    }
    public static final class layout {
        public static final int open_url=0x7f030000;
        public static final int player_controller=0x7f030001;
        public static final int videoplayerview=0x7f030002;
    }
    public static final class string {
        public static final int VideoView_error_text_connect_timeout=0x7f060001;
        public static final int VideoView_error_text_unknown=0x7f060000;
        public static final int VideoView_warning_text_no_audio_weak_video_signal=0x7f060004;
        public static final int VideoView_warning_text_weak_audio_no_video_signal=0x7f060003;
        public static final int VideoView_warning_text_weak_signal=0x7f060002;
        public static final int ap_version_id=0x7f06002e;
        public static final int error_text_connect_timeout=0x7f060024;
        public static final int error_text_connect_timeout_retry=0x7f060025;
        public static final int htc_clock_alarm_close=0x7f060023;
        public static final int htc_clock_alarm_delay=0x7f060022;
        public static final int htc_clock_alarm_title=0x7f060021;
        public static final int htc_connection_failed_nowifi_desc=0x7f060020;
        public static final int htc_corp=0x7f06001e;
        public static final int htc_private_app=0x7f06001f;
        public static final int loading_video=0x7f060006;
        public static final int property_text_type_live=0x7f060007;
        public static final int streamplayer_auto_close_summary=0x7f06000e;
        public static final int streamplayer_auto_close_title=0x7f06000d;
        public static final int streamplayer_default_apn_category_title=0x7f060026;
        public static final int streamplayer_default_apn_title=0x7f060027;
        public static final int streamplayer_default_apn_value=0x7f060028;
        public static final int streamplayer_default_http_proxy_ip=0x7f06002c;
        public static final int streamplayer_default_http_proxy_port=0x7f06002d;
        public static final int streamplayer_default_proxy_category_title=0x7f060029;
        public static final int streamplayer_default_rtsp_proxy_ip=0x7f06002a;
        public static final int streamplayer_default_rtsp_proxy_port=0x7f06002b;
        public static final int streamplayer_dlg_sub_title=0x7f060012;
        public static final int streamplayer_internet_warning_dialog_message=0x7f060011;
        public static final int streamplayer_internet_warning_summary=0x7f060010;
        public static final int streamplayer_internet_warning_title=0x7f06000f;
        public static final int streamplayer_menu_mute=0x7f060014;
        public static final int streamplayer_menu_options=0x7f060016;
        public static final int streamplayer_menu_original_size=0x7f060017;
        public static final int streamplayer_menu_replay=0x7f060013;
        public static final int streamplayer_menu_url=0x7f060018;
        public static final int streamplayer_menu_volume_open=0x7f060015;
        public static final int streamplayer_rtsp_media_buffer_summary=0x7f060009;
        public static final int streamplayer_settings_rtsp_category_title=0x7f060008;
        public static final int streamplayer_text_buffering=0x7f06001c;
        public static final int streamplayer_text_connecting=0x7f06001d;
        public static final int streamplayer_text_pause=0x7f06001a;
        public static final int streamplayer_text_playing=0x7f060019;
        public static final int streamplayer_text_stop=0x7f06001b;
        public static final int streamplayer_udp_port_range_from=0x7f06000b;
        public static final int streamplayer_udp_port_range_title=0x7f06000a;
        public static final int streamplayer_udp_port_range_to=0x7f06000c;
        public static final int video_playback_label=0x7f060005;
    }
    public static final class xml {
        public static final int proxy_settings=0x7f040000;
        public static final int streamplayer_settings=0x7f040001;
    }
}
