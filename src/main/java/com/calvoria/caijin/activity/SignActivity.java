/*
 * Puts the title and the signed sign-in address into the intent before the parent activity's
 * creation runs, so the parent builds its page from them.
 */
package com.calvoria.caijin.activity;

import android.os.Bundle;

import com.calvoria.caijin.core.Core;

public class SignActivity extends WebWithTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", "每日签到");
		getIntent().putExtra("url", Core.getRequestSignUrl(this, "sign",
				Core.getPcServiceAdress() + "?do=sign"));
		super.onCreate(savedInstanceState);
	}
}
