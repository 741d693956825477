/*
 * Keeps the application context rather than the one given, so no activity is held.
 */
package com.calvoria.esou.util;

import android.content.Context;

/**
 * Keeps the application context.
 */
public class AppContextHolder {

	private static Context context;

	public static void setContext(Context context) {
		AppContextHolder.context = context.getApplicationContext();
	}
}
