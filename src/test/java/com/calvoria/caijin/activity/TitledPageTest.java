/*
 * Tests the plain titled page and what its bridge starts: jumps to other titled pages, the link
 * rule shared by all web screens, the esou and network offer walls that finish their activity when
 * closed, the refusal of unknown walls, and the shake trigger's threshold.
 */
package com.calvoria.caijin.activity;

import static com.calvoria.caijin.activity.HomeTest.SERVER;
import static com.calvoria.caijin.activity.HomeTest.contact;
import static com.calvoria.caijin.activity.HomeTest.loadedUrl;
import static com.calvoria.caijin.activity.HomeTest.open;
import static com.calvoria.caijin.activity.HomeTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;

import com.calvoria.caijin.AppTestCase;
import com.calvoria.caijin.R;
import com.calvoria.caijin.pointwall.ESou;
import com.calvoria.caijin.pointwall.YouMi;
import com.calvoria.esou.OfferWallDialog;
import com.calvoria.esou.OfferWallWebView;
import com.calvoria.esou.util.CloseImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class TitledPageTest extends AppTestCase {

	private Activity page() {
		// The url extra is loaded as given, without a signature, which lets the test compare it
		// exactly.
		Intent intent = new Intent(context, WebWithTitleActivity.class)
				.putExtra("title", "任务").putExtra("url", SERVER + "?do=jfqList");
		return Robolectric.buildActivity(WebWithTitleActivity.class, intent).setup().get();
	}

	@Test
	public void showsItsTitleAndPageAndJumpsToAnother() throws Exception {
		Activity page = page();
		assertEquals("任务", title(page));
		assertEquals(SERVER + "?do=jfqList", loadedUrl(page));

		call(contact(page), "showMsg", "已领取");
		// Here showMsg gives a toast rather than a dialog.
		assertEquals("已领取", ShadowToast.getTextOfLatestToast());

		call(contact(page), "jump", "详情", SERVER + "?do=detail");
		Activity next = open(shadowOf(page).getNextStartedActivity());
		assertEquals("详情", title(next));
		assertEquals(SERVER + "?do=detail", loadedUrl(next));
	}

	@Test
	public void linksToOtherSitesOpenInTheBrowserAndTheAppsOwnStayInThePage() {
		Activity[] pages = { page(), Robolectric.buildActivity(NewHome.class).setup().get(),
				Robolectric.buildActivity(NewExChange.class).setup().get(),
				Robolectric.buildActivity(PromActivity.class).setup().get() };
		for (Activity activity : pages) {
			WebView webView = activity.findViewById(R.id.webView);
			String shown = loadedUrl(activity);
			// True means the WebView must not load the link itself; the shown page stays and the
			// browser gets a VIEW intent instead.
			assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://other.example/app.php"));
			assertEquals(shown, loadedUrl(activity));
			Intent browser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(Uri.parse("http://other.example/app.php"), browser.getData());

			// A link to the server's own host is loaded in the same WebView.
			shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, SERVER + "?do=detail");
			assertEquals(SERVER + "?do=detail", loadedUrl(activity));
		}
	}

	@Test
	public void esouWallShowsTheOfferWallOfThisUserAndClosingItFinishes() throws Exception {
		Activity page = page();
		call(contact(page), "showWall", "esou");
		Activity wallActivity = open(shadowOf(page).getNextStartedActivity());
		assertTrue(wallActivity instanceof ESou);

		Dialog wall = ShadowDialog.getLatestDialog();
		assertTrue(wall instanceof OfferWallDialog);
		assertTrue(wall.isShowing());
		// The wall's page is found by type in its decor view, since the dialog builds its views
		// itself.
		OfferWallWebView wallPage = find(wall.getWindow().getDecorView(), OfferWallWebView.class);
		assertEquals("http://wall.esou.example/offerwall.php?uid=" + DEVICE_ID, shadowOf(wallPage).getLastLoadedUrl());

		find(wall.getWindow().getDecorView(), CloseImageView.class).performClick();
		// Dialogs deliver their dismiss listener through a message, so the looper must run before
		// finish() is called.
		ShadowLooper.idleMainLooper();
		assertTrue(wallActivity.isFinishing());
	}

	@Test
	public void networkWallOpensAndClosingItFinishes() throws Exception {
		Activity page = page();
		call(contact(page), "showWall", "youmi");
		Activity wallActivity = open(shadowOf(page).getNextStartedActivity());
		assertTrue(wallActivity instanceof YouMi);

		Dialog wall = ShadowDialog.getLatestDialog();
		assertTrue(wall.isShowing());
		// The first Button found depth-first is taken as the wall's close control.
		find(wall.getWindow().getDecorView(), Button.class).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(wallActivity.isFinishing());
	}

	@Test
	public void unknownWallIsNotOpen() throws Exception {
		Activity page = page();
		call(contact(page), "showWall", "other");
		// An unknown wall name only shows a toast and starts nothing.
		assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void shakeStartsTheDrawAndASmallMovementDoesNot() {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		// The accelerometer must be added before the activity resumes, or getDefaultSensor would
		// find none to register with.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowSensors.addSensor(accelerometer);
		Intent intent = new Intent(context, YaoYiYaoActivity.class).putExtra("free", "1");
		Activity shake = Robolectric.buildActivity(YaoYiYaoActivity.class, intent).setup().get();
		WebView webView = shake.findViewById(R.id.webView);
		String page = shadowOf(webView).getLastLoadedUrl();
		// Moves the controlled clock two seconds on, so now minus the initial lastShakeTime of
		// zero exceeds the 1000 ms spacing.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		// Magnitude about 10.22, only 0.41 above gravity and below the threshold of 8, so the page
		// is unchanged.
		shadowSensors.sendSensorEventToListeners(acceleration(accelerometer, 0.5f, 0.3f, 10.2f));
		assertEquals(page, shadowOf(webView).getLastLoadedUrl());

		// Magnitude about 21.57, 11.76 above gravity, which loads the yaoyiyao() call.
		shadowSensors.sendSensorEventToListeners(acceleration(accelerometer, 15f, 12f, 9.8f));
		assertEquals("javascript:yaoyiyao()", shadowOf(webView).getLastLoadedUrl());
	}

	private static SensorEvent acceleration(Sensor sensor, float x, float y, float z) {
		// Builds an event whose values array holds x, y and z in the order onSensorChanged reads
		// them.
		return SensorEventBuilder.newBuilder(sensor, new float[] { x, y, z }).build();
	}
}
