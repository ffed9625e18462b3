/*
 * Application subclass whose onCreate adds nothing beyond the default startup.
 */
package com.zalnonia.groups3.activity;

import android.app.Application;

public class AppWelcome extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
