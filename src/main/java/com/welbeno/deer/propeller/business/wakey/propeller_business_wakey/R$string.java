/*
 * Maps each string resource name to a fixed int id through public static final int fields, with no
 * methods or instance state. Every value starts with 0x7f0e, so the ids in this class sit in one
 * block, apart from the 0x7f11 block used by the XML class beside it. Values rise with each field
 * down the class but skip some ranges, so no id can be found by counting from another. Each field
 * is a compile-time constant, so Java copies its value into any class that reads it when that
 * class is compiled. Callers built earlier keep the old number until they are rebuilt.
 */
package com.welbeno.deer.propeller.business.wakey.propeller_business_wakey;

/**
 * The class is final, so it cannot be subclassed to add or override ids. Every field is static, so
 * reading an id never needs an instance, and the default constructor only gives an object with no
 * state of its own.
 */
public final class R$string {
  /**
   * This is the lowest id in the class. 0x7f0e0000 is 2130706432 + 917504 = 2131623936 in decimal,
   * and every later field adds its low 16 bits to this base, as 0x0001 does for the next one. The
   * top byte 0x7f keeps the sign bit clear, so every value here is a positive int and never
   * compares below zero.
   */
  public static final int abc_action_bar_home_description = 0x7f0e0000;

  public static final int abc_action_bar_up_description = 0x7f0e0001;

  public static final int abc_action_menu_overflow_description = 0x7f0e0002;

  public static final int abc_action_mode_done = 0x7f0e0003;

  public static final int abc_activity_chooser_view_see_all = 0x7f0e0004;

  public static final int abc_activitychooserview_choose_application = 0x7f0e0005;

  public static final int abc_capital_off = 0x7f0e0006;

  public static final int abc_capital_on = 0x7f0e0007;

  public static final int abc_menu_alt_shortcut_label = 0x7f0e0008;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f0e0009;

  public static final int abc_menu_delete_shortcut_label = 0x7f0e000a;

  public static final int abc_menu_enter_shortcut_label = 0x7f0e000b;

  public static final int abc_menu_function_shortcut_label = 0x7f0e000c;

  public static final int abc_menu_meta_shortcut_label = 0x7f0e000d;

  public static final int abc_menu_shift_shortcut_label = 0x7f0e000e;

  public static final int abc_menu_space_shortcut_label = 0x7f0e000f;

  public static final int abc_menu_sym_shortcut_label = 0x7f0e0010;

  public static final int abc_prepend_shortcut_label = 0x7f0e0011;

  public static final int abc_search_hint = 0x7f0e0012;

  public static final int abc_searchview_description_clear = 0x7f0e0013;

  public static final int abc_searchview_description_query = 0x7f0e0014;

  public static final int abc_searchview_description_search = 0x7f0e0015;

  public static final int abc_searchview_description_submit = 0x7f0e0016;

  public static final int abc_searchview_description_voice = 0x7f0e0017;

  public static final int abc_shareactionprovider_share_with = 0x7f0e0018;

  public static final int abc_shareactionprovider_share_with_application = 0x7f0e0019;

  /**
   * This field closes the run that starts at 0x7f0e0000. From 0x0000 to 0x001a the low half goes
   * up by exactly one per field, 27 values in all.
   */
  public static final int abc_toolbar_collapse_description = 0x7f0e001a;

  /**
   * The low half jumps here from 0x001a to 0x0091, a step of 0x77 or 119. Adding an offset to a
   * neighbour's id can therefore give a number that no field in this class holds. Any change must
   * keep each value distinct, since two names sharing one id could not be told apart by the int
   * alone.
   */
  public static final int androidx_startup = 0x7f0e0091;

  /**
   * Worked value: 0x7f0e0092 is 2131623936 + 0x92 (146) = 2131624082. That decimal literal is what
   * a compiled caller of app_name carries in place of a field read.
   */
  public static final int app_name = 0x7f0e0092;

  /**
   * The seven call_notification fields run from 0x0093 to 0x0099 with no gaps, one id per name, in
   * the order the fields are listed.
   */
  public static final int call_notification_answer_action = 0x7f0e0093;

  public static final int call_notification_answer_video_action = 0x7f0e0094;

