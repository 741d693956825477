/*
 * Exists only while its wall dialog does: onCreate builds the wall through the overridable
 * createWall, makes itself the dismiss listener and shows it, so dismissing the wall finishes the
 * activity. The default wall is AdWallDialog given the subclass's simple name, which is why the
 * empty subclasses differ only in name. Resume and pause are reported to MobclickAgent.
 */
package com.calvoria.caijin.pointwall;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.adnetwork.standin.AdWallDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows an ad network's offer wall over itself and finishes when the wall is closed.
 */
public class PointWallActivity extends Activity implements
		DialogInterface.OnDismissListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Dialog wall = createWall();
		wall.setOnDismissListener(this);
		wall.show();
	}

	protected Dialog createWall() {
		return new AdWallDialog(this, getClass().getSimpleName());
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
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
