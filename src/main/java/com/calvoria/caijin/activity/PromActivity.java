/*
 * Shows the promotion task page under a fixed title and gives its JavaScript three actions: a
 * notice, a QQ-space share through the Tencent SDK, and a plain-text share of a personal download
 * link through the system chooser. Besides the signed "prom" action, the page URL carries the
 * client version. The Tencent instance created in onCreate has to exist before websiteUrl can
 * share, and this activity is itself the IUiListener that receives the share result.
 */
package com.calvoria.caijin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoria.caijin.R;
import com.calvoria.caijin.core.Core;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PromActivity extends Activity implements IUiListener {

	private WebView webView;

	public Dialog dialog;

	public boolean refreshOnce = true;

	public TextView titleTextView;

	Tencent mTencent;

	/**
	 * This value is sent as req_type in the share bundle and never changes.
	 */
	private int shareType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webwithtitle);

		titleTextView = findViewById(R.id.page_title);

		titleTextView.setText("推广任务");

		webView = findViewById(R.id.webView);
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new ContactPlugin(), "contact");
		// For example, client version "2.1" gives "?do=prom&version=2.1", signed under "prom".
		webView.loadUrl(Core.getRequestSignUrl(this, "prom",
				Core.getPcServiceAdress() + "?do=" + "prom" + "&version="
						+ Core.getClientVersion(this)));

		// Created last in onCreate, after the page load starts, and built from the application
		// context rather than the activity.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				this.getApplicationContext());
	}

	/**
	 * Builds a text/plain ACTION_SEND whose body is fixed promotional text followed by url. A
	 * chooser titled with this activity's title lets the user pick the receiving app.
	 */
	public void share(String url) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "掌上财进");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "闲暇时间,公交上,地铁里,碎片时间利用起来,做任务就可以赚钱哦！猛戳这里-->" + url);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(shareIntent, getTitle()));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onComplete(Object response) {
		Toast.makeText(PromActivity.this, "分享成功", Toast.LENGTH_LONG).show();
		System.out.println("000000000000");
	}

	@Override
	public void onError(UiError error) {
		// Errors are only printed, and the user sees nothing.
		System.out.println("-->" + error);

	}

	private void shareToQzone() {
		System.out.println("??????");
		// Each share builds a fresh bundle. imageUrl is put as a string list holding a single
		// image address.
		final Bundle params = new Bundle();
		params.putInt("req_type", shareType);
		params.putString("title", "掌上财进");
		params.putString("summary", "下载得钱");
		params.putString("targetUrl", "http://www.promo-site.example");
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add("http://www.promo-site.example/tpl/default/img/wmImg.png");
		params.putStringArrayList("imageUrl", imageUrls);
		mTencent.shareToQzone(PromActivity.this, params, PromActivity.this);
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (Core.openOtherSite(PromActivity.this, url)) {
				return true;
			}
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Toast.makeText(PromActivity.this, "加载失败", 1000).show();
		}
	}

	private final class ContactPlugin {

		@JavascriptInterface
		public void showMsg(final String messageString) {
			Core.simpleNotice(PromActivity.this, "提示", messageString);
		}

		@JavascriptInterface
		public void websiteUrl() {
			shareToQzone();
		}

		@JavascriptInterface
		public void downUrl() {
			// Each user gets a different link, because the name returned by Core.getusername is
			// appended to the download address.
			share("http://d.promo-site.example/a/"
					+ Core.getusername(PromActivity.this));
		}
	}

}
