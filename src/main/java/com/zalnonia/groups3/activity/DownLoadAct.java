/*
 * Shows the download list layout as a page inside the ActController host; it loads no data of its
 * own.
 */
package com.zalnonia.groups3.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalnonia.groups11.R;

/**
 * 下载页面
 *
 */
public class DownLoadAct extends Activity{
	private ActController controler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.downloadlist);
		controler = (ActController) getParent();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("a", "DownLoadAct-onKeyDown");
		switch(keyCode)   
		{   
		case KeyEvent.KEYCODE_BACK://表示按返回键时的操作   
			// Back returns the host to its main page.
			controler.ShowMainpage();
			break;
		default:
			break;
		} 
		// Every key is consumed here, so unlike the other pages no key is forwarded to the
		// controller.
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e("a", "DownLoadAct-onTouchEvent");
		
		return super.onTouchEvent(event);
	}


}
