package luis.cam.TTWifiCam;

public final class R {

	public static final class attr {
		

	}

	public static final class layout {

		public static final int delete = 0x7f030000;
		public static final int file_row = 0x7f030001;
		public static final int fragment_file = 0x7f030002;
		public static final int fragment_file_item = 0x7f030003;
		public static final int fragment_online_item = 0x7f030004;
		public static final int fragment_pager = 0x7f030005;
		public static final int main = 0x7f030006;
		public static final int mediaplayer = 0x7f030007;
		public static final int my_media_controller = 0x7f030008;
		public static final int photoshow = 0x7f030009;
		public static final int setwifi = 0x7f03000a;
		public static final int videoview = 0x7f03000b;
	}

	public static final class drawable {
		public static final int appicon=0x7f020001;
		public static final int divider=0x7f02003c;
		public static final int button_record_default=0x7f02001c;
		public static final int button_background=0x7f020004;
		public static final int button_mode_default=0x7f02000d;
		public static final int button_mode_pressed=0x7f02000e;
		public static final int button_light_default=0x7f020009;
		public static final int button_light_pressed=0x7f02000a;
		public static final int button_option_pressed=0x7f020015;
		public static final int button_option_default=0x7f020013;
		public static final int button_webcam_pressed=0x7f020029;
		public static final int button_playback_default=0x7f020016;
		public static final int button_snapshot_default=0x7f020022;
		public static final int button_snapshot_pressed=0x7f020023;
		public static final int button_next_default=0x7f020010;
		public static final int button_next_pressed=0x7f020011;
		public static final int button_logo=0x7f02000b;
		public static final int button_next=0x7f02000f;
		public static final int button_webcam_connect=0x7f020028;
		public static final int button_webcam_unconnect=0x7f02002a;
		public static final int main=0x7f020051;
		public static final int light=0x7f02004b;
		public static final int camera_80=0x7f02002c;
		public static final int del=0x7f020038;
		public static final int test=0x7f02006b;
		public static final int light_gray=0x7f02004e;
		public static final int eject=0x7f02003d;
		public static final int lock=0x7f02004f;
		public static final int contanct=0x7f020036;
		public static final int capture_1=0x7f020033;
		public static final int alphabet_scroller_bg=0x7f020000;
		public static final int camera_90_120=0x7f02002e;
		public static final int setl=0x7f020063;
		public static final int contact_list_scroll_normal=0x7f020034;
		public static final int contact_list_scroll_pressed=0x7f020035;
		public static final int ic_videos_select=0x7f020049;
		public static final int ic_videos=0x7f020048;
		public static final int ic_photos_select=0x7f020047;
		public static final int glogo=0x7f020041;
		public static final int vh=0x7f02006c;
		public static final int vl=0x7f020074;
		public static final int seth=0x7f020062;
		public static final int camicoh=0x7f02002f;
		public static final int camicol=0x7f020030;
		public static final int png=0x7f02005e;
		public static final int capture=0x7f020032;
		public static final int email=0x7f02003e;
		public static final int movies=0x7f020055;
		public static final int pictures=0x7f02005b;
		public static final int ovlogo=0x7f020058;
		public static final int files=0x7f020040;
		public static final int password=0x7f020059;
		public static final int sounddisable=0x7f020067;
		public static final int soundenable=0x7f020068;
		public static final int sound_line=0x7f020065;
		public static final int sound_line1=0x7f020066;
		public static final int camera1=0x7f02002b;
		public static final int movie=0x7f020053;
		public static final int light_1=0x7f02004d;
		public static final int play=0x7f02005c;
		public static final int pause=0x7f02005a;
		public static final int video=0x7f02006d;
		public static final int delete2=0x7f02003a;
		public static final int stepforward=0x7f02006a;
		public static final int stepbackward=0x7f020069;
		public static final int save=0x7f020061;
		public static final int ic_action_search=0x7f020045;
		public static final int ic_line=0x7f020046;
		public static final int option=0x7f020057;
		public static final int camera_90=0x7f02002d;
		public static final int fast_scroller_overlay=0x7f02003f;
		public static final int button_exit=0x7f020005;
		public static final int button_webcam=0x7f020027;
		public static final int button_option=0x7f020012;
		public static final int button_option_enable=0x7f020014;
		public static final int mode=0x7f020052;
		public static final int button_share=0x7f02001e;
		public static final int button_share_pressed=0x7f020020;
		public static final int button_exit_pressed=0x7f020007;
		public static final int button_record=0x7f02001b;
		public static final int button_record_pressed=0x7f02001d;
		public static final int wificamcar=0x7f020076;
		public static final int button_snapshot=0x7f020021;
		public static final int bg_alibuybutton_pressed=0x7f020003;
		public static final int play2=0x7f02005d;
		public static final int button_share_default=0x7f02001f;
		public static final int button_exit_default=0x7f020006;
		public static final int bg_alibuybutton_default=0x7f020002;
		public static final int light_=0x7f02004c;
		public static final int cancell=0x7f020031;
		public static final int button_light=0x7f020008;
		public static final int button_reclogo=0x7f02001a;
		public static final int logo=0x7f020050;
		public static final int movie_icon=0x7f020054;
		public static final int video_online=0x7f020072;
		public static final int home_bg_checked=0x7f020042;
		public static final int home_bg_normal=0x7f020043;
		public static final int home_btn_bg=0x7f020044;
		public static final int default_thumbnail=0x7f020037;
		public static final int previous = 0x7f02005f;
		public static final int next = 0x7f020056;
		public static final int button_mode = 0x7f02000c;
		public static final int button_previous = 0x7f020017;
		public static final int button_previous_default = 0x7f020018;
		public static final int button_previous_pressed = 0x7f020019;
		public static final int button_start = 0x7f020024;
		public static final int button_start_default = 0x7f020025;
		public static final int button_start_pressed = 0x7f020026;
		public static final int delete = 0x7f020039;
		public static final int delete3 = 0x7f02003b;
		public static final int icon = 0x7f02004a;
		public static final int record = 0x7f020060;
		public static final int share = 0x7f020064;
		public static final int video_brightness_bg = 0x7f02006e;
		public static final int video_file = 0x7f02006f;
		public static final int video_num_bg = 0x7f020070;
		public static final int video_num_front = 0x7f020071;
		public static final int video_volumn_bg = 0x7f020073;
		public static final int webcam2 = 0x7f020075;
	}

