/*
 * Builds request URLs for the server's endpoints, each from positional entries of a params array
 * plus ids from Config, with Config.VERSION appended. Callers must know which index each method
 * reads, since several skip params[0]. Free text is encoded in GBK for search and lyrics and in
 * UTF-8 for feedback; an encoding failure leaves the URL empty or partial.
 */
package com.zalnonia.groups3.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 联网的url链接
 */
public class Urls
{

	/***
	 * 歌手专辑列表
	 */
	public static String getAlbumListUrls(String[] params)
	{
		// params[0] becomes p; this is the only request that also reports the two counts from
		// Config.
		String url = "http://data.tunehub.example/apk_artist_album.php?p=" + params[0] + "&artistid=" + Config.ArtistId + "&" + Config.VERSION + "&localnum=" + Config.localnum + "&onlinenum="+ Config.onlinenum;
		return url;
	}

	/***
	 * 歌手歌曲列表
	 */
	public static String getSongsUrls(String[] params)
	{
		// Reads params[1] as p and ignores params[0], so the array needs at least two entries.
		String url = "http://data.tunehub.example/apk_artist_song.php?p=" + params[1] + "&artistid=" + Config.ArtistId + "&" + Config.VERSION;
		return url;
	}

	/***
	 * 专辑歌曲列表
	 */
	public static String getAlbumSongsUrls(String[] params)
	{
		String url = "http://data.tunehub.example/apk_artist_album_song.php?albumid=" + params[0] + "&artistid=" + Config.ArtistId + "&" + Config.VERSION;
		return url;
	}

	/***
	 * 动态列表
	 */
	public static String getNewsUrls(String[] params)
	{
		String url = "http://data.tunehub.example/player_album_song_news.php?p=" + params[0] + "&artistid=" + Config.ArtistId + "&" + Config.VERSION;
		return url;
	}

	/***
	 * 搜索结果
	 */
	public static String getSearchResultUrls(String[] params)
	{
		String url = "";
		try
		{
			// params[1] is the query text and params[2] the p value; if GBK is unsupported the
			// method returns an empty string.
			url = "http://data.tunehub.example/apk_song_search.php?q=" + URLEncoder.encode(params[1], "gbk") + "&p=" + params[2] + "&artistid=" + Config.ArtistId + "&" + Config.VERSION;
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return url;
	}

	/***
	 * 意见反馈
	 */
	public static String getFeedBackUrl(String[] params)
	{
		String url = "";
		try
		{
			url = "http://data.tunehub.example/attitude.php?content=" + URLEncoder.encode(params[0], "utf-8") + "&contact=" + URLEncoder.encode(params[1], "utf-8") + "&typename="
					+ URLEncoder.encode(params[2], "utf-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// Runs outside the try, so after an encoding failure the result starts with & and holds
		// only VERSION and type=3.
		url = url + "&" + Config.VERSION + "&type=3";
		return url;
	}

	/***
	 * 社区的url
	 */
	public static String getSiteUrl()
	{
		String url = "http://web.tunehub.example";
		// The base has no query, so VERSION follows a question mark.
		url = url + "?" + Config.VERSION;
		return url;
	}

	/***
	 * 动态详情url
	 */
	public static String getNewsDetailUrls(String[] params)
	{
		String url = "http://data.tunehub.example/player_news_details.php?" + "newsid=" + params[0] + "&p=" + params[1] + "&artistid=" + Config.ArtistId + "&" + Config.VERSION;
		return url;
	}

	/***
	 * 歌词url
	 */
	public static String getLrcUrls(String[] params)
	{
		// A null song id or name becomes empty so the URL carries no literal null; params[2] gets
		// no such default and goes straight to the encoder.
		if (params[0] == null)
		{
			params[0] = "";
		}
		if (params[1] == null)
		{
			params[1] = "";
		}
		String url = "";
		try
		{
			url = "http://data.tunehub.example/player_songname_artistname_lyric.php?" + "songid=" + params[0] + "&songname=" + URLEncoder.encode(params[1], "gbk") + "&artistname=" + URLEncoder.encode(params[2], "gbk")
					+ "&" + Config.VERSION;
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} 
		return url;
	}

	/**
	 * 获取积分墙地址
	 */
	public static String getOfferWallUrl()
	{
		String url = "http://soft.gethub.example/android/ofw.php?";
		url = url + Config.VERSION;
		return url;
	}

	/**
	 * 获取积分墙是否开启
	 */
	public static String getIfOpenOfferWallUrls()
	{
		String url = "http://soft.gethub.example/android/is_ofw_open.php?" + Config.VERSION;
		return url;
	}
	
	/**
	 * 获取App自动升级
	 */
	public static String getAppUpdateUrl() {
		// Sends SoftId and ANSITEID as their own softid and siteid values, besides the copies
		// inside VERSION.
		String url = "http://soft.gethub.example/android/update.php?softid=" + Config.SoftId + "&siteid=" + Config.ANSITEID + "&" + Config.VERSION;
		return url;
	}

}
