/*
 * One receiver, created on first use with the application context, maps package names to wall
 * items. startTracker adds an entry and registers for package-added broadcasts on the first call
 * only; onReceive takes out the entry of the installed package and records an activation with the
 * item's points unless one exists.
 */
package com.calvoria.esou.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calvoria.esou.activate.ActivateDatabase;
import com.calvoria.esou.wall.WallItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the activation of the offered apps that get installed.
 */
public class AppInstallReceiver extends BroadcastReceiver {

	private static AppInstallReceiver instance;

	private Context context;

	private Map<String, WallItem> trackedItems = new HashMap<String, WallItem>();

	private boolean registered = false;

	private AppInstallReceiver(Context context) {
		this.context = context.getApplicationContext();
	}

	public synchronized static AppInstallReceiver getInstance(Context context) {
		if (instance == null) {
			instance = new AppInstallReceiver(context);
		}

		return instance;
	}

	/**
	 * Waits for the package to be installed.
	 */
	public synchronized void startTracker(String packageName, WallItem item) {
		// A second item for the same package replaces the first.
		trackedItems.put(packageName, item);
		if (!registered) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			// Package broadcasts carry a package: URI, so without this scheme the filter would
			// match nothing.
			filter.addDataScheme("package");
			context.registerReceiver(this, filter);
			registered = true;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getData().getSchemeSpecificPart();
		WallItem item;
		synchronized (this) {
			// Removal under the lock lets each tracked item be credited at most once; installs
			// that were never tracked find null and are ignored.
			item = trackedItems.remove(packageName);
		}

		if (item != null && !ActivateDatabase.isActivated(context, packageName)) {
			ActivateDatabase.addActivate(context, packageName, item.getPoints());
		}
	}
}
