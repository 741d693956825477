/*
 * A generic titled WebView screen that shows whatever title and url its launching Intent carries;
 * the other activities fill these with signed addresses. Its "contact" bridge lets the page show
 * toasts, open another instance of this screen with a new title and URL, or open one of the
 * point-wall activities chosen by a short name. Link handling, the error toast and MobclickAgent
 * reporting follow the same pattern as the other web screens, and each nested page gets its own
 * activity on the back stack.
 */
package com.calvoria.caijin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoria.caijin.R;
import com.calvoria.caijin.core.Core;
import com.calvoria.caijin.pointwall.AnWo;
import com.calvoria.caijin.pointwall.BeiDuo;
import com.calvoria.caijin.pointwall.ChuKong;
import com.calvoria.caijin.pointwall.DianLe;
import com.calvoria.caijin.pointwall.ESou;
import com.calvoria.caijin.pointwall.MiDi;
import com.calvoria.caijin.pointwall.YeGuo;
import com.calvoria.caijin.pointwall.YiJiFen;
import com.calvoria.caijin.pointwall.YouMi;
import com.calvoria.caijin.pointwall.ZhiMeng;
import com.umeng.analytics.MobclickAgent;

public class WebWithTitleActivity extends Activity {

	private WebView webView;

	public Dialog dialog;

	public boolean refreshOnce = true;

	public TextView titleTextView;

	public Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webwithtitle);

		// The extras have to hold "title" and "url". Both are read only here, in onCreate.
		bundle = getIntent().getExtras();

		titleTextView = findViewById(R.id.page_title);

		titleTextView.setText(bundle.getString("title"));

		webView = findViewById(R.id.webView);
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new ContactPlugin(), "contact");
		// The url is loaded exactly as given; any signing is done by the caller before it puts the
		// extra.
		webView.loadUrl(bundle.getString("url"));
	}

	private void showNoticeDialog(String title, String body) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Html.fromHtml renders tags in body, so the text can carry simple formatting.
		builder.setMessage(Html.fromHtml(body));
		builder.setTitle(title);
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(WebWithTitleActivity.this,
								WebWithTitleActivity.class);
						startActivity(intent);
						finish();
					}
				});
		builder.show();

	}

	private final class ContactPlugin {

		@JavascriptInterface
		public void showMsg(String msg) {
			Toast.makeText(WebWithTitleActivity.this, msg, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void jump(String title, String url) {
			Intent intent = new Intent();
			// Unlike the other screens, the URL from the page goes into the extra unchanged, so
			// any signing has to be in the string the page passes.
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			intent.setClass(WebWithTitleActivity.this,
					WebWithTitleActivity.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void showWall(String way) {
			// Each known name opens its own point-wall activity. The literal is on the left of
			// equals, so a null way reaches the toast branch instead of throwing.
			if ("youmi".equals(way))
				startActivity(new Intent(WebWithTitleActivity.this, YouMi.class));

			else if ("zhimeng".equals(way))
				startActivity(new Intent(WebWithTitleActivity.this,
						ZhiMeng.class));

			else if ("dianle".equals(way))
				startActivity(new Intent(WebWithTitleActivity.this,
						DianLe.class));

			else if ("chukong".equals(way))
				startActivity(new Intent(WebWithTitleActivity.this,
						ChuKong.class));

			else if ("midi".equals(way))
				startActivity(new Intent(WebWithTitleActivity.this, MiDi.class));

			else if ("yeguo".equals(way))
				startActivity(new Intent(WebWithTitleActivity.this,
						YeGuo.class));

			else if ("anwo".equals(way))
				startActivity(new Intent(WebWithTitleActivity.this, AnWo.class));

			else if ("esou".equals(way))
				startActivity(new Intent(WebWithTitleActivity.this, ESou.class));

			else if ("beiduo".equals(way))
				startActivity(new Intent(WebWithTitleActivity.this,
						BeiDuo.class));

			else if ("yijifen".equals(way))
				startActivity(new Intent(WebWithTitleActivity.this,
						YiJiFen.class));

			else {
				// Any unrecognised name, including an empty string, only shows this toast.
				Toast.makeText(WebWithTitleActivity.this, "暂未开放", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A link claimed by Core.openOtherSite is not loaded here. Any other link replaces the
			// current page in this view.
			if (Core.openOtherSite(WebWithTitleActivity.this, url)) {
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
			// A failed load only shows a toast; the title stays and the view is left as the error
			// left it.
			Toast.makeText(WebWithTitleActivity.this, "加载失败", 1000).show();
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
