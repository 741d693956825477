/*
 * Static helpers shared by the screens: the server address, the device-based account, signed
 * request URLs, the app's version name, the rule that sends other sites to the browser, and a
 * plain notice dialog.
 */
package com.calvoria.caijin.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.provider.Settings;

import com.calvoria.esou.util.NameEncryptor;

public class Core {

	private static final String PC_SERVICE_ADRESS = "http://www.promo-site.example/app.php";

	public static String getPcServiceAdress() {
		return PC_SERVICE_ADRESS;
	}

	/**
	 * Appends the user, the time and the signature (MD5 of action + user + time) to the url.
	 */
	public static String getRequestSignUrl(Context context, String action,
			String url) {
		// The url must already hold a query, since the parameters are joined with '&'; time is in
		// whole seconds, so the sign is MD5(action + ANDROID_ID + seconds) with the same values as
		// the url carries.
		String username = getusername(context);
		long time = System.currentTimeMillis() / 1000;
		return url + "&username=" + username + "&time=" + time + "&sign="
				+ NameEncryptor.encrypt(action, username + time);
	}

	/**
	 * The account is the device: its ANDROID_ID.
	 */
	public static String getusername(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String getClientVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// An empty version name stands for a package the manager cannot find.
			return "";
		}
	}

	/**
	 * Opens a page of another site in the browser, so that only the app's own pages reach the page bridge.
	 *
	 * @return whether the url is of another site
	 */
	public static boolean openOtherSite(Context context, String url) {
		Uri uri = Uri.parse(url);
		// A url with no host yields a null host here, which never equals the server's, so it goes
		// to the browser too.
		if (Uri.parse(PC_SERVICE_ADRESS).getHost().equals(uri.getHost())) {
			return false;
		}
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		return true;
	}

	public static void simpleNotice(Context context, String title,
			String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
