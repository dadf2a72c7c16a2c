package com.landaren.accountoverseasdk;

public final class R {
  private R() {}

  public static final class color {
    public static final int mys_blue = 0x7f050079;

    public static final int porte_os_gray_0 = 0x7f05007d;

    public static final int rect_gray = 0x7f050086;

    public static final int rect_toast = 0x7f050087;

    public static final int text_normal = 0x7f050094;

    public static final int text_tab = 0x7f050095;

    public static final int white = 0x7f0500b1;

    private color() {}
  }

  public static final class drawable {
    public static final int back = 0x7f080050;

    public static final int close = 0x7f08005b;

    public static final int porte_os_bottom_rect = 0x7f0800ad;

    public static final int shared_rect_toast = 0x7f0800af;

    private drawable() {}
  }

  public static final class id {
    public static final int toast_text = 0x7f090104;

    private id() {}
  }

  public static final class layout {
    public static final int shared_toast_common = 0x7f0c0047;

    private layout() {}
  }

  public static final class string {
    public static final int m4c2566d66ffd4bb7_account_create_nav_title = 0x7f100077;

    public static final int m4c2566d66ffd4bb7_account_create_view_sub_title = 0x7f100078;

    public static final int m4c2566d66ffd4bb7_account_create_view_title = 0x7f100079;

    public static final int m4c2566d66ffd4bb7_account_deactivation_cancel = 0x7f10007a;

    public static final int m4c2566d66ffd4bb7_account_deactivation_description = 0x7f10007b;

    public static final int m4c2566d66ffd4bb7_account_deactivation_reactivate_btn = 0x7f10007c;

    public static final int m4c2566d66ffd4bb7_account_deactivation_title = 0x7f10007d;

    public static final int m4c2566d66ffd4bb7_account_deactivation_warning_label = 0x7f10007e;

    public static final int m4c2566d66ffd4bb7_account_link_cant_sign_in = 0x7f10007f;

    public static final int m4c2566d66ffd4bb7_account_link_existing_subtitle = 0x7f100080;

    public static final int m4c2566d66ffd4bb7_account_link_existing_title = 0x7f100081;

    public static final int m4c2566d66ffd4bb7_account_link_link_other_btn = 0x7f100082;

    public static final int m4c2566d66ffd4bb7_account_link_nav_title = 0x7f100083;

    public static final int m4c2566d66ffd4bb7_account_link_other_sub_title = 0x7f100084;

    public static final int m4c2566d66ffd4bb7_account_link_other_title = 0x7f100085;

    public static final int m4c2566d66ffd4bb7_account_link_skip_pop_title = 0x7f100086;

    public static final int m4c2566d66ffd4bb7_account_link_skip_pop_with_account = 0x7f100087;

    public static final int m4c2566d66ffd4bb7_actionsheet_cancel = 0x7f100088;

    public static final int m4c2566d66ffd4bb7_actionsheet_forgot_password = 0x7f100089;

    public static final int m4c2566d66ffd4bb7_actionsheet_help_center = 0x7f10008a;

    public static final int m4c2566d66ffd4bb7_agree_age_limit_14 = 0x7f10008b;

    public static final int m4c2566d66ffd4bb7_agree_hyv_data_usage_collection = 0x7f10008c;

    public static final int m4c2566d66ffd4bb7_agree_hyv_data_usage_collection_description = 0x7f10008d;

    public static final int m4c2566d66ffd4bb7_agree_hyv_data_usage_collection_link = 0x7f10008e;

    public static final int m4c2566d66ffd4bb7_agree_hyv_terms_of_service = 0x7f10008f;

    public static final int m4c2566d66ffd4bb7_agree_hyv_terms_of_service_link = 0x7f100090;

    public static final int m4c2566d66ffd4bb7_agree_title = 0x7f100091;

    public static final int m4c2566d66ffd4bb7_agree_to_all = 0x7f100092;

    public static final int m4c2566d66ffd4bb7_agree_to_all_desc = 0x7f100093;

    public static final int m4c2566d66ffd4bb7_cancel = 0x7f100094;

    public static final int m4c2566d66ffd4bb7_confirm = 0x7f100095;

    public static final int m4c2566d66ffd4bb7_continue = 0x7f100096;

