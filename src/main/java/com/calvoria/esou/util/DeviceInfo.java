/*
 * Returns the screen's density scale; at 2.0 one dp is two pixels.
 */
package com.calvoria.esou.util;

import android.content.Context;

public class DeviceInfo {

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