	public static final class id {
		public static final int halfbottom=0x7f080018;
		public static final int ScrollView1=0x7f080028;
		public static final int dnt=0x7f080027;
		public static final int playback=0x7f080026;
		public static final int webcam=0x7f080024;
		public static final int buttonView=0x7f080025;
		public static final int option=0x7f080022;
		public static final int control=0x7f080021;
		public static final int buttonOption=0x7f080023;
		public static final int title=0x7f080007;
		public static final int rectime=0x7f080013;
		public static final int thumbnail=0x7f080006;
		public static final int textView1=0x7f080001;
		public static final int linearlayout_row=0x7f080005;
		public static final int first_letter_overlay=0x7f080002;
		public static final int alphabet_scroller=0x7f080004;
		public static final int radioGroup=0x7f080009;
		public static final int surface_view=0x7f080011;
		public static final int halftop=0x7f08000f;
		public static final int mediacontroller_file_name=0x7f08003f;
		public static final int surface_view1=0x7f080015;
		public static final int surface_view2=0x7f08001a;
		public static final int surface_view3=0x7f08001e;
		public static final int cameralist=0x7f080029;
		public static final int DEV0text=0x7f08002a;
		public static final int DEV1start=0x7f08002b;
		public static final int DEV1text=0x7f08002c;
		public static final int DEV2start=0x7f08002d;
		public static final int DEV2text=0x7f08002e;
		public static final int DEV3start=0x7f08002f;
		public static final int DEV3text=0x7f080030;
		public static final int DEV4start=0x7f080031;
		public static final int DEV4text=0x7f080032;
		public static final int DEV5start=0x7f080033;
		public static final int DEV5text=0x7f080034;
		public static final int DEV6start=0x7f080035;
		public static final int DEV6text=0x7f080036;
		public static final int DEV7start=0x7f080037;
		public static final int DEV7text=0x7f080038;
		public static final int passwordText=0x7f080044;
		public static final int single_view=0x7f08000d;
		public static final int totalview=0x7f08000e;
		public static final int sub0=0x7f080010;
		public static final int buttonrecLogo=0x7f080012;
		public static final int buttonrecLogo1=0x7f080016;
		public static final int buttonrecLogo3 = 0x7f08001f;
		public static final int button2 = 0x7f080000;
		public static final int button1 = 0x7f080045;
		public static final int SSIDName = 0x7f080041;
		public static final int buttonrecLogo2 = 0x7f08001b;
		public static final int imageView = 0x7f080040;
		public static final int imageView1 = 0x7f080042;
		public static final int loading = 0x7f080003;
		public static final int mediacontroller_pause = 0x7f08003a;
		public static final int mediacontroller_progress = 0x7f08003e;
		public static final int mediacontroller_time_current = 0x7f08003c;
		public static final int mediacontroller_time_total = 0x7f08003d;
		public static final int menu_settings = 0x7f08004a;
		public static final int operation_bg = 0x7f080047;
		public static final int operation_full = 0x7f080048;
		public static final int operation_percent = 0x7f080049;
		public static final int operation_volume_brightness = 0x7f080046;
		public static final int pager = 0x7f08000c;
		public static final int radio_file = 0x7f08000a;
		public static final int radio_online = 0x7f08000b;
		public static final int rectime1 = 0x7f080017;
		public static final int rectime2 = 0x7f08001c;
		public static final int rectime3 = 0x7f080020;
		public static final int sub1 = 0x7f080014;
		public static final int sub2 = 0x7f080019;
		public static final int sub3 = 0x7f08001d;
		public static final int surface = 0x7f080039;
		public static final int textView2 = 0x7f080043;
		public static final int thumbnail1 = 0x7f080008;
		public static final int times = 0x7f08003b;
		public static final int buttonRecord = 0x7f08004b;
		public static final int buttonMode = 0x7f08004c;
		public static final int buttonSnapshot = 0x7f08004d;
	}

	public static final class menu {
		public static final int activity_play=0x7f070000;
	}

	public static final class string {
		public static final int app_name=0x7f050000;
		public static final int menu_settings=0x7f050004;
		public static final int title_activity_play = 0x7f050005;
		public static final int title_file = 0x7f050006;
		public static final int title_pictrue = 0x7f050007;
		public static final int loadinfo = 0x7f050008;
		public static final int buttonAlertMode = 0x7f050001;
		public static final int buttonStopService = 0x7f050002;
		public static final int hello_world = 0x7f050003;
	}

	public static final class color {
		public static final int white = 0x7f040000;
		public static final int black = 0x7f040001;
		public static final int blue = 0x7f040002;
		public static final int green = 0x7f040003;
		public static final int red = 0x7f040004;
		public static final int higtlight = 0x7f040005;
		public static final int durationtext = 0x7f040006;
		public static final int background = 0x7f040007;
		public static final int title = 0x7f040009;
		public static final int yellow = 0x7f040008;
	}

	public static final class style {
		public static final int main_tab_bottom = 0x7f060000;
	}
}
