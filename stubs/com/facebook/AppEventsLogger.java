/*
 * Stand-in for the Facebook SDK's AppEventsLogger, an ad-measurement service: the served SDK needs an
 * application id that only Facebook issues and reports to Facebook's servers, so this does nothing.
 */
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	public static void activateApp(Context context) {
	}

	public static void deactivateApp(Context context) {
	}
}
