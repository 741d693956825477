/*
 * Hosts the home index page in a WebView and exposes a "contact" bridge, so the page can open
 * exchange lists, task screens and jump notices natively. It has the same bridge methods, notice
 * dialog and link handling as NewExChange; only the first page differs, requested as the signed
 * "index" action. Strings from the page's JavaScript become Intent extras, usually a signed URL
 * plus a title, and the started activity reads them. MobclickAgent is told about each resume and
 * pause so that sessions are counted.
 */
package com.calvoria.caijin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoria.caijin.R;
import com.calvoria.caijin.core.Core;
import com.calvoria.caijin.core.DzDialog;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SetJavaScriptEnabled")
public class NewHome extends Activity {

	private WebView webView;

	public Dialog dialog;

	public boolean refreshOnce = true;

	public TextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newhome);

		webView = findViewById(R.id.webView);
		// The client, JavaScript and the bridge are all set before the first load, so links,
		// errors and contact calls on the index page are already handled.
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new ContactPlugin(), "contact");

		webView.loadUrl(Core.getRequestSignUrl(this, "index",
				Core.getPcServiceAdress() + "?do=index"));
	}

	/**
	 * As an inner class, each method reaches the enclosing activity through NewHome.this and
	 * starts its screens from it.
	 */
	private final class ContactPlugin {

		@JavascriptInterface
		public void duihuan(String way) {
			Intent intent = new Intent();
			intent.setClass(NewHome.this, DuiHuanListActivity.class);
			// The type parameter is copied straight from way, so the signed exchangeList URL
			// differs only by that value.
			intent.putExtra("url", Core.getRequestSignUrl(NewHome.this,
					"exchangeList", Core.getPcServiceAdress() + "?do="
							+ "exchangeList" + "&type=" + way));
			intent.putExtra("title", "兑换");
			startActivity(intent);
		}

		@JavascriptInterface
		public void mession(String m) {
			// A single Intent is filled according to m. For codes other than the four below it is
			// never started.
			Intent intent = new Intent();
			if (m.equals("gdrw")) {
				// Only the "gdrw" branch passes a URL and title, because it opens the generic
				// WebWithTitleActivity, which needs both.
				intent.putExtra("url", Core.getRequestSignUrl(NewHome.this,
						"jfqList", Core.getPcServiceAdress() + "?do="
								+ "jfqList"));
				intent.putExtra("title", "推荐任务");
				intent.setClass(NewHome.this, WebWithTitleActivity.class);
				startActivity(intent);
			}

			else if (m.equals("mrqd")) {
				intent.setClass(NewHome.this, SignActivity.class);
				startActivity(intent);
			}

			else if (m.equals("mryy")) {
				intent.putExtra("free", "1");
				intent.setClass(NewHome.this, YaoYiYaoActivity.class);
				startActivity(intent);
			}

			else if (m.equals("tgrw")) {
				intent.setClass(NewHome.this, PromActivity.class);
				startActivity(intent);
			}

		}

		@JavascriptInterface
		public void showMessage(String message) {
			Core.simpleNotice(NewHome.this, "公告提示", message);
		}

		@JavascriptInterface
		public void showJumpNotice(final String title, String message,
				String url, final String dostr) {
			// The url argument is not passed on as an address; the target page is built from dostr
			// alone.
			notice(title, message, url, dostr);
		}
	}

	public void notice(final String title, String message, String url,
			final String dostr) {
		// The dialog heading is always the fixed text, and title is used only for the page opened
		// on confirm.
		DzDialog.Builder customBuilder = new DzDialog.Builder(this);
		customBuilder
				.setTitle("公告通知")
				.setMessage(message)
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Dismisses before starting the next activity, so the dialog does
								// not stay open behind the new screen.
								dialog.dismiss();
								Intent intent = new Intent();
								intent.putExtra("url", Core.getRequestSignUrl(
										NewHome.this, dostr,
										Core.getPcServiceAdress() + "?do="
												+ dostr));
								intent.putExtra("title", title);
								intent.setClass(NewHome.this,
										WebWithTitleActivity.class);
								startActivity(intent);
							}
						});

		Dialog dialog = customBuilder.create(R.layout.dialog);
		dialog.setCancelable(false);
		dialog.show();
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links that Core.openOtherSite accepts stop here. All others are reloaded in this
			// WebView.
			if (Core.openOtherSite(NewHome.this, url)) {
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
			// The error handling only tells the user; no retry or fallback page follows.
			Toast.makeText(NewHome.this, "加载失败", 1000).show();
		}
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
}
