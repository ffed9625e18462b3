/*
 * Holds app-wide static settings: request identifiers and device fields, page and message codes,
 * play modes, storage paths and four user toggles. setVersion joins the identifier and device
 * fields into the VERSION query string that every Urls method appends, so the fields must be set
 * before it runs; until then VERSION is null and URLs carry the text null. initPreferences reloads
 * the toggles from the default shared preferences.
 */
package com.zalnonia.groups3.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

/**
 * APP中常用的参数配置
 */
public class Config
{
	// 此处是配置请求参数的，根据不同的需求，适当的修改
	public final static String	SoftId						= "411";
	public final static String	ArtistId					= "17";
	public static final String	VERSION_INFO				= "111116";

	public static int			RETRY_TIMES					= 30;
	public static int			playmusic					= 0;
	/**
	 * Sent only by the album list request, as the localnum and onlinenum query values.
	 */
	public static int localnum = 0;
	public static int onlinenum = 0;
	
	/**
	 * Starts at 1, the value of MODE_SEQUENCE.
	 */
	public static int			Playmode					= 1;
	public static boolean		stopscroll					= true;

	public static String		pgName;
	public static int			CELLID						= -1;
	public static String		IMEI						= "";
	public static int			LAC							= -1;
	public static int			ANSITEID					= 1001;
	public static String		SDK							= "";
	public static String		MODEL						= "";
	public static String		IMSI						= "";
	public static String		ENC							= "";
	public static String		SN							= "";
	public static String		WH							= "";
	/**
	 * setVersion treats FR or KLINK as unset when it is null, empty or the literal xxxx; FR wins
	 * when both are set.
	 */
	public static String		FR							= "xxxx";
	public static String		KLINK						= "xxxx";
	public static String		VC							= "";
	public static int			Width						= -1;
	public static int			Height						= -1;
	public static String		VERSION;
	public static boolean		ISOPENTASK;
	public static boolean		ISIOEXCEPTION;
	public static boolean		hasFirstChecked;

	public final static String	SONGSRESULTPAGE				= "songsresult";
	public final static String	ALBUMSONGSPAGE				= "albumsongs";
	public final static String	PLAYINGSSONGSPAGE			= "playingsongs";
	public final static String	SONGSPAGE					= "songspage";
	public final static String	NEWSPAGE					= "newspage";
	public final static String	ALBUMPAGE					= "album";
	public final static String	LOCALLISTPAGE				= "locallist";
	public final static String	NEWSDETAILPAGE				= "newsdetail";
	public final static String	DOWNLOADPAGE				= "download";
	public final static String	LRCPAGE						= "lrc";
	public final static String	PLAYBACKPAGE				= "playback";
	public final static String	SETTINGPAGE					= "setting";

	public static boolean		isdamaged					= false;
	public static boolean		istimeout					= false;
	
	/**
	 * Evaluated once at class load, and the paths below are built from it in declaration order, so
	 * reassigning ROOT_PATH later does not move them. DEFAULT_DOWNLOAD_PATH and DOWNLOAD_PATH
	 * start equal.
	 */
	public static String		ROOT_PATH					= Environment.getExternalStorageDirectory() + "/baibian411";
	public static String		XML_PATH					= ROOT_PATH + "/xml";
	public static String		LRC_PATH					= ROOT_PATH + "/lrc";
	public static String		ABLUM_PIC_PATH				= ROOT_PATH + "/ablumpic";
	public static String		ABLUM_PATH					= ROOT_PATH + "/ablum";
	public static String		DEFAULT_DOWNLOAD_PATH		= ROOT_PATH + "/download";
	public static String		SAVE_CACHE_PATH				= ROOT_PATH + "/music";
	public static String		DOWNLOAD_PATH				= ROOT_PATH + "/download";
	public static String		NET_TYPE;
	public static String		DATA_XML_PATH;
	public static String		DATA_GEN_PATH;
	public static String		DATA_SAVE_CACHE_PATH;

