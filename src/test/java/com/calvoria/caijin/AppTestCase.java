/*
 * Base for the app's Robolectric tests: before each test it stores a fixed ANDROID_ID, which the
 * app takes as the account, and clears the singleton fields by reflection. Helpers call bridge
 * methods by name, check signed URLs against an MD5 computed apart from the app, and search view
 * trees by type.
 */
package com.calvoria.caijin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gives each test a device id and fresh singletons (Robolectric keeps static fields between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static final String DEVICE_ID = "9774d56d682e549c";

	protected Context context;

	@Before
	public void setUpDevice() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Every signature and uid the tests expect is built from this id.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		setStatic("com.calvoria.esou.download.DownloadManager", "instance", null);
		setStatic("com.calvoria.esou.download.DownloadManager", "downloadDir", "");
		setStatic("com.calvoria.esou.activate.ActivateDatabase", "instance", null);
		setStatic("com.calvoria.esou.install.AppInstallReceiver", "instance", null);
	}

	/**
	 * Writes a private static field; null works as the target because the field is static.
	 */
	private static void setStatic(String className, String name, Object value) throws Exception {
		Field field = Class.forName(className).getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Calls a method of a page's bridge object, as the page's script would. */
	protected static void call(Object bridge, String name, Object... args) throws Exception {
		// Takes the first declared method with this name and argument count; invoke unboxes
		// arguments such as Integer, and exceptions thrown by the method arrive wrapped in
		// InvocationTargetException.
		for (Method method : bridge.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				method.invoke(bridge, args);
				return;
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Asserts that url is address signed for action: &username=ID&time=T&sign=MD5(action + ID + T). */
	protected static void assertSigned(String action, String address, String url) {
		// The prefix is quoted so '?' and '.' in the address match literally, and matches() needs
		// the whole url, so nothing may follow the signature.
		Matcher m = Pattern.compile(Pattern.quote(address + "&username=" + DEVICE_ID) + "&time=(\\d+)&sign=(\\w+)").matcher(url);
		assertTrue(url, m.matches());
		assertEquals(md5(action + DEVICE_ID + m.group(1)), m.group(2));
	}

	protected static String md5(String text) {
		try {
			// Computed separately from NameEncryptor, so a change there cannot make both sides
			// agree on a wrong value.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected static <T extends View> T find(View view, Class<T> type) {
		// Depth-first: the root itself counts, and the first match in child order wins.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
