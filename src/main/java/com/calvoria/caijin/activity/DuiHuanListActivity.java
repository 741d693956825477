/*
 * An empty subclass, so its title and page come wholly from the intent extras WebWithTitleActivity
 * reads.
 */
package com.calvoria.caijin.activity;

public class DuiHuanListActivity extends WebWithTitleActivity {
}
