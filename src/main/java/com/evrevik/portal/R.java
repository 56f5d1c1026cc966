package com.evrevik.portal;

public final class R {
	private R() {
	}

	public static final class color {
		private color() {
		}

		public static int black = 0x7f050021;

		public static int ic_launcher_background = 0x7f05006b;

		public static int purple_200 = 0x7f0503af;

		public static int purple_500 = 0x7f0503b0;

		public static int purple_700 = 0x7f0503b1;

		public static int splash_background = 0x7f0503b8;

		public static int teal_200 = 0x7f0503bf;

		public static int teal_700 = 0x7f0503c0;

		public static int white = 0x7f0503c5;

	}

	public static final class drawable {
		private drawable() {
		}

		public static int bin = 0x7f07007a;

		public static int bmp = 0x7f07007b;

		public static int excel = 0x7f07009c;

		public static int fad_bars = 0x7f07009d;

		public static int fad_bug = 0x7f07009e;

		public static int fad_circle_user = 0x7f07009f;

		public static int fad_clipboard = 0x7f0700a0;

		public static int fad_clipboard_list = 0x7f0700a1;

		public static int fad_envelope = 0x7f0700a2;

		public static int fad_gears = 0x7f0700a3;

		public static int fad_house = 0x7f0700a4;

		public static int fad_right_from_bracket = 0x7f0700a5;

		public static int fad_scroll = 0x7f0700a6;

		public static int fal_address_book = 0x7f0700a7;

		public static int fal_arrow_down = 0x7f0700a8;

		public static int fal_arrow_left = 0x7f0700a9;

		public static int fal_arrow_right = 0x7f0700aa;

		public static int fal_arrow_rotate_left = 0x7f0700ab;

		public static int fal_arrow_up = 0x7f0700ac;

		public static int fal_bug = 0x7f0700ad;

		public static int fal_calendar = 0x7f0700ae;

		public static int fal_camera = 0x7f0700af;

		public static int fal_check_double = 0x7f0700b0;

		public static int fal_circle_plus = 0x7f0700b1;

		public static int fal_circle_user = 0x7f0700b2;

		public static int fal_clipboard = 0x7f0700b3;

		public static int fal_clipboard_list = 0x7f0700b4;

		public static int fal_copy = 0x7f0700b5;

		public static int fal_download = 0x7f0700b6;

		public static int fal_ellipsis_vertical = 0x7f0700b7;

		public static int fal_envelope = 0x7f0700b8;

		public static int fal_eye = 0x7f0700b9;

		public static int fal_file = 0x7f0700ba;

		public static int fal_file_invoice_dollar = 0x7f0700bb;

		public static int fal_filter = 0x7f0700bc;

		public static int fal_floppy_disk = 0x7f0700bd;

		public static int fal_folder = 0x7f0700be;

		public static int fal_folder_plus = 0x7f0700bf;

		public static int fal_gears = 0x7f0700c0;

		public static int fal_hammer = 0x7f0700c1;

		public static int fal_house = 0x7f0700c2;

		public static int fal_id_card = 0x7f0700c3;

		public static int fal_images = 0x7f0700c4;

		public static int fal_list = 0x7f0700c5;

		public static int fal_list_alt = 0x7f0700c6;

		public static int fal_list_dropdown = 0x7f0700c7;

		public static int fal_location_dot = 0x7f0700c8;

		public static int fal_lock = 0x7f0700c9;

		public static int fal_magnifying_glass = 0x7f0700ca;

		public static int fal_money_bill = 0x7f0700cb;

		public static int fal_money_bill_1_wave = 0x7f0700cc;

		public static int fal_money_check_dollar_pen = 0x7f0700cd;

		public static int fal_note_sticky = 0x7f0700ce;

		public static int fal_paper_plane = 0x7f0700cf;

		public static int fal_paperclip = 0x7f0700d0;

		public static int fal_pen_to_square = 0x7f0700d1;

		public static int fal_people_arrows = 0x7f0700d2;

		public static int fal_phone = 0x7f0700d3;

		public static int fal_plus = 0x7f0700d4;

		public static int fal_print = 0x7f0700d5;

		public static int fal_reply = 0x7f0700d6;

		public static int fal_right_from_bracket = 0x7f0700d7;

		public static int fal_rotate_right = 0x7f0700d8;

		public static int fal_scroll = 0x7f0700d9;

		public static int fal_share = 0x7f0700da;

