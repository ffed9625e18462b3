/*
 * Shows a paged list of songs found by a search, inside a parent activity that handles page
 * switches and playback. initPage fetches one page on a background thread through SingleSongsApp
 * and posts either an UPDATEPAGE or an ERRORMSG message to the handler built in createlayout. That
 * handler changes the adapter's list on the UI thread and calls updatePage, which sets up the list
 * view, footer, title and adapter on first use and refreshes them after that. updatePage's scroll
 * listener asks for the next page by raising ListPageIndex, writing it into params[2] and calling
 * initPage again. ListPageIndex and the two loading flags are shared by the fetch thread, the
 * handler and the scroll listener, and initPage must run before any message arrives because it
 * creates resultsAdapterList.
 */
package com.zalnonia.groups3.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.adapter.SongsListAdapter;
import com.zalnonia.groups3.app.SingleSongsApp;
import com.zalnonia.groups3.beans.MusicInfo;
import com.zalnonia.groups3.common.Config;
import com.zalnonia.groups3.common.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * getParent() must return an ActController or the cast in onCreate throws; the controller supplies
 * page switching, playback, the playing list and the map of local files.
 */
public class SongsResultAct extends Activity implements View.OnClickListener {

	private ActController controler;
	private TextView tittleGuide;
	private ImageView home;
	private String tittleName;

