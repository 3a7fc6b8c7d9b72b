package com.draberia.activity;

public final class R {
	public static final class anim {
		public static final int fade_in = 0x7f040013;
		public static final int fade_out = 0x7f040014;
		public static final int slide_left_in = 0x7f04001a;
		public static final int slide_left_out = 0x7f04001b;
		public static final int slide_right_in = 0x7f04001c;
		public static final int slide_right_out = 0x7f04001d;
	}

	public static final class attr {
		public static final int behindOffset = 0x7f010027;
		public static final int behindScrollScale = 0x7f010029;
		public static final int behindWidth = 0x7f010028;
		public static final int fadeDegree = 0x7f01002f;
		public static final int fadeEnabled = 0x7f01002e;
		public static final int mode = 0x7f010024;
		public static final int selectorDrawable = 0x7f010031;
		public static final int selectorEnabled = 0x7f010030;
		public static final int shadowDrawable = 0x7f01002c;
		public static final int shadowWidth = 0x7f01002d;
		public static final int title = 0x7f010002;
		public static final int touchModeAbove = 0x7f01002a;
		public static final int touchModeBehind = 0x7f01002b;
		public static final int viewAbove = 0x7f010025;
		public static final int viewBehind = 0x7f010026;
	}

	public static final class color {
		public static final int actionbar_background_end = 0x7f0b0000;
		public static final int actionbar_background_item_pressed_end = 0x7f0b0001;
		public static final int actionbar_background_item_pressed_start = 0x7f0b0002;
		public static final int actionbar_background_start = 0x7f0b0003;
		public static final int actionbar_separator = 0x7f0b0004;
		public static final int actionbar_title = 0x7f0b0005;
		public static final int background_color = 0x7f0b0009;
		public static final int download_percent = 0x7f0b0020;
		public static final int text_color = 0x7f0b0041;
		public static final int white = 0x7f0b0047;
	}

	public static final class dimen {
		public static final int actionbar_height = 0x7f07007a;
		public static final int actionbar_item_height = 0x7f07007b;
		public static final int actionbar_item_width = 0x7f07007c;
		public static final int activity_horizontal_margin = 0x7f070079;
		public static final int activity_vertical_margin = 0x7f07007d;
		public static final int dip8 = 0x7f070080;
		public static final int list_padding = 0x7f07008b;
		public static final int shadow_width = 0x7f070090;
		public static final int slidingmenu_offset = 0x7f070091;
		public static final int sp12 = 0x7f070074;
	}

	public static final class drawable {
		public static final int icon = 0x7f02013d;
		public static final int shadow = 0x7f020216;
		public static final int shadowright = 0x7f020217;
	}

	public static final class id {
		public static final int fullscreen = 0x7f0c0016;
		public static final int left = 0x7f0c0014;
		public static final int margin = 0x7f0c0017;
		public static final int right = 0x7f0c0015;
		public static final int selected_view = 0x7f0c0000;
		public static final int slidingmenumain = 0x7f0c04be;
	}

	public static final class integer {
		public static final int check_version_interval = 0x7f0d0000;
		public static final int num_cols = 0x7f0d0001;
	}

	public static final class layout {
		public static final int slidingmenumain = 0x7f03011f;
	}

	public static final class string {
		public static final int about = 0x7f09002e;
		public static final int actionbar_activity_not_found = 0x7f090030;
		public static final int app_name = 0x7f090034;
		public static final int cancel = 0x7f090038;
		public static final int download_fail = 0x7f09004b;
		public static final int go = 0x7f09004e;
		public static final int label_retry = 0x7f090067;
		public static final int label_setting = 0x7f090068;
		public static final int menu_about = 0x7f09006f;
		public static final int more = 0x7f09007a;
		public static final int network_error = 0x7f09007b;
		public static final int other_network_notice = 0x7f090082;
		public static final int roaming_notice = 0x7f09009b;
		public static final int start_service = 0x7f0900a4;
		public static final int stop_service = 0x7f0900a5;
		public static final int target = 0x7f0900af;
		public static final int text_fail_network_connection_tip = 0x7f0900b0;
		public static final int text_fail_network_connection_tip1 = 0x7f0900b1;
		public static final int text_fail_network_connection_tip2 = 0x7f0900b2;
		public static final int text_fail_network_connection_tip3 = 0x7f0900b3;
		public static final int text_loading = 0x7f0900b4;
		public static final int text_no_data = 0x7f0900b5;
		public static final int weibo_check_update = 0x7f0900c6;
		public static final int wifi_notice = 0x7f0900c7;
	}

	public static final class style {
		public static final int userinfo_panel_textview_title = 0x7f08005a;
	}

	public static final class xml {
		public static final int phonegap = 0x7f050001;
		public static final int plugins = 0x7f050002;
	}

	public static final class styleable {
		public static final int[] ActionBar = { 0x7f010002 };
		public static final int ActionBar_title = 0;
		public static final int[] SlidingMenu = { 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a,
				0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031 };
		public static final int SlidingMenu_behindOffset = 3;
		public static final int SlidingMenu_behindScrollScale = 5;
		public static final int SlidingMenu_behindWidth = 4;
		public static final int SlidingMenu_fadeDegree = 11;
		public static final int SlidingMenu_fadeEnabled = 10;
		public static final int SlidingMenu_mode = 0;
		public static final int SlidingMenu_selectorDrawable = 13;
		public static final int SlidingMenu_selectorEnabled = 12;
		public static final int SlidingMenu_shadowDrawable = 8;
		public static final int SlidingMenu_shadowWidth = 9;
		public static final int SlidingMenu_touchModeAbove = 6;
		public static final int SlidingMenu_touchModeBehind = 7;
		public static final int SlidingMenu_viewAbove = 1;
		public static final int SlidingMenu_viewBehind = 2;
	}
}
