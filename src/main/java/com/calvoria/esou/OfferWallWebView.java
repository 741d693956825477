/*
 * A WebView that hosts the offer wall page. The constructor turns on JavaScript, zoom, file access
 * and an app cache in the app's private "database" directory. It also records the default user
 * agent in AdServerSettings, stores the activity in AppContextHolder and exposes a
 * JavaScriptInterface to the page under the name esofw. Native code talks to the page only through
 * executeJavascript, which posts a javascript: URL to this view's own Handler. detailShown is set
 * through setDetailShown and read by OfferWallDialog when the back key is pressed. A load error
 * replaces the page with a built-in HTML error page.
 */
package com.calvoria.esou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvoria.esou.util.Logger;
import com.calvoria.esou.util.AppContextHolder;

import java.lang.ref.WeakReference;

@SuppressLint({ "SetJavaScriptEnabled", "ViewConstructor" })
public class OfferWallWebView extends WebView {
	
	// A weak reference does not keep the activity reachable, so getActivity can return null once
	// the activity is collected.
	private WeakReference<Activity> activityRef;
	// Handler() binds to the looper of the thread that constructs this view, so every posted
	// script runs on that thread.
	private Handler handler = new Handler();
	private boolean detailShown = false;

	public OfferWallWebView(Activity activity) {
		super(activity);
		
		activityRef = new WeakReference<Activity>(activity);

		setFocusable(true);
		setClickable(true);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		setWebViewClient(webViewClient);

		// getDir creates the private directory if it is missing; its path becomes the app cache
		// location below.
		String cacheDirectoryPath = activity.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

		WebSettings newsetting = getSettings();

		newsetting.setJavaScriptEnabled(true);
		newsetting.setJavaScriptCanOpenWindowsAutomatically(true);
		newsetting.setNeedInitialFocus(true);
		newsetting.setSupportZoom(true);
		newsetting.setBuiltInZoomControls(true);
		newsetting.setAllowFileAccess(true);
		newsetting.setAppCacheEnabled(true);
		newsetting.setAppCachePath(cacheDirectoryPath);
		// 1024 * 1024 * 5 = 5,242,880 bytes.
		newsetting.setAppCacheMaxSize(1024 * 1024 * 5);
		
		// keep some user agent information
		AdServerSettings.setUserAgent(newsetting.getUserAgentString());

		AppContextHolder.setContext(activity);

		setWebChromeClient(new WebChromeClient());

		// The activity stored just above is passed in; the page reaches this object as esofw,
		// which is also what the error page's network button calls.
		addJavascriptInterface(new JavaScriptInterface(getActivity(), this), "esofw");
	}
	
	public Activity getActivity() {
		return activityRef.get();
	}

	/**
	 * Runs the script in this web view on the handler's thread.
	 * @param script the script to run; ignored if null
	 */
	public void executeJavascript(String script) {
		// Download callbacks call this from DownloadTask's background thread, so posting makes
		// loadUrl run on the handler's thread instead.
		if(script != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					OfferWallWebView.this.loadUrl("javascript:" + script);
				}
			});
		}
	}

	public boolean isDetailShown() {
		return detailShown;
	}

	public void setDetailShown(boolean isDetailShown) {
		this.detailShown = isDetailShown;
	}
	
	// Returns the Handler that executeJavascript posts to, created along with this view.
	@Override
	public Handler getHandler() {
		return handler;
	}

    private WebViewClient webViewClient = new WebViewClient() {
    	
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any URL containing "http", for example an https link, is reported as handled and is
			// never loaded in this view. Other URLs return false and load as usual.
			if(url.contains("http")) {
				return true;
			}

			return false;
	    }
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Logger.e(getClass().getSimpleName(), String.format("OfferWall WebView triggered an error. Error code: %d, error description: %s. Failing URL: %s", errorCode, description, failingUrl));
			// show default error page
			view.loadDataWithBaseURL(view.getUrl(), buildErrorPage(), "text/html", "UTF-8", null);
		}
		
		// Builds a page with a heading and two centred buttons: the first calls
		// esofw.setNetworkState() through the JavaScript interface, and the second calls
		// location.reload().
		private String buildErrorPage() {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("<html lang=\"en-US\"><head><meta charset=\"UTF-8\">");
			// The viewport is fixed at 480 px wide and scale 0.66, and cannot be zoomed.
			stringBuffer.append("<meta name=\"viewport\" content=\"width=480,initial-scale=0.66,minimum-scale=0.66,maximum-scale=0.66\" />");
			stringBuffer.append("<title>error</title>");
			stringBuffer.append("<style type=\"text/css\"> *{ -webkit-tap-highlight-color: rgba(255, 255, 255, 0);} body, ul, li, p, h1, h2, div{");
			stringBuffer.append("margin: 0; padding: 0;} #error{position: absolute;height: 100%;width: 100%;left: 0;padding-top: 64px;box-sizing: border-box;");
			stringBuffer.append("display: table;}#error .error_cell{display: table-cell;vertical-align: middle;text-align: center;}");
			stringBuffer.append("#error h2{font-size: 24px;color: #373737;margin-bottom: 15px;} #error .btn{font-size: 18px;width: 102px;height: 46px;}");
			stringBuffer.append("</style></head><body><div id=\"error\"><div class=\"error_cell\">");
			stringBuffer.append("<h2>加载失败，请检查您的网络环境...</h2>");
			stringBuffer.append("<button class=\"btn\" onclick=\"esofw.setNetworkState();\">设置网络</button>");
			stringBuffer.append("<button class=\"btn\" onclick=\"location.reload();\">重新加载</button>");
			stringBuffer.append("</div></div></body></html>");
			return stringBuffer.toString();
		}
	};

}