	// list参数
	private boolean isLoadingNextPage = false, isNextPageFailed = false;
	/**
	 * One-based number of the page last requested; onScroll treats each page as 20 songs.
	 */
	private int ListPageIndex = 1;
	private Handler handler;
	private ListView resultsListView;
	private SongsListAdapter resultsListAdapter;
	private List<MusicInfo> resultsAdapterList;
	private View footerView;
	/**
	 * Index 1 holds the title to show and index 2 the page number as text; the whole array goes to
	 * getInfos, and initPage replaces this three-slot array with the caller's.
	 */
	private String[] params;
	private TextView tittleText;
	/**
	 * Total song count as text, taken from the header of the last loaded page; it is null before
	 * any page arrives and after a clearing search.
	 */
	private String tittleNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.songsresult);
		controler = (ActController) getParent();
		createlayout();
		params = new String[3];
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("a", "SongsResultAct-onKeyDown");
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back returns to the songs page instead of finishing this activity; every other key
			// is passed to the controller.
			controler.switchPageTo(SongsPageAct.class, "songspage", null);
			result = true;
			break;
		default:
			result = controler.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	public boolean onTouchEvent(MotionEvent me) {
		Log.e("a", "SongsResultAct-onKeyDown");
		return super.onTouchEvent(me);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tittle_home:
			controler.switchPageTo(AlbumPageAct.class, "album", null);
			break;
		case R.id.tittle_second:
			controler.switchPageTo(SongsPageAct.class, "songspage", null);
			break;
		}
	}

	private void createlayout() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// UPDATEPAGE brings a loaded page, added to the list here on the UI thread; clearing
				// the loading flag here lets the next scroll request another page.
				case Config.UPDATEPAGE: {
					// arg1 is 1 only when initPage ran with clear, so a new search replaces the
					// rows while a next page is appended.
					if (msg.arg1 == 1) {
						resultsAdapterList.clear();
					}
					tittleNum = msg.getData().getString("num");
					resultsAdapterList.addAll((List<MusicInfo>) msg.obj);
					isLoadingNextPage = false;
					updatePage();
					break;
				}
				// ERRORMSG carries an error text; the footer spinner is removed so a failed page
				// stops showing as loading.
				case Config.ERRORMSG: {
					Bundle data = msg.getData();
					// Every error from initPage sets initpage, so updatePage still runs and
					// redraws the title and list even when nothing was loaded.
					if (data.getBoolean("initpage")) {
						if (data.getBoolean("clear")) {
							resultsAdapterList.clear();
						}
						updatePage();
					}
					if (footerView != null) {
						if (resultsListView.getFooterViewsCount() != 0) {
							resultsListView.removeFooterView(footerView);
						}
					}
					isLoadingNextPage = false;
					Util.showMsg(SongsResultAct.this, data.getString("error"));
					break;
				}
				default:
					break;
				}
			}
		};
		home = (ImageView) findViewById(R.id.tittle_home);
		home.setBackgroundResource(R.drawable.tittle_home_second);
		home.setOnClickListener(this);
		tittleGuide = (TextView) findViewById(R.id.tittle_second);
		tittleGuide.setOnClickListener(this);
		tittleGuide.setText(getResources().getString(R.string.songs));
		tittleText = (TextView) findViewById(R.id.tittle_text);
	}

	public void initPage(String[] inparams, final boolean clear) {
		params = inparams;
		tittleName = params[1];
		// A fresh search starts from page 1 with no count.
		if (clear) {
			ListPageIndex = 1;
			tittleNum = null;
			isNextPageFailed = false;
		}
		if (resultsAdapterList == null) {
			resultsAdapterList = new ArrayList<MusicInfo>();
		}
		// The fetch runs off the UI thread, and its songs reach the adapter's list only through
		// handler messages.
		new Thread() {
			public void run() {
				MusicInfo[] resultsInfos = null;
				try {
					// Element 0 of the returned list is expected to be an array of MusicInfo.
					resultsInfos = (MusicInfo[]) new SingleSongsApp()
							.getInfos(params).get(0);
				} catch (IOException e) {
					// a next page lost to the network is asked for again after the next scroll
					if (!clear) {
						isNextPageFailed = true;
					}
					Message msg = Message.obtain();
					Bundle data = new Bundle();
					data.putBoolean("initpage", true);
					data.putBoolean("clear", clear);
					data.putString("error", getResources().getString(
							R.string.net_error));
					msg.setData(data);
					msg.what = Config.ERRORMSG;
					handler.sendMessage(msg);
					return;
				} catch (NullPointerException e) {
				} catch (Exception e) {
				}
				// Element 0 is a header holding the total count and songs begin at index 1, so an
				// array of length 1 or less holds no songs and is reported as not found; null also
				// covers the exceptions caught above.
				if (resultsInfos == null || resultsInfos.length <= 1) {
					Message msg = Message.obtain();
					Bundle data = new Bundle();
					data.putBoolean("initpage", true);
					data.putBoolean("clear", clear);
					data.putString("error", getResources().getString(
							R.string.not_findinfo));
					msg.setData(data);
					msg.what = Config.ERRORMSG;
					handler.sendMessage(msg);
					return;
				}
				List<MusicInfo> fetched = new ArrayList<MusicInfo>();
				// The fetched list travels as msg.obj and is filled before sendMessage, so the
				// handler sees it complete.
				Message msg = handler.obtainMessage(Config.UPDATEPAGE, clear ? 1 : 0, 0, fetched);
				msg.getData().putString("num", resultsInfos[0].getNum());
				for (int i = 1; i < resultsInfos.length; i++) {
					String key = resultsInfos[i].getName();
					// Songs already on the device are matched by name in the controller's map and
					// get their local file path.
					if (controler.locallistHashMap.containsKey(key)) {
						resultsInfos[i].setPath(controler.locallistHashMap
								.get(key));
					}
					fetched.add(resultsInfos[i]);
				}
				handler.sendMessage(msg);

			}
		}.start();
	}

	/**
	 * Hides the list behind the waiting view and blanks the title; showlistview, called at the end
	 * of updatePage, undoes this.
	 */
	public void showWaitingDialog() {
		findViewById(R.id.songs_result_list).setVisibility(View.GONE);
		findViewById(R.id.waiting).setVisibility(View.VISIBLE);
		tittleText.setText("");
	}

	private void showlistview() {
		findViewById(R.id.songs_result_list).setVisibility(View.VISIBLE);
		findViewById(R.id.waiting).setVisibility(View.GONE);
	}

	public void updatePage() {
		// The listeners are set only once, on the first call.
		if (resultsListView == null) {
			resultsListView = (ListView) findViewById(R.id.songs_result_list);
			resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A tap replaces the controller's playing list with a copy of every loaded
					// result, moves the gallery to screen 1 and starts play at the tapped row.
					List<MusicInfo> list = controler.playingList;
					if (resultsAdapterList.size() > 0) {
						list.clear();
						for (int i = 0; i < resultsAdapterList.size(); i++) {
							list.add(resultsAdapterList.get(i));
						}
						if (controler.gallery.getCurScreen() != 1) {
							controler.gallery.snapToScreen(1);
						}
						controler.initMusic(list, position,
								controler.playingBackAct.playSeekBar, Config.SONGSRESULTLIST);
						controler.startMusic();
					}
				}

			});
			resultsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Fires when the last row, which is the footer, becomes visible, also in a
					// list short enough to fit on one screen; visibleItemCount != 0 skips the
					// call made before any row is laid out.
					if ((firstVisibleItem + visibleItemCount == totalItemCount)
							&& visibleItemCount != 0) {
						try {
							Log.e("page1", firstVisibleItem + "  " + firstVisibleItem + "   "
									+ totalItemCount);
							Log.e("page1", "ListPageIndex=" + ListPageIndex);
							Log.e("page1", "" + isLoadingNextPage);
							// after a failed page nothing loads until the list is scrolled up
							if (!isLoadingNextPage && !isNextPageFailed) {
								// Example: with a count of "45" and ListPageIndex 2, 45 > 40 so
								// page 3 is requested; on page 3, 45 > 60 is false and the footer
								// is removed. A null or non-numeric count throws here and lands in
								// the catch below.
								int songsnum = Integer.valueOf(tittleNum);
								if (songsnum > 20 * ListPageIndex) {
									isLoadingNextPage = true;
									ListPageIndex++;
									// params is the same array that initPage stored, so the page
									// number is changed in place for the next fetch.
									params[2] = "" + ListPageIndex;
									initPage(params, false);
								} else {
									if (footerView != null) {
										if (resultsListView
												.getFooterViewsCount() != 0) {
											// Removed once this layout pass is over, so that
											// the list lays out again and takes the first tap.
											resultsListView.post(new Runnable() {
												public void run() {
													resultsListView.removeFooterView(footerView);
												}
											});
										}
									}
									isLoadingNextPage = false;
								}
							}
						} catch (Exception e) {
							// Clearing the flag lets a later scroll try again.
							isLoadingNextPage = false;
						}
					} else if (isNextPageFailed) {
						// scrolled up from a next page that failed: the next scroll to the end
						// asks for it again
						isNextPageFailed = false;
						ListPageIndex--;
					}
				}
			});
		}
		// The footer is inflated once and reused; it is added again whenever it was removed, so
		// new data shows it again.
		if (footerView == null) {
			footerView = View.inflate(this, R.layout.waiting_dialog, null);
		}
		if (resultsListView.getFooterViewsCount() == 0) {
			footerView.setBackgroundColor(Color.TRANSPARENT);
			resultsListView.addFooterView(footerView);
		}
		// With a known count the title reads, for example, "Name(45)"; otherwise only the name.
		if (tittleNum == null || tittleNum.equals("")) {
			tittleText.setText(tittleName);
		} else {
			tittleText.setText(tittleName + "(" + tittleNum + ")");
		}
		// The adapter wraps resultsAdapterList itself, so later pages, which change that list in
		// place, only need a notify.
		if (resultsListAdapter == null) {
			resultsListAdapter = new SongsListAdapter(this, resultsAdapterList);
			resultsListView.setAdapter(resultsListAdapter);
		} else {
			resultsListAdapter.notifyDataSetChanged();
		}
		showlistview();
	}
}
