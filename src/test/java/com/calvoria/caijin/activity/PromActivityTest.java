/*
 * Checks the promotion screen: its title and versioned signed page, a notice dialog from showMsg,
 * the toast after sharing the site link, and the share chooser carrying this user's download link.
 * A fresh screen is built before each test.
 */
package com.calvoria.caijin.activity;

import static com.calvoria.caijin.activity.HomeTest.SERVER;
import static com.calvoria.caijin.activity.HomeTest.contact;
import static com.calvoria.caijin.activity.HomeTest.loadedUrl;
import static com.calvoria.caijin.activity.HomeTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.calvoria.caijin.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PromActivityTest extends AppTestCase {

	private PromActivity prom;

	@Before
	public void openPromotion() {
		prom = Robolectric.buildActivity(PromActivity.class).setup().get();
	}

	@Test
	public void loadsTheSignedPromotionPageOfThisVersion() {
		assertEquals("推广任务", title(prom));
		// Besides the signature, the address carries the version parameter 1.0.
		assertSigned("prom", SERVER + "?do=prom&version=1.0", loadedUrl(prom));
	}

	@Test
	public void showMsgShowsANotice() throws Exception {
		// Unlike the titled page, where showMsg makes a toast, here it opens a dialog.
		call(contact(prom), "showMsg", "奖励已发放");
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals("提示", shadowOf(notice).getTitle().toString());
		assertEquals("奖励已发放", shadowOf(notice).getMessage().toString());
	}

	@Test
	public void websiteUrlSharesToQzone() throws Exception {
		call(contact(prom), "websiteUrl");
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downUrlSharesTheDownloadLinkOfThisUser() throws Exception {
		call(contact(prom), "downUrl");
		// The share is wrapped in a chooser, so the inner intent sits in EXTRA_INTENT.
		Intent chooser = shadowOf(prom).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// endsWith, since the shared text may hold words before the link that ends in the device
		// id.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://d.promo-site.example/a/" + DEVICE_ID));
	}
}
