/*
 * List-playback screen hosted inside ActController: Back asks the controller to show its main
 * page, and key and touch events are logged.
 */
package com.zalnonia.groups3.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalnonia.groups11.R;

/**
 * @Description:列表播放界面
 */
public class PlaySongsListAct extends Activity{
	
	private ActController controler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.play_songslist_page);
		
		// getParent is the embedding activity, so this screen expects to be hosted by
		// ActController.
		controler = (ActController) this.getParent();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("a", "PlaySongsListAct-onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			controler.ShowMainpage();
			break;
		}
		
		// Back still reaches the default handling after the controller has switched pages.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e("a", "PlaySongsListAct-onTouchEvent");
		return super.onTouchEvent(event);
	}

	

}