  public static final int call_notification_decline_action = 0x7f0e0095;

  public static final int call_notification_hang_up_action = 0x7f0e0096;

  public static final int call_notification_incoming_text = 0x7f0e0097;

  public static final int call_notification_ongoing_text = 0x7f0e0098;

  public static final int call_notification_screening_text = 0x7f0e0099;

  /**
   * After 0x0099 the low half skips to 0x00a2, then to 0x00ad for copy_toast_msg. Even names that
   * sit next to each other here are not always one apart.
   */
  public static final int common_google_play_services_unknown_issue = 0x7f0e00a2;

  public static final int copy_toast_msg = 0x7f0e00ad;

  public static final int fallback_menu_item_copy_link = 0x7f0e00af;

  public static final int fallback_menu_item_open_in_browser = 0x7f0e00b0;

  public static final int fallback_menu_item_share_link = 0x7f0e00b1;

  /**
   * The hms fields take 0x00b2 through 0x00b8 without a gap, right after the three
   * fallback_menu_item ids end at 0x00b1.
   */
  public static final int hms_apk_not_installed_hints = 0x7f0e00b2;

  public static final int hms_bindfaildlg_message = 0x7f0e00b3;

  public static final int hms_bindfaildlg_title = 0x7f0e00b4;

  public static final int hms_confirm = 0x7f0e00b5;

  public static final int hms_is_spoof = 0x7f0e00b6;

  public static final int hms_push_channel = 0x7f0e00b7;

  public static final int hms_spoof_hints = 0x7f0e00b8;

  public static final int live_in_loading = 0x7f0e00b9;

  public static final int live_in_loading_failed = 0x7f0e00ba;

  /**
   * After live_in_loading_failed at 0x00ba the next value is 0x00bd, skipping two. push_cat_body
   * and push_cat_head then sit one apart.
   */
  public static final int push_cat_body = 0x7f0e00bd;

  public static final int push_cat_head = 0x7f0e00be;

  public static final int search_menu_title = 0x7f0e00bf;

  public static final int security_public_key = 0x7f0e00c0;

  public static final int status_bar_notification_info_overflow = 0x7f0e00c1;

  /**
   * system_default_channel takes 0x00c3 while status_bar_notification_info_overflow takes 0x00c1,
   * so no field in this class holds 0x00c2.
   */
  public static final int system_default_channel = 0x7f0e00c3;

  /**
   * From here on, every tt_ field follows the one before it with a step of exactly one. The run
   * goes from 0x00c4 up to 0x0170 for tt_will_play, 173 values in a row.
   */
  public static final int tt_00_00 = 0x7f0e00c4;

  public static final int tt_ad = 0x7f0e00c5;

  public static final int tt_ad_logo_txt = 0x7f0e00c6;

  public static final int tt_agg_page_close = 0x7f0e00c7;

  public static final int tt_app_name = 0x7f0e00c8;

  public static final int tt_app_privacy_dialog_title = 0x7f0e00c9;

  /**
   * The tt_appdownloader fields fill 0x00ca to 0x00fa, 49 ids in one unbroken run inside the
   * larger tt_ block.
   */
  public static final int tt_appdownloader_button_cancel_download = 0x7f0e00ca;

  public static final int tt_appdownloader_button_queue_for_wifi = 0x7f0e00cb;

  public static final int tt_appdownloader_button_start_now = 0x7f0e00cc;

  public static final int tt_appdownloader_download_percent = 0x7f0e00cd;

  public static final int tt_appdownloader_download_remaining = 0x7f0e00ce;

  public static final int tt_appdownloader_download_unknown_title = 0x7f0e00cf;

  public static final int tt_appdownloader_duration_hours = 0x7f0e00d0;

  public static final int tt_appdownloader_duration_minutes = 0x7f0e00d1;

  public static final int tt_appdownloader_duration_seconds = 0x7f0e00d2;

  public static final int tt_appdownloader_jump_unknown_source = 0x7f0e00d3;

  public static final int tt_appdownloader_label_cancel = 0x7f0e00d4;

  public static final int tt_appdownloader_label_cancel_directly = 0x7f0e00d5;

  public static final int tt_appdownloader_label_ok = 0x7f0e00d6;

