/*
 * Starts the activity the manifest marks as the launcher, with a fixed device id, through the full
 * create, start and resume cycle, then prints that activity's class and the last URL its webView
 * loaded; it asserts nothing.
 */
package com.calvoria.caijin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: launches what the launcher would, and prints the screen and the page it loaded.
 * Run with mvn -q test -Dtest=StartApp (surefire's default includes leave it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// a device's id, which the app takes for the account
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// Null when the manifest declares no launcher activity, in which case the next line fails.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Robolectric needs the class itself, so the component's class name is loaded and narrowed
		// to Activity.
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		WebView webView = activity.findViewById(R.id.webView);
		System.out.println(activity.getClass().getName());
		System.out.println(shadowOf(webView).getLastLoadedUrl());
	}
}
