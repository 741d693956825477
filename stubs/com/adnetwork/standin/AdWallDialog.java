/*
 * Stand-in for the offer walls of the nine third-party ad networks (YouMi, ZhiMeng, DianLe, ChuKong, MiDi, YeGuo,
 * AnWo, BeiDuo, YiJiFen): their SDKs are not served here and ad services are not rebuilt. A dialog titled with the
 * network's name and a close button.
 */
package com.adnetwork.standin;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

public class AdWallDialog extends Dialog {

	public AdWallDialog(Context context, String networkName) {
		super(context);
		setTitle(networkName);
		Button closeButton = new Button(context);
		closeButton.setText("关闭");
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(closeButton);
	}
}