	// 试听是否弹出提示框
	public static boolean		IS_INTERNET_PROMPT			= true;
	/**
	 * These defaults match the fallback initPreferences uses for a missing key, so all four
	 * toggles start true either way.
	 */
	public static boolean		IS_AUTO_GET_LYRIC			= true;
	public static boolean		IS_AUTO_GET_ALBUM			= true;
	public static boolean		IS_KLOK_LYRIC				= true;

	public final static int		ALBUMSONGSLIST				= 0;
	public final static int		SONGSLIST					= 1;
	public final static int		SONGSRESULTLIST				= 2;
	public final static int		LOCALLIST					= 3;

	public final static int		UPDATEPAGE					= 0;

	public final static int		ERRORMSG					= 1;
	public final static int		ONCOMPLITION				= 2;
	public final static int		UPDATESEEKBAR				= 3;
	public final static int		UPDATEALBUMIMAGE			= 4;
	public final static int		USETORING					= 5;
	/**
	 * offer wall 
	 */
	public final static int		ShowOffWall					= 6;

	public final static int		MODE_SINGLECIRCLE			= 0;
	public final static int		MODE_SEQUENCE				= 1;
	public final static int		MODE_LIST					= 2;
	public final static int		MODE_RANDOM					= 3;

	public final static String DOWNLOAD_NEW_VERSION_APP_NAME = "norveza";
	
	/**
	 * 版本升级检查
	 */
	public static final int APP_UPDATE = 1;

	public static final int NEW_VERSION_APP_DOWNLOAD_FINISHED = 2;
	public static final int DOWNLOAD_NEW_VERSION_INFO_UPDATE = 3;
	/**
	 * The download states reuse the values 0 to 3 that the update codes around them also use, so a
	 * code is only meaningful against the set it came from.
	 */
	public static final int DOWNLOAD_PAUSE = 0;
	public static final int DOWNLOAD_LOADING = 1;
	public static final int DOWNLOAD_WAITING = 2;
	public static final int DOWNLOAD_FAIL = 3;
	
	/**
	 * 已是最新版本
	 */
	public static final int ALREADY_LASTED = 4;
	public static final int CANT_CHECK = 5; 
		
	public static final boolean	ISEMBED						= false;
	public static final boolean	ISEMBED2					= false;
	
	/**
	 * Sent as the msv value by setVersion.
	 */
	public static final String MIN_SDK_VERSION = "3";
	 
	/**
	 * Rebuilds VERSION from the current field values; call it again after changing any of them.
	 */
	public static void setVersion()
	{
		// At most one of fr or klink is added. Example: FR xxxx and KLINK k1 give &klink=k1, while
		// FR a1 gives &fr=a1 whatever KLINK holds.
		String frOrKlink = "";
		if (FR != null && !"".equals(FR) && !"xxxx".equals(FR))
		{
			frOrKlink = "&fr=" + FR;
		}
		else if (KLINK != null && !"".equals(KLINK) && !"xxxx".equals(KLINK))
		{
			frOrKlink = "&klink=" + KLINK;
		}
		// Values are joined as they are, without URL encoding; an unknown CELLID or LAC appears as
		// -1.
		VERSION = "soft_id=" + SoftId + "&ver=" + VERSION_INFO + "&platform=yy&placeid=" + ANSITEID + frOrKlink + "&imei=" + IMEI + "&cellid=" + CELLID + "&lac=" + LAC + "&sdk=" + SDK + "&wh=" + WH + "&imsi=" + IMSI + "&msv=" + MIN_SDK_VERSION + "&enc=" + ENC
				+ "&sn=" + SN + "&vc=" + VC + "&mod=" + MODEL;
	}
	
	/**
	 * Reads the four toggles under fixed keys; a missing key yields true.
	 */
	public static void initPreferences(Activity a)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(a);
		Config.IS_INTERNET_PROMPT = sp.getBoolean("is_internet_prompt", true);
		Config.IS_AUTO_GET_LYRIC = sp.getBoolean("is_auto_get_lyric", true);
		Config.IS_AUTO_GET_ALBUM = sp.getBoolean("is_auto_get_album", true);
		Config.IS_KLOK_LYRIC = sp.getBoolean("is_klok_lyric", true);
	}

}
