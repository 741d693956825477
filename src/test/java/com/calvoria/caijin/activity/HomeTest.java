/*
 * Drives the home and exchange screens through their page bridge, registered as contact, and
 * checks which signed pages, notices and screens result. Robolectric only records started
 * activities, so open builds the activity an intent names. The last test swaps MobclickAgent for a
 * shadow that records each resume and pause.
 */
package com.calvoria.caijin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvoria.caijin.AppTestCase;
import com.calvoria.caijin.R;
import com.calvoria.caijin.core.Core;
import com.calvoria.caijin.core.DzDialog;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class HomeTest extends AppTestCase {

	/**
	 * Must equal Core's server address, both for the signed prefixes and for the host check on
	 * links.
	 */
	static final String SERVER = "http://www.promo-site.example/app.php";

	static Object contact(Activity activity) {
		WebView webView = activity.findViewById(R.id.webView);
		return shadowOf(webView).getJavascriptInterface("contact");
	}

	static String loadedUrl(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** Starts the activity that an intent names, as the system would. */
	static Activity open(Intent intent) throws Exception {
		// setup() runs create, start and resume, so the page is already loaded when this returns.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.page_title)).getText().toString();
	}

	@Test
	public void homeAndExchangeLoadTheirSignedPagesAndToastWhenOneFails() {
		Activity home = Robolectric.buildActivity(NewHome.class).setup().get();
		Activity exchange = Robolectric.buildActivity(NewExChange.class).setup().get();
		assertSigned("index", SERVER + "?do=index", loadedUrl(home));
		assertSigned("exchangeIndex", SERVER + "?do=exchangeIndex", loadedUrl(exchange));

		for (Activity activity : new Activity[] { home, exchange }) {
			WebView webView = activity.findViewById(R.id.webView);
			// Reports a load failure for the server address; each screen must answer with the same
			// toast.
			shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", SERVER);
			assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
			// Clearing makes the second screen's check its own; otherwise the first screen's toast
			// would still be the latest.
			ShadowToast.reset();
		}
	}

	@Test
	public void signatureIsMd5OfActionUserAndTime() {
		// Taken before the call, so the URL's time may only equal it or be one second later if a
		// second boundary passes.
		long before = System.currentTimeMillis() / 1000;
		String url = Core.getRequestSignUrl(context, "prom", SERVER + "?do=prom");
		// Pulls the seconds out of the URL, so the exact string can then be rebuilt and compared.
		String time = url.replaceAll(".*&time=(\\d+)&.*", "$1");

		assertEquals(SERVER + "?do=prom&username=" + DEVICE_ID + "&time=" + time + "&sign="
				+ md5("prom" + DEVICE_ID + time), url);
		assertTrue(Long.parseLong(time) - before <= 1);
	}

	@Test
	public void duihuanOpensTheSignedExchangeList() throws Exception {
		NewHome home = Robolectric.buildActivity(NewHome.class).setup().get();
		// The argument becomes the type parameter of the exchange list address.
		call(contact(home), "duihuan", "alipay");

		Activity list = open(shadowOf(home).getNextStartedActivity());
		assertTrue(list instanceof DuiHuanListActivity);
		assertEquals("兑换", title(list));
		assertSigned("exchangeList", SERVER + "?do=exchangeList&type=alipay", loadedUrl(list));
	}

	@Test
	public void messionOpensRecommendedTasksAndPromotion() throws Exception {
		NewHome home = Robolectric.buildActivity(NewHome.class).setup().get();
		// gdrw opens the plain titled page with the task list, while for tgrw only the intent is
		// checked, since the promotion screen has its own test.
		call(contact(home), "mession", "gdrw");
		Activity tasks = open(shadowOf(home).getNextStartedActivity());
		assertEquals(WebWithTitleActivity.class, tasks.getClass());
		assertEquals("推荐任务", title(tasks));
		assertSigned("jfqList", SERVER + "?do=jfqList", loadedUrl(tasks));

		call(contact(home), "mession", "tgrw");
		assertEquals(PromActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void messionOpensTheSignAndShakePages() throws Exception {
		NewHome home = Robolectric.buildActivity(NewHome.class).setup().get();
		call(contact(home), "mession", "mrqd");
		Activity sign = open(shadowOf(home).getNextStartedActivity());
		assertTrue(sign instanceof SignActivity);
		assertEquals("每日签到", title(sign));
		assertSigned("sign", SERVER + "?do=sign", loadedUrl(sign));

		call(contact(home), "mession", "mryy");
		Activity shake = open(shadowOf(home).getNextStartedActivity());
		assertTrue(shake instanceof YaoYiYaoActivity);
		assertEquals("摇一摇", title(shake));
		// Home opens the shake page with free set to 1, so the signed address carries free=1.
		assertSigned("yaoyiyao", SERVER + "?do=yaoyiyao&free=1", loadedUrl(shake));
	}

	@Test
	public void showMessageShowsANotice() throws Exception {
		NewHome home = Robolectric.buildActivity(NewHome.class).setup().get();
		// showMessage uses a standard AlertDialog with a fixed title and the given text.
		call(contact(home), "showMessage", "明天维护");

		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals("公告提示", shadowOf(notice).getTitle().toString());
		assertEquals("明天维护", shadowOf(notice).getMessage().toString());
	}

	@Test
	public void jumpNoticeCancelsOrOpensTheSignedPage() throws Exception {
		for (Class<? extends Activity> screen : List.of(NewHome.class, NewExChange.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			// The last argument serves both as the do= value and as the signing action of the page
			// opened on confirm.
			call(contact(activity), "showJumpNotice", "活动", "新活动上线", "", "activity");
			Dialog notice = ShadowDialog.getLatestDialog();
			assertTrue(notice instanceof DzDialog);
			assertEquals("公告通知", ((TextView) notice.findViewById(R.id.dialog_title)).getText().toString());
			assertEquals("新活动上线", ((TextView) notice.findViewById(R.id.dialog_message)).getText().toString());
			assertEquals("取消", ((TextView) notice.findViewById(R.id.dialog_negative)).getText().toString());

			// Cancelling must close the notice and start nothing.
			notice.findViewById(R.id.dialog_negative).performClick();
			assertFalse(notice.isShowing());
			assertNull(shadowOf(activity).getNextStartedActivity());

			call(contact(activity), "showJumpNotice", "活动", "新活动上线", "", "activity");
			notice = ShadowDialog.getLatestDialog();
			// A fresh notice is needed because the first one is already closed.
			notice.findViewById(R.id.dialog_positive).performClick();
			assertFalse(notice.isShowing());
			Activity page = open(shadowOf(activity).getNextStartedActivity());
			assertEquals(WebWithTitleActivity.class, page.getClass());
			assertEquals("活动", title(page));
			assertSigned("activity", SERVER + "?do=activity", loadedUrl(page));
		}
	}

	@Implements(MobclickAgent.class)
	public static class ShadowMobclickAgent {
		/**
		 * Shared with the test through a static field; each entry names the call and the screen's
		 * simple name.
		 */
		static final List<String> reports = new ArrayList<String>();

		@Implementation
		protected static void onResume(Context context) {
			reports.add("resume " + context.getClass().getSimpleName());
		}

		@Implementation
		protected static void onPause(Context context) {
			reports.add("pause " + context.getClass().getSimpleName());
		}
	}

	@Test
	@Config(shadows = ShadowMobclickAgent.class)
	public void everyScreenReportsResumeAndPause() {
		// Cleared first because the static list outlives single tests.
		ShadowMobclickAgent.reports.clear();
		// The titled page needs title and url extras to build.
		Intent page = new Intent().putExtra("title", "t").putExtra("url", SERVER);
		Robolectric.buildActivity(NewHome.class).setup().pause();
		Robolectric.buildActivity(NewExChange.class).setup().pause();
		Robolectric.buildActivity(WebWithTitleActivity.class, page).setup().pause();
		Robolectric.buildActivity(PromActivity.class).setup().pause();
		Robolectric.buildActivity(com.calvoria.caijin.pointwall.YouMi.class).setup().pause();
		// Runs anything still queued on the main thread before the order is checked.
		ShadowLooper.idleMainLooper();

		// Exact order: each screen must report exactly one resume followed by one pause.
		assertEquals(List.of("resume NewHome", "pause NewHome", "resume NewExChange", "pause NewExChange",
				"resume WebWithTitleActivity", "pause WebWithTitleActivity", "resume PromActivity",
				"pause PromActivity", "resume YouMi", "pause YouMi"), ShadowMobclickAgent.reports);
	}
}
