/*
 * Application subclass whose startup only runs the platform's default onCreate.
 */
package com.evtator.titan;

import android.app.Application;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
