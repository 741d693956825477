/*
 * Fixed data of one offer, set once in the constructor and only read through getters;
 * AppInstallReceiver reads the points when it credits an install.
 */
package com.calvoria.esou.wall;

import com.calvoria.esou.OfferWallWebView;

/**
 * One offer of the wall, and the wall page that shows it.
 */
public class WallItem {

	private int id;
	private String appName;
	private String packageName;
	private String url;
	private int points;
	/**
	 * The page that requested the offer, kept so code handed the item can reach it.
	 */
	private OfferWallWebView webView;

	public WallItem(int id, String appName, String packageName, String url,
			int points, OfferWallWebView webView) {
		this.id = id;
		this.appName = appName;
		this.packageName = packageName;
		this.url = url;
		this.points = points;
		this.webView = webView;
	}

	public int getId() {
		return id;
	}

	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getUrl() {
		return url;
	}

	public int getPoints() {
		return points;
	}

	public OfferWallWebView getWebView() {
		return webView;
	}
}