  public static final int tt_appdownloader_label_reserve_wifi = 0x7f0e00d7;

  public static final int tt_appdownloader_notification_download = 0x7f0e00d8;

  public static final int tt_appdownloader_notification_download_complete_open = 0x7f0e00d9;

  public static final int tt_appdownloader_notification_download_complete_with_install = 0x7f0e00da;

  public static final int tt_appdownloader_notification_download_complete_without_install = 0x7f0e00db;

  public static final int tt_appdownloader_notification_download_continue = 0x7f0e00dc;

  public static final int tt_appdownloader_notification_download_delete = 0x7f0e00dd;

  public static final int tt_appdownloader_notification_download_failed = 0x7f0e00de;

  public static final int tt_appdownloader_notification_download_install = 0x7f0e00df;

  public static final int tt_appdownloader_notification_download_open = 0x7f0e00e0;

  public static final int tt_appdownloader_notification_download_pause = 0x7f0e00e1;

  public static final int tt_appdownloader_notification_download_restart = 0x7f0e00e2;

  public static final int tt_appdownloader_notification_download_resume = 0x7f0e00e3;

  public static final int tt_appdownloader_notification_download_space_failed = 0x7f0e00e4;

  public static final int tt_appdownloader_notification_download_waiting_net = 0x7f0e00e5;

  public static final int tt_appdownloader_notification_download_waiting_wifi = 0x7f0e00e6;

  public static final int tt_appdownloader_notification_downloading = 0x7f0e00e7;

  public static final int tt_appdownloader_notification_install_finished_open = 0x7f0e00e8;

  public static final int tt_appdownloader_notification_insufficient_space_error = 0x7f0e00e9;

  public static final int tt_appdownloader_notification_need_wifi_for_size = 0x7f0e00ea;

  public static final int tt_appdownloader_notification_no_internet_error = 0x7f0e00eb;

  public static final int tt_appdownloader_notification_no_wifi_and_in_net = 0x7f0e00ec;

  public static final int tt_appdownloader_notification_paused_in_background = 0x7f0e00ed;

  public static final int tt_appdownloader_notification_pausing = 0x7f0e00ee;

  public static final int tt_appdownloader_notification_prepare = 0x7f0e00ef;

  public static final int tt_appdownloader_notification_request_btn_no = 0x7f0e00f0;

  public static final int tt_appdownloader_notification_request_btn_yes = 0x7f0e00f1;

  public static final int tt_appdownloader_notification_request_message = 0x7f0e00f2;

  public static final int tt_appdownloader_notification_request_title = 0x7f0e00f3;

  public static final int tt_appdownloader_notification_waiting_download_complete_handler = 0x7f0e00f4;

  public static final int tt_appdownloader_resume_in_wifi = 0x7f0e00f5;

  public static final int tt_appdownloader_tip = 0x7f0e00f6;

  public static final int tt_appdownloader_wifi_recommended_body = 0x7f0e00f7;

  public static final int tt_appdownloader_wifi_recommended_title = 0x7f0e00f8;

  public static final int tt_appdownloader_wifi_required_body = 0x7f0e00f9;

  public static final int tt_appdownloader_wifi_required_title = 0x7f0e00fa;

  public static final int tt_application_detail = 0x7f0e00fb;

  public static final int tt_auto_play_cancel_text = 0x7f0e00fc;

  public static final int tt_cancel = 0x7f0e00fd;

  public static final int tt_change_other = 0x7f0e00fe;

  public static final int tt_click_replay = 0x7f0e00ff;

  public static final int tt_comment_num = 0x7f0e0100;

  public static final int tt_comment_num_backup = 0x7f0e0101;

  public static final int tt_comment_score = 0x7f0e0102;

  public static final int tt_common_download_app_detail = 0x7f0e0103;

  public static final int tt_common_download_app_privacy = 0x7f0e0104;

  public static final int tt_common_download_cancel = 0x7f0e0105;

  public static final int tt_confirm_download = 0x7f0e0106;

  public static final int tt_confirm_download_have_app_name = 0x7f0e0107;

  public static final int tt_dislike_comment_hint = 0x7f0e0108;

  public static final int tt_dislike_feedback_repeat = 0x7f0e0109;