    public static final int m4c2566d66ffd4bb7_email = 0x7f100097;

    public static final int m4c2566d66ffd4bb7_email_invalid = 0x7f100098;

    public static final int m4c2566d66ffd4bb7_hoyolab_auth_failed = 0x7f100099;

    public static final int m4c2566d66ffd4bb7_label_apple_login = 0x7f10009a;

    public static final int m4c2566d66ffd4bb7_label_facebook = 0x7f10009b;

    public static final int m4c2566d66ffd4bb7_label_game_center = 0x7f10009c;

    public static final int m4c2566d66ffd4bb7_label_google_login = 0x7f10009d;

    public static final int m4c2566d66ffd4bb7_label_twitter = 0x7f10009e;

    public static final int m4c2566d66ffd4bb7_link = 0x7f10009f;

    public static final int m4c2566d66ffd4bb7_local_sdk_error_message = 0x7f1000a0;

    public static final int m4c2566d66ffd4bb7_network_error_message = 0x7f1000a1;

    public static final int m4c2566d66ffd4bb7_next = 0x7f1000a2;

    public static final int m4c2566d66ffd4bb7_or = 0x7f1000a3;

    public static final int m4c2566d66ffd4bb7_page_failed_to_load = 0x7f1000a4;

    public static final int m4c2566d66ffd4bb7_page_failed_to_load_desc = 0x7f1000a5;

    public static final int m4c2566d66ffd4bb7_password = 0x7f1000a6;

    public static final int m4c2566d66ffd4bb7_password_empty = 0x7f1000a7;

    public static final int m4c2566d66ffd4bb7_refresh = 0x7f1000a8;

    public static final int m4c2566d66ffd4bb7_register = 0x7f1000a9;

    public static final int m4c2566d66ffd4bb7_register_account_exists_message = 0x7f1000aa;

    public static final int m4c2566d66ffd4bb7_register_account_exists_title = 0x7f1000ab;

    public static final int m4c2566d66ffd4bb7_register_avoid_send_frequent_captcha = 0x7f1000ac;

    public static final int m4c2566d66ffd4bb7_register_create_account = 0x7f1000ad;

    public static final int m4c2566d66ffd4bb7_register_enter_email_check_agreement = 0x7f1000ae;

    public static final int m4c2566d66ffd4bb7_register_enter_email_description = 0x7f1000af;

    public static final int m4c2566d66ffd4bb7_register_enter_email_placeholder = 0x7f1000b0;

    public static final int m4c2566d66ffd4bb7_register_enter_email_privacy_policy_link = 0x7f1000b1;

    public static final int m4c2566d66ffd4bb7_register_enter_email_terms_description = 0x7f1000b2;

    public static final int m4c2566d66ffd4bb7_register_enter_email_terms_link = 0x7f1000b3;

    public static final int m4c2566d66ffd4bb7_register_enter_email_title = 0x7f1000b4;

    public static final int m4c2566d66ffd4bb7_register_expire_message = 0x7f1000b5;

    public static final int m4c2566d66ffd4bb7_register_expire_title = 0x7f1000b6;

    public static final int m4c2566d66ffd4bb7_register_interrupt_message = 0x7f1000b7;

    public static final int m4c2566d66ffd4bb7_register_interrupt_title = 0x7f1000b8;

    public static final int m4c2566d66ffd4bb7_register_notify_tnc_cancel = 0x7f1000b9;

    public static final int m4c2566d66ffd4bb7_register_notify_tnc_confirm = 0x7f1000ba;

    public static final int m4c2566d66ffd4bb7_register_notify_tnc_description = 0x7f1000bb;

    public static final int m4c2566d66ffd4bb7_register_notify_tnc_title = 0x7f1000bc;

    public static final int m4c2566d66ffd4bb7_register_reset_password = 0x7f1000bd;

    public static final int m4c2566d66ffd4bb7_register_set_password = 0x7f1000be;

    public static final int m4c2566d66ffd4bb7_register_set_password_confirm_password = 0x7f1000bf;

    public static final int m4c2566d66ffd4bb7_register_set_password_enter_password = 0x7f1000c0;

    public static final int m4c2566d66ffd4bb7_register_set_password_hint = 0x7f1000c1;

    public static final int m4c2566d66ffd4bb7_register_set_password_tip_char_range = 0x7f1000c2;

