/*
 * Checks that ActivateDatabase.deleteHistory drops activation rows older than 90 days and keeps
 * the rest. Rows are written straight into the "activate" table with a back-dated "created" time,
 * beside one row added through addActivate.
 */
package com.calvoria.esou.activate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.calvoria.caijin.AppTestCase;
import com.calvoria.esou.util.NameEncryptor;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActivateDatabaseTest extends AppTestCase {

	/**
	 * Stores the name encrypted with the app's package name, while isActivated is asked with the
	 * plain name. The time is formatted in local time as "yyyy-MM-dd HH:mm:ss".
	 */
	private void addActivatedDaysAgo(String packageName, int days) {
		Calendar created = Calendar.getInstance();
		created.add(Calendar.DAY_OF_MONTH, -days);
		ContentValues values = new ContentValues();
		values.put("pkg_name", NameEncryptor.encrypt(context.getPackageName(), packageName));
		values.put("points", 10);
		values.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(created.getTime()));
		ActivateDatabase.getDatabase(context).insert("activate", null, values);
	}

	@Test
	public void historyKeepsTheLast90Days() {
		// The ages 91 and 89 lie one day either side of 90, so the check holds whether the cutoff
		// is taken from now or from the start of a day.
		addActivatedDaysAgo("com.example.old", 91);
		addActivatedDaysAgo("com.example.recent", 89);
		assertTrue(ActivateDatabase.addActivate(context, "com.example.today", 10));

		ActivateDatabase.deleteHistory(context);

		assertFalse(ActivateDatabase.isActivated(context, "com.example.old"));
		assertTrue(ActivateDatabase.isActivated(context, "com.example.recent"));
		assertTrue(ActivateDatabase.isActivated(context, "com.example.today"));
	}
}