  public static final int tt_dislike_feedback_success = 0x7f0e010a;

  public static final int tt_dislike_header_tv_back = 0x7f0e010b;

  public static final int tt_dislike_header_tv_title = 0x7f0e010c;

  public static final int tt_dislike_other_suggest = 0x7f0e010d;

  public static final int tt_dislike_other_suggest_out = 0x7f0e010e;

  public static final int tt_dislike_submit = 0x7f0e010f;

  public static final int tt_download = 0x7f0e0110;

  public static final int tt_download_finish = 0x7f0e0111;

  public static final int tt_ecomm_page_reward_acquire = 0x7f0e0112;

  public static final int tt_ecomm_page_reward_slide_tip = 0x7f0e0113;

  public static final int tt_ecomm_page_reward_tip = 0x7f0e0114;

  public static final int tt_ensure_exit = 0x7f0e0115;

  public static final int tt_feedback = 0x7f0e0116;

  public static final int tt_full_screen_skip_tx = 0x7f0e0117;

  public static final int tt_image_download_apk = 0x7f0e0118;

  public static final int tt_install = 0x7f0e0119;

  public static final int tt_label_cancel = 0x7f0e011a;

  public static final int tt_label_ok = 0x7f0e011b;

  public static final int tt_live_back_btn = 0x7f0e011c;

  public static final int tt_live_fans_text = 0x7f0e011d;

  public static final int tt_live_feed_btn = 0x7f0e011e;

  public static final int tt_live_feed_logo = 0x7f0e011f;

  public static final int tt_live_finish = 0x7f0e0120;

  public static final int tt_live_full_reward_btn = 0x7f0e0121;

  public static final int tt_live_loading_btn = 0x7f0e0122;

  public static final int tt_live_loading_text = 0x7f0e0123;

  public static final int tt_live_watch_text = 0x7f0e0124;

  public static final int tt_logo_cn = 0x7f0e0125;

  public static final int tt_logo_en = 0x7f0e0126;

  /**
   * The tt_mediation fields take 0x0127 to 0x0132, twelve ids. The three request_permission names
   * here share their endings with the tt_request_permission fields below, but the tt_mediation_
   * prefix keeps them separate names with separate ids.
   */
  public static final int tt_mediation_format_adapter_name = 0x7f0e0127;

  public static final int tt_mediation_format_error_msg = 0x7f0e0128;

  public static final int tt_mediation_format_no_ad_error_msg = 0x7f0e0129;

  public static final int tt_mediation_format_setting_error_msg = 0x7f0e012a;

  public static final int tt_mediation_format_show_success_msg = 0x7f0e012b;

  public static final int tt_mediation_format_success_msg = 0x7f0e012c;

  public static final int tt_mediation_label_cancel = 0x7f0e012d;

  public static final int tt_mediation_label_ok = 0x7f0e012e;

  public static final int tt_mediation_permission_denied = 0x7f0e012f;

  public static final int tt_mediation_request_permission_descript_external_storage = 0x7f0e0130;

  public static final int tt_mediation_request_permission_descript_location = 0x7f0e0131;

  public static final int tt_mediation_request_permission_descript_read_phone_state = 0x7f0e0132;

  public static final int tt_no_network = 0x7f0e0133;

  public static final int tt_open_app_detail_developer = 0x7f0e0134;

  public static final int tt_open_app_detail_privacy = 0x7f0e0135;

  public static final int tt_open_app_detail_privacy_list = 0x7f0e0136;

  public static final int tt_open_app_name = 0x7f0e0137;

  public static final int tt_open_app_version = 0x7f0e0138;

  public static final int tt_open_landing_page_app_name = 0x7f0e0139;

  public static final int tt_permission_denied = 0x7f0e013a;

  public static final int tt_permission_list = 0x7f0e013b;

  public static final int tt_playable_btn_play = 0x7f0e013c;

  public static final int tt_playable_play_tip = 0x7f0e013d;

  public static final int tt_privacy_back = 0x7f0e013e;

  public static final int tt_privacy_policy = 0x7f0e013f;

  public static final int tt_privacy_start_download = 0x7f0e0140;

  public static final int tt_quit = 0x7f0e0141;

  public static final int tt_request_permission_descript_external_storage = 0x7f0e0142;