    public static final int m4c2566d66ffd4bb7_register_set_password_tip_length = 0x7f1000c3;

    public static final int m4c2566d66ffd4bb7_register_set_password_tip_password_same = 0x7f1000c4;

    public static final int m4c2566d66ffd4bb7_register_verify_email = 0x7f1000c5;

    public static final int m4c2566d66ffd4bb7_register_verify_email_description = 0x7f1000c6;

    public static final int m4c2566d66ffd4bb7_register_verify_email_get_code = 0x7f1000c7;

    public static final int m4c2566d66ffd4bb7_register_verify_second = 0x7f1000c8;

    public static final int m4c2566d66ffd4bb7_required = 0x7f1000c9;

    public static final int m4c2566d66ffd4bb7_risk_verify_title = 0x7f1000ca;

    public static final int m4c2566d66ffd4bb7_sign_in = 0x7f1000cb;

    public static final int m4c2566d66ffd4bb7_sign_in_account_field = 0x7f1000cc;

    public static final int m4c2566d66ffd4bb7_sign_in_alternative_button = 0x7f1000cd;

    public static final int m4c2566d66ffd4bb7_sign_in_button = 0x7f1000ce;

    public static final int m4c2566d66ffd4bb7_sign_in_create_account_button = 0x7f1000cf;

    public static final int m4c2566d66ffd4bb7_sign_in_failed_cancel = 0x7f1000d0;

    public static final int m4c2566d66ffd4bb7_sign_in_failed_description = 0x7f1000d1;

    public static final int m4c2566d66ffd4bb7_sign_in_failed_forget_pwd_btn = 0x7f1000d2;

    public static final int m4c2566d66ffd4bb7_sign_in_failed_title = 0x7f1000d3;

    public static final int m4c2566d66ffd4bb7_sign_in_issue_button = 0x7f1000d4;

    public static final int m4c2566d66ffd4bb7_sign_in_notice_agreements = 0x7f1000d5;

    public static final int m4c2566d66ffd4bb7_sign_in_options_item_continue_with_account = 0x7f1000d6;

    public static final int m4c2566d66ffd4bb7_sign_in_options_item_continue_with_facebook = 0x7f1000d7;

    public static final int m4c2566d66ffd4bb7_sign_in_options_item_continue_with_google = 0x7f1000d8;

    public static final int m4c2566d66ffd4bb7_sign_in_options_item_continue_with_twitter = 0x7f1000d9;

    public static final int m4c2566d66ffd4bb7_sign_in_options_privacy_policy = 0x7f1000da;

    public static final int m4c2566d66ffd4bb7_sign_in_options_tc_and_privacy_description = 0x7f1000db;

    public static final int m4c2566d66ffd4bb7_sign_in_options_terms_and_condition = 0x7f1000dc;

    public static final int m4c2566d66ffd4bb7_sign_in_options_title_sign_in_create_account = 0x7f1000dd;

    public static final int m4c2566d66ffd4bb7_sign_in_password_field = 0x7f1000de;

    public static final int m4c2566d66ffd4bb7_sign_in_password_need_config_message = 0x7f1000df;

    public static final int m4c2566d66ffd4bb7_sign_in_password_need_config_title = 0x7f1000e0;

    public static final int m4c2566d66ffd4bb7_sign_in_thirdparty_apple_service_error = 0x7f1000e1;

    public static final int m4c2566d66ffd4bb7_sign_in_thirdparty_facebook_service_error = 0x7f1000e2;

    public static final int m4c2566d66ffd4bb7_sign_in_thirdparty_game_center_service_error = 0x7f1000e3;

    public static final int m4c2566d66ffd4bb7_sign_in_thirdparty_google_service_error = 0x7f1000e4;

    public static final int m4c2566d66ffd4bb7_sign_in_thirdparty_twitter_service_error = 0x7f1000e5;

    public static final int m4c2566d66ffd4bb7_sign_in_with_email = 0x7f1000e6;

    public static final int m4c2566d66ffd4bb7_skip = 0x7f1000e7;

    public static final int m4c2566d66ffd4bb7_username_email = 0x7f1000e8;

    public static final int m4c2566d66ffd4bb7_username_email_invalid = 0x7f1000e9;

    private string() {}
  }
}
