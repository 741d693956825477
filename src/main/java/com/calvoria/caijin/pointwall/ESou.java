/*
 * Replaces the default wall with the esou offer wall for this device's account, OFFER_WALL_URL
 * plus ?uid= and the ANDROID_ID; closing it still finishes the activity through the parent.
 */
package com.calvoria.caijin.pointwall;

import android.app.Dialog;

import com.calvoria.caijin.core.Core;
import com.calvoria.esou.AdServerSettings;
import com.calvoria.esou.OfferWallDialog;

public class ESou extends PointWallActivity {

	@Override
	protected Dialog createWall() {
		return new OfferWallDialog(this, AdServerSettings.OFFER_WALL_URL
				+ "?uid=" + Core.getusername(this));
	}
}