  public static final int tt_request_permission_descript_location = 0x7f0e0143;

  public static final int tt_request_permission_descript_read_phone_state = 0x7f0e0144;

  public static final int tt_retain_tips_message = 0x7f0e0145;

  public static final int tt_reward_auto_jump_live = 0x7f0e0146;

  public static final int tt_reward_empty = 0x7f0e0147;

  public static final int tt_reward_feedback = 0x7f0e0148;

  public static final int tt_reward_full_skip_count_down = 0x7f0e0149;

  public static final int tt_reward_live_dialog_btn_text = 0x7f0e014a;

  public static final int tt_reward_live_dialog_cancel_count_down_text = 0x7f0e014b;

  public static final int tt_reward_live_dialog_cancel_text = 0x7f0e014c;

  public static final int tt_reward_live_grant = 0x7f0e014d;

  public static final int tt_reward_screen_skip_tx = 0x7f0e014e;

  public static final int tt_reward_slip_up_lp_tip = 0x7f0e014f;

  public static final int tt_reward_slip_up_tip = 0x7f0e0150;

  /**
   * tt_reward_slip_up_tip and tt_reward_slip_up_tip2 are separate names at 0x0150 and 0x0151. The
   * trailing 2 is part of the name, not an offset, so the ids follow the field order alone.
   */
  public static final int tt_reward_slip_up_tip2 = 0x7f0e0151;

  public static final int tt_slide_up_3d = 0x7f0e0152;

  public static final int tt_splash_backup_ad_btn = 0x7f0e0153;

  public static final int tt_splash_backup_ad_title = 0x7f0e0154;

  public static final int tt_splash_brush_mask_hint = 0x7f0e0155;

  public static final int tt_splash_brush_mask_title = 0x7f0e0156;

  public static final int tt_splash_click_bar_text = 0x7f0e0157;

  public static final int tt_splash_default_click_shake = 0x7f0e0158;

  public static final int tt_splash_rock_desc = 0x7f0e0159;

  public static final int tt_splash_rock_text = 0x7f0e015a;

  public static final int tt_splash_rock_top = 0x7f0e015b;

  public static final int tt_splash_rock_top_text = 0x7f0e015c;

  public static final int tt_splash_skip_tv_text = 0x7f0e015d;

  public static final int tt_splash_wriggle_text = 0x7f0e015e;

  public static final int tt_splash_wriggle_top_text = 0x7f0e015f;

  /**
   * This name extends the field just above it and takes the next id, 0x0160. The 17 belongs to the
   * name only, and nothing in the code ties it to the value.
   */
  public static final int tt_splash_wriggle_top_text_style_17 = 0x7f0e0160;

  public static final int tt_text_privacy_app_version = 0x7f0e0161;

  public static final int tt_text_privacy_development = 0x7f0e0162;

  public static final int tt_tip = 0x7f0e0163;

  public static final int tt_unlike = 0x7f0e0164;

  public static final int tt_video_bytesize = 0x7f0e0165;

  /**
   * tt_video_bytesize, tt_video_bytesize_M and tt_video_bytesize_MB are three different fields
   * with ids 0x0165, 0x0166 and 0x0167. Java names are case sensitive, so a lower-case
   * tt_video_bytesize_m would not compile against this class.
   */
  public static final int tt_video_bytesize_M = 0x7f0e0166;

  public static final int tt_video_bytesize_MB = 0x7f0e0167;

  public static final int tt_video_continue_play = 0x7f0e0168;

  public static final int tt_video_dial_phone = 0x7f0e0169;

  public static final int tt_video_dial_replay = 0x7f0e016a;

  public static final int tt_video_download_apk = 0x7f0e016b;

  public static final int tt_video_mobile_go_detail = 0x7f0e016c;

  public static final int tt_video_retry_des_txt = 0x7f0e016d;

  public static final int tt_video_without_wifi_tips = 0x7f0e016e;

  public static final int tt_web_title_default = 0x7f0e016f;

  /**
   * This is the highest id in the class. 0x7f0e0170 is 2131623936 + 368 = 2131624304, still well
   * below the 0x7f110000 base where the XML ids start.
   */
  public static final int tt_will_play = 0x7f0e0170;
}
