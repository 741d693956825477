/*
 * Image view showing the esou close drawable with a spoken label for accessibility; it sets no
 * click handler itself.
 */
package com.calvoria.esou.util;

import android.content.Context;
import android.widget.ImageView;

import com.calvoria.caijin.R;

/**
 * The offer wall's close button.
 */
public class CloseImageView extends ImageView {

	public CloseImageView(Context context) {
		super(context);
		setImageResource(R.drawable.esou_close);
		setContentDescription("关闭");
	}
}
