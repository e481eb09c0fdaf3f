package com.dortario.scenari_reader.lib;

public final class R {
	public static final class drawable {
		public static final int anim_notif_download = 2130837573;
		public static final int anim_notif_download_done_static = 2130837574;
		public static final int ic_default_thumb = 2130837586;
		public static final int ic_stat_doc_downloaded = 2130837589;
		public static final int ic_type_opale_small = 2130837591;
		public static final int ic_type_scenari_small = 2130837592;
		public static final int ic_type_scnari_small = 2130837593;
		public static final int ic_type_topaze = 2130837594;
		public static final int ic_type_topaze_small = 2130837595;
		public static final int stat_sys_download_anim0 = 2130837605;
		public static final int stat_sys_download_anim1 = 2130837606;
		public static final int stat_sys_download_anim2 = 2130837607;
		public static final int stat_sys_download_anim3 = 2130837608;
		public static final int stat_sys_download_anim4 = 2130837609;
		public static final int stat_sys_download_anim5 = 2130837610;
		public static final int stat_sys_download_done = 2130837611;
	}
	
	public static final class id {
		public static final int iv_notif_doctype = 2131427521;
		public static final int iv_notif_logo_scenari = 2131427520;
		public static final int iv_notif_thumb = 2131427517;
		public static final int tv_notif_subtitle = 2131427519;
		public static final int tv_notif_title = 2131427518;
	}
	
	public static final class layout
	{
		public static final int notification_small = 2130903096;
	}
	
	public static final class string
	{
		public static final int channel_default_summary = 2131034195;
		public static final int channel_default_title=2131034196;
		public static final int doc_default_summary=2131034212;
		public static final int doc_default_title=2131034213;
		public static final int download_serv_notif_text_downloaded=2131034229;
		public static final int download_serv_notif_text_downloaded2=2131034230;
		public static final int download_serv_notif_text_downloading=2131034231;
		public static final int download_serv_notif_ticker_downloaded=2131034232;
		public static final int download_serv_notif_ticker_downloading=2131034233;
		public static final int download_serv_notif_title_downloaded=2131034234;
		public static final int download_serv_notif_title_downloading=2131034235;
	}
}
