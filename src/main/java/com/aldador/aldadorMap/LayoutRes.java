/*
 * Holds R.layout ids as constants, one per layout. The names come in three styles (upper case,
 * camelCase, snake_case), but every field holds the same kind of value. The class is final and has
 * no methods.
 */
package com.aldador.aldadorMap;

/** Layout ids (R.layout). */
public final class LayoutRes {
	/**
	 * These values come from the generated R class, so they hold only within one build; compare
	 * them with R.layout ids, never with stored numbers.
	 */
	public static final int LIST_ITEM_LAYOUT = R.layout.list_item_layout;
	public static final int SIMPLE_LIST_ITEM_LAYOUT = R.layout.simple_list_item_layout;
	public static final int VIDEO_LAYOUT = R.layout.video_layout;
	public static final int VIDEO_PLAY_LAYOUT = R.layout.video_play_layout;
	public static final int accountItem = R.layout.account_item;
	public static final int activityLogin = R.layout.activity_login;
	public static final int activity_search_posi = R.layout.activity_search_posi;
	public static final int advertLayout = R.layout.advert_layout;
	public static final int appBuy = R.layout.app_buy;
	public static final int cadArgImport = R.layout.cad_arg_import;
	public static final int chat = R.layout.chat;
	public static final int chatItem = R.layout.chat_item;
	public static final int design_track_set = R.layout.design_track_set;
	public static final int elev_draw_set = R.layout.elev_draw_set;
	public static final int fragment_bbs_detail = R.layout.fragment_bbs_detail;
	public static final int historyLayout = R.layout.history_layout;
	public static final int item_search_suggestion = R.layout.item_search_suggestion;
	/**
	 * KmlExportActivity passes this layout to setContentView, there written directly as
	 * R.layout.list_title_bar.
	 */
	public static final int list_title_bar = R.layout.list_title_bar;
	public static final int msgListItem = R.layout.msg_list_item;
	public static final int objTreeItem = R.layout.obj_tree_item;
	public static final int plane_coord_set = R.layout.plane_coord_set;
	public static final int prjSetParamLayout = R.layout.prj_set_param_layout;
	public static final int prjShowWktLayout = R.layout.prj_show_wkt_layout;
	public static final int prj_details = R.layout.prj_details;
	public static final int prj_new_coord = R.layout.prj_new_coord;
	public static final int prj_sys_set = R.layout.prj_sys_set;
	public static final int system_settings = R.layout.system_settings;
	public static final int title_list_btn = R.layout.title_list_btn;
}
