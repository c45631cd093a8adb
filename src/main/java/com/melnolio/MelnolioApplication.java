/*
 * Makes LocationTracker ready with the application instance when the process starts, before any
 * activity or service runs.
 */
package com.melnolio;

import android.app.Application;

import com.melnolio.gps.LocationTracker;

/**
 * The application class: makes LocationTracker ready before any screen asks for it.
 */
public class MelnolioApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		LocationTracker.init(this);
	}
}
