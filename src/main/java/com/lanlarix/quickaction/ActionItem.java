package com.lanlarix.quickaction;

import android.graphics.drawable.Drawable;
import android.view.View.OnClickListener;

/**
 * One entry of a QuickAction popup: an icon, a title and what a tap on it does.
 */
public class ActionItem {

	/**
	 * Package-private so QuickAction reads them directly; a field that is never set stays null.
	 */
	String title;
	Drawable icon;
	OnClickListener listener;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}
}
