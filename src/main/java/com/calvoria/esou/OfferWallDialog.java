/*
 * Shows a web page in a full-screen dialog. The constructor builds a padded root layout that holds
 * a rounded, translucent frame around an OfferWallWebView, plus a close button that sticks out
 * past the frame's top-left corner, then starts loading the given URL. show() makes the window
 * fill the screen and sets the dim level once the base class has shown it. The back key goes to
 * the page first: while the web view reports a detail view open, back runs a script that hides it.
 * Otherwise back, a tap outside or the close button dismisses the dialog.
 */
package com.calvoria.esou;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.calvoria.esou.util.CloseImageView;
import com.calvoria.esou.util.DeviceInfo;

public class OfferWallDialog extends Dialog implements View.OnClickListener {
	
	private OfferWallWebView webView;
	private CloseImageView closeButton;
	private float density = 1.0f;
	private Window window;
	
	public OfferWallDialog(Context context, String url) {
		super(context);
		
		// hide the title bar
        // this must be requested before the content is set
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Kept in a field because updateWindowLayout rewrites this window's attributes on every
        // show.
        window = getWindow();

        // dim the windows behind this dialog
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A transparent decor background and zero padding remove the default dialog frame, so only
        // the rounded frame below is visible.
        window.getDecorView().setBackgroundResource(android.R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);

        // tap outside to dismiss
        setCanceledOnTouchOutside(true);
        
        // create dialog content
        RelativeLayout webViewParent = new RelativeLayout(context);
        RelativeLayout root = new RelativeLayout(context);
        
        // round corner background
        {
        	// Density converts the dp sizes below to pixels: at density 2.0 the 8 dp corner radius
        	// becomes 16 px. The field is reused for the close button margins.
        	density = DeviceInfo.getDensity(context);
        	float r8 = 8 * density;
    		// The eight values are the x and y radius of each of the four corners; the null inset
    		// arguments give a solid shape with no hole.
    		RoundRectShape rr8 = new RoundRectShape(new float[] { r8, r8, r8, r8, r8, r8, r8, r8 }, null, null);
        	ShapeDrawable drawable = new ShapeDrawable(rr8);
        	// The first byte pair of this colour string is alpha, so the grey frame is partly
        	// see-through.
        	drawable.getPaint().setColor(Color.parseColor("#cc999999"));

        	webViewParent.setBackgroundDrawable(drawable);
        	// The same padding goes on the frame and on the root: on the frame it leaves a visible
        	// border around the web view, and on the root it leaves room for the close button to
        	// stick out.
        	int paddingSize = Math.round(8 * density);
        	webViewParent.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        	root.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        }

        // The root is attached before its children are added; requestWindowFeature above has to
        // run before this call.
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        // The cast means the context passed to this dialog must be an Activity, or construction
        // throws ClassCastException.
        webView = new OfferWallWebView((Activity)context);
        webViewParent.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        // add a close button
        closeButton = new CloseImageView(context);
        closeButton.setOnClickListener(this);
        
        // position the close button
        RelativeLayout.LayoutParams closeViewLyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeViewLyParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Negative margins pull the button left and up past the root's padded area. At density 2.0
        // it sits 18 px left and 16 px above it, and the clip settings below keep that overhang
        // visible.
        closeViewLyParams.leftMargin = (int)(-9 * density);
        closeViewLyParams.topMargin = (int)(-8 * density);
        
        closeButton.bringToFront();

        // prevent closeButton from being clipped by the bounds of parent
        root.setClipChildren(false);
        root.setClipToPadding(false);
        
        root.addView(webViewParent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The button is added after the frame, so it is drawn on top of it.
        root.addView(closeButton, closeViewLyParams);
        
		// load url
		webView.loadUrl(url);
	}
	
	@Override
	public void show() {
		super.show();
		// The attributes are applied only after super.show(). The copy keeps the existing flags,
		// such as FLAG_DIM_BEHIND, while the width and height are set to fill the screen and the
		// dim is set to 0.7.
		updateWindowLayout();
	}
	
	private void updateWindowLayout() {
        WindowManager.LayoutParams lyParams = new WindowManager.LayoutParams();
        lyParams.copyFrom(window.getAttributes());
        lyParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lyParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        lyParams.dimAmount = 0.7f;

        window.setAttributes(lyParams);
	}

	@Override
	public void onClick(View v) {
		// Only the close button uses this dialog as its click listener, so any click closes the
		// dialog.
		this.dismiss();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// Only the press-down is checked; every other key event, including the release of a back
		// press, goes to the base class.
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			final int keyCode = event.getKeyCode();
			// The flag lives in the web view and is changed through setDetailShown.
			if(keyCode == KeyEvent.KEYCODE_BACK && webView.isDetailShown()) {
				webView.executeJavascript("Easou.util.hideDetail()");
				handled = true;
			}
		}
		
		if(handled) {
			// Returning true consumes the press, so the base class never sees it.
			return handled;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
}
