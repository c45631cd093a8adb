/*
 * Groups the layout, icon view and label view of one tab so they can be handled together.
 */
package com.melnolio.bean;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabBean {

	public LinearLayout layout;
	public ImageView img;
	public TextView text;

	public TabBean(LinearLayout l, ImageView i, TextView t) {
		this.layout = l;
		this.img = i;
		this.text = t;
	}
}
