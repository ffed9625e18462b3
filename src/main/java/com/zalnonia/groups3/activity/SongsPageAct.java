/*
 * Lists songs fetched page by page from SingleSongsApp inside a parent ActController activity, and
 * lets the user play them or start a search. onResume starts the first load when the list is
 * empty. initPage fetches on a worker thread and posts UPDATEPAGE or ERRORMSG to the handler,
 * which updates songsAdapterList and calls updatePage to refresh the list, the title count and the
 * loading footer. The scroll listener set in updatePage requests the next 30-song page when the
 * end is reached, guarded by isLoadingNextPage and isNextPageFailed. Tapping a row hands the whole
 * list to the controller for playback.
 */
package com.zalnonia.groups3.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class SongsPageAct extends Activity implements View.OnClickListener {

    /**
     * Created in createlayout on the UI thread, so its messages are handled there; the worker
     * thread in initPage posts every result through it.
     */
    private Handler handler;

    private EditText searchediText;

    private TextView tittleGuide, tittleText;

    private ListView songsListView;
    private SongsListAdapter songsListAdapter;
    private List<MusicInfo> songsAdapterList; // 导入适配器的数据源
    /**
     * Parent activity cast to ActController; page switches, key handling, the local-song map and
     * playback all go through it.
     */
    private ActController controler;
    /**
     * Loading row kept at the list bottom while more pages may follow; inflated once and re-added
     * by updatePage whenever it is missing.
     */
    private View footerView;

    /**
     * tittleNum is the total song count as text, taken from the first element of each result.
     * params is the request built in onResume, whose second entry the scroll listener rewrites
     * with the page number.
     */
    private String tittleNum = "", params[];
    private boolean isLoadingNextPage = false, isNextPageFailed = false;
    /**
     * 1-based number of the last page requested; pages hold 30 songs, as the check songsnum >
     * ListPageIndex * 30 assumes.
     */
    private int ListPageIndex = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.songs_page);
        controler = (ActController) getParent();
        createlayout();

    }


    @Override
    protected void onResume() {
        // Loads only when nothing is shown yet, so returning to this page keeps the pages already
        // fetched; the first request is "single" for page ListPageIndex with clear set.
        if (songsAdapterList == null || songsAdapterList.size() <= 0) {

            showWaitingDialog();
            params = new String[2];
            params[0] = "single";
            params[1] = ListPageIndex + "";
            initPage(params, true);
        }
        super.onResume();
    }

    /**
     * 捕获按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("a", "SongsPageAct-onKeyDown");
        // Back always switches to the album page and reports the key as handled; any other key
        // goes to the controller, whose answer is returned.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                controler.switchPageTo(AlbumPageAct.class, "album", null);
                break;
            default:
                handled = controler.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("a", "SongsPageAct-onTouchEvent");
        return super.onTouchEvent(event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tittle_home:
                controler.switchPageTo(AlbumPageAct.class, "album", null);
                break;
            case R.id.search_btn:
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when the input method is active and a focused window
                // exists to take the token from.
                boolean isOpen = imm.isActive();
                if (isOpen) {
                    // 隐藏软键盘
                    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Switches to the result page, then has that activity show its waiting view and
                // load a "search" request for the trimmed text, page "1", replacing earlier
                // results.
                controler.switchPageTo(SongsResultAct.class, "songsresult", null);
                String params[] = {"search", searchediText.getText().toString().trim(), "1"};
                controler.getSongsResultAct().showWaitingDialog();
                controler.getSongsResultAct().initPage(params, true);
                break;

            default:
                break;
        }
    }

    public void showWaitingDialog() {
        // Hides the list behind the waiting view; showlistview reverses this at the end of
        // updatePage.
        findViewById(R.id.songs_list).setVisibility(View.GONE);
        findViewById(R.id.waiting).setVisibility(View.VISIBLE);
    }

    private void showlistview() {
        findViewById(R.id.songs_list).setVisibility(View.VISIBLE);
        findViewById(R.id.waiting).setVisibility(View.GONE);
    }

    private void createlayout() {

        handler = new Handler() { // handle a message from a background thread.

            @Override
            public void handleMessage(Message msg) {
                // UPDATEPAGE brings a loaded page, added to songsAdapterList here on the UI
                // thread. ERRORMSG carries an error text. Both reset the paging lock so a later
                // scroll can try again.
                switch (msg.what) {
                    case Config.UPDATEPAGE:
                        // arg1 is 1 when initPage ran with clear true, so a fresh load replaces
                        // the rows while a next page is appended.
                        if (msg.arg1 == 1)
                            songsAdapterList.clear();
                        tittleNum = msg.getData().getString("num");
                        songsAdapterList.addAll((List<MusicInfo>) msg.obj);
                        isLoadingNextPage = false;
                        updatePage();
                        break;
                    case Config.ERRORMSG:
                        Bundle data = msg.getData();
                        // Both error messages built in initPage set initpage and leave clear
                        // unset, so this path refreshes the list as it is and keeps the rows
                        // already loaded.
                        if (data.getBoolean("initpage")) {
                            if (data.getBoolean("clear"))
                                songsAdapterList.clear();
                            updatePage();
                        }
                        // Runs after updatePage, which re-adds a missing footer, so the loading
                        // row is gone once an error is shown.
                        if (footerView != null && songsListView.getFooterViewsCount() != 0) {
                            songsListView.removeFooterView(footerView);
                        }
                        isLoadingNextPage = false;
                        Util.showMsg(SongsPageAct.this, data.getString("error"));
                        break;
                    default:
                        break;
                }

            }
        };

        ((ImageView) findViewById(R.id.tittle_home)).setOnClickListener(this);

        searchediText = (EditText) findViewById(R.id.search_ed);
        searchediText.setOnClickListener(this);
        Button searchbtn = (Button) findViewById(R.id.search_btn);
        searchbtn.setOnClickListener(this);


        tittleGuide = (TextView) findViewById(R.id.tittle_second);
        tittleGuide.setVisibility(View.GONE);
        tittleText = (TextView) findViewById(R.id.tittle_text);

    }


    /**
     * 开启一个新的线程，从服务器获取数据之后，通过handler传递给主ui 线程
     */
    public void initPage(final String[] params, final boolean clear) {
        // 获取数据
        if (songsAdapterList == null) {
            songsAdapterList = new ArrayList<MusicInfo>();
        }
        // 开启线程访问网络获取数据
        new Thread() {//use handler
            @Override
            public void run() {
                MusicInfo info[] = null;
                try {
                    SingleSongsApp api = new SingleSongsApp();
                    // The first element of getInfos is cast to MusicInfo[]; a null result or any
                    // exception other than IOException leaves info null and ends in the not-found
                    // message.
                    info = (MusicInfo[]) api.getInfos(params).get(0);

                } catch (IOException e) {
                    // a next page lost to the network is asked for again after the next scroll
                    if (!clear)
                        isNextPageFailed = true;
                    // Network failures report net_error and return before reaching the not-found
                    // path.
                    Message msg = Message.obtain();
                    Bundle data = new Bundle();
                    data.putBoolean("initpage", true);
                    data.putString("error", getResources().getString(R.string.net_error));
                    msg.setData(data);
                    msg.what = Config.ERRORMSG;
                    handler.sendMessage(msg);
                    return;
                } catch (NullPointerException e) {
                    info = null;
                } catch (Exception e) {
                    info = null;
                }
                // Element 0 only carries the total count, so at least two elements are needed for
                // any song; a result holding only the count is reported as not found.
                if (info != null && info.length > 1) {
                    List<MusicInfo> fetched = new ArrayList<MusicInfo>();
                    // 注意：第一个数据为该歌曲总个数
                    Message msg = handler.obtainMessage(Config.UPDATEPAGE, clear ? 1 : 0, 0, fetched);
                    msg.getData().putString("num", info[0].getNum());
                    String key;
                    for (int i = 1; i < info.length; i++) {
                        // 现实本地音乐已缓存的音乐
                        key = info[i].getName();
                        // A song whose name is a key of controler.locallistHashMap gets the mapped
                        // value as its path, marking it as cached locally.
                        if (controler.locallistHashMap.containsKey(key)) {
                            info[i].setPath(controler.locallistHashMap.get(key));
                        }
                        fetched.add(info[i]);
                    }
                    handler.sendMessage(msg);
                    return;
                }

                // 求不到结果
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putBoolean("initpage", true);
                data.putString("error", getResources().getString(R.string.not_findinfo));
                msg.setData(data);
                msg.what = Config.ERRORMSG;
                handler.sendMessage(msg);
            }

        }.start();
    }

    public void updatePage() {
        // Listeners are set only on the first call, while songsListView is still null.
        if (songsListView == null) {

            songsListView = (ListView) findViewById(R.id.songs_list);
            songsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Replaces the controller's playing list with a copy of every loaded song,
                    // shows gallery screen 1, then plays from the tapped position with source
                    // SONGSLIST.
                    List<MusicInfo> list = controler.playingList;
                    if (songsAdapterList.size() > 0) {
                        list.clear();
                        for (int i = 0; i < songsAdapterList.size(); i++) {
                            list.add(songsAdapterList.get(i));
                        }
                        if (controler.gallery.getCurScreen() != 1) {
                            controler.gallery.snapToScreen(1);
                        }
                        controler.initMusic(list, position, controler.playingBackAct.playSeekBar, Config.SONGSLIST);
                        controler.startMusic();
                    }

                }
            });

            songsListView.setOnScrollListener(new AbsListView.OnScrollListener() {


                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // 滚动到底部时加载下一页
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        // A zero count occurs before the list has laid out any rows, and no page
                        // is requested then.
                        if (visibleItemCount != 0)
                            try {
                                Log.e("page1", firstVisibleItem + "  " + firstVisibleItem + "   " + totalItemCount);
                                Log.e("page1", "ListPageIndex=" + ListPageIndex);
                                Log.e("page1", isLoadingNextPage + "");
                                // isLoadingNextPage stops repeated onScroll calls from requesting
                                // the same page twice. It is cleared by the handler when the load
                                // finishes or fails. After a failed page nothing loads until the
                                // list is scrolled up.
                                if (!isLoadingNextPage && !isNextPageFailed) // 重复动作锁
                                {
                                    // For example, with tittleNum "75": at page 1, 75 > 30 loads
                                    // page 2; at page 2, 75 > 60 loads page 3; at page 3, 75 > 90
                                    // fails, so the footer is removed and no more requests follow.
                                    // An empty count gives 0 and takes the same path.
                                    int songsnum = 0;
                                    if (tittleNum != null && !tittleNum.equals(""))
                                        songsnum = Integer.valueOf(tittleNum);
                                    if (songsnum > ListPageIndex * 30) {
                                        isLoadingNextPage = true;
                                        ListPageIndex++;
                                        params[1] = ListPageIndex + "";
                                        initPage(params, false);
                                    } else {
                                        // Removed once this layout pass is over, so that the
                                        // list lays out again and takes the first tap.
                                        if (footerView != null && songsListView.getFooterViewsCount() != 0)
                                            songsListView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    songsListView.removeFooterView(footerView);
                                                }
                                            });
                                        isLoadingNextPage = false;
                                    }
                                }
                            } catch (Exception e) {
                                isLoadingNextPage = false;
                            }
                    } else if (isNextPageFailed) {
                        // scrolled up from a next page that failed: the next scroll to the end
                        // asks for it again
                        isNextPageFailed = false;
                        // Undoes the increment for the failed page, so the next scroll to the end
                        // raises ListPageIndex back and asks for the same page number.
                        ListPageIndex--;
                    }
                }
            });
        }

        if (footerView == null) {
            footerView = View.inflate(SongsPageAct.this, R.layout.waiting_dialog, null);
        }

        // On the first call the footer is added before setAdapter below, the order older ListView
        // versions require.
        if (songsListView.getFooterViewsCount() == 0) {
            footerView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            songsListView.addFooterView(footerView);
        }

        // Shows the count in brackets when known, e.g. the songs string followed by "(75)".
        if (tittleNum != null && !tittleNum.equals(""))
            tittleText.setText(getResources().getString(R.string.songs) + "(" + tittleNum + ")");
        else
            tittleText.setText(getResources().getString(R.string.songs));


        // The adapter wraps songsAdapterList itself, so later changes to that list only need
        // notifyDataSetChanged.
        if (songsListAdapter == null) {
            songsListAdapter = new SongsListAdapter(SongsPageAct.this, songsAdapterList);
            songsListView.setAdapter(songsListAdapter);
        } else {
            songsListAdapter.notifyDataSetChanged();
        }
        showlistview();

    }

}