		public static int fal_sort = 0x7f0700db;

		public static int fal_store = 0x7f0700dc;

		public static int fal_table_columns = 0x7f0700dd;

		public static int fal_trash = 0x7f0700de;

		public static int fal_trash_can = 0x7f0700df;

		public static int fal_unlock = 0x7f0700e0;

		public static int fal_upload = 0x7f0700e1;

		public static int fal_user = 0x7f0700e2;

		public static int fal_user_minus = 0x7f0700e3;

		public static int fal_user_pen = 0x7f0700e4;

		public static int fal_user_plus = 0x7f0700e5;

		public static int fal_user_tie = 0x7f0700e6;

		public static int fal_users = 0x7f0700e7;

		public static int fal_users_gear = 0x7f0700e8;

		public static int fal_wallet = 0x7f0700e9;

		public static int fal_xmark = 0x7f0700ea;

		public static int fas_arrow_down = 0x7f0700eb;

		public static int fas_arrow_up = 0x7f0700ec;

		public static int fas_chevron_down = 0x7f0700ed;

		public static int fas_chevron_up = 0x7f0700ee;

		public static int fas_circle_xmark = 0x7f0700ef;

		public static int fas_ellipsis_vertical = 0x7f0700f0;

		public static int fas_plus = 0x7f0700f1;

		public static int fas_xmark = 0x7f0700f2;

		public static int file = 0x7f0700f3;

		public static int folder = 0x7f0700f4;

		public static int ic_launcher_background = 0x7f070103;

		public static int ic_launcher_foreground = 0x7f070104;

		public static int jpg = 0x7f07010e;

		public static int logo = 0x7f07010f;

		public static int pdf = 0x7f070159;

		public static int photoshop = 0x7f07015a;

		public static int png = 0x7f07015b;

		public static int splash_screen = 0x7f07015c;

		public static int txt = 0x7f070160;

		public static int word = 0x7f070161;

		public static int edit = 0x7f070162;

		public static int fal_folders = 0x7f070163;

		public static int fal_sort_down = 0x7f070164;

		public static int fal_sync = 0x7f070165;

		public static int fal_trash_clock = 0x7f070166;

		public static int ic_delete = 0x7f070167;

		public static int ic_edit = 0x7f070168;

		public static int ic_forward = 0x7f070169;

		public static int ic_move = 0x7f07016a;

		public static int ic_reply = 0x7f07016b;

		public static int ic_transfer_delete = 0x7f07016c;

		public static int ic_unread = 0x7f07016d;

	}

	public static final class font {
		private font() {
		}

		public static int fa_duotone_900 = 0x7f080000;

		public static int fa_regular_400 = 0x7f080001;

		public static int fa_solid_900 = 0x7f080002;

	}

	public static final class id {
		private id() {
		}

		public static int workOrderList = 0x7f09021b;

	}

	public static final class layout {
		private layout() {
		}

		public static int activity_work_order_list = 0x7f0c001c;

	}

	public static final class mipmap {
		private mipmap() {
		}

		public static int ic_launcher = 0x7f0e0000;

		public static int ic_launcher_foreground = 0x7f0e0001;

		public static int ic_launcher_round = 0x7f0e0002;

	}

	public static final class raw {
		private raw() {
		}

		public static int error_sound = 0x7f100000;

		public static int info_sound = 0x7f100002;

		public static int success_sound = 0x7f100003;

		public static int warning_sound = 0x7f100004;

	}

	public static final class string {
		private string() {
		}

		public static int app_name = 0x7f11001c;

		public static int gcm_defaultSenderId = 0x7f11004c;

		public static int google_api_key = 0x7f11004d;

		public static int google_app_id = 0x7f11004e;

		public static int google_crash_reporting_api_key = 0x7f11004f;

		public static int google_storage_bucket = 0x7f110050;

		public static int project_id = 0x7f110102;

		public static int upload_photos = 0x7f110200;

		public static int api_base_url = 0x7f110201;

	}

	public static final class style {
		private style() {
		}

		public static int SplashTheme = 0x7f1201bd;

		public static int Theme_Portal = 0x7f1202bd;

	}

	public static final class xml {
		private xml() {
		}

		public static int backup_rules = 0x7f140000;

		public static int data_extraction_rules = 0x7f140001;

		public static int file_paths = 0x7f140002;

		public static int network_security_config = 0x7f140005;

	}
}
