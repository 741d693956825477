/*
 * Holds the offer wall's page address and a user agent string that setUserAgent replaces.
 */
package com.calvoria.esou;

public class AdServerSettings {

	/** the offer wall's page */
	public static final String OFFER_WALL_URL = "http://wall.esou.example/offerwall.php";

	private static String userAgent;

	public static void setUserAgent(String userAgent) {
		AdServerSettings.userAgent = userAgent;
	}
}
