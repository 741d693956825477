/*
 * Stand-in for QQ's open SDK (com.tencent.tauth), which is not served here; sign-in and share services are not
 * rebuilt. Only what PromActivity calls: a share to QZone completes at once with the params it was given.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * In QQ's SDK the listener hears back only after its share screen ends.
	 */
	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		listener.onComplete(params);
	}
}
