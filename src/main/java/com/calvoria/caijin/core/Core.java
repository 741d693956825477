package com.calvoria.caijin.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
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

	public static String getClientVserion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	public static void simpleNotice(Context context, String title,
			String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
