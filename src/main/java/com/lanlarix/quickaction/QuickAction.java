package com.lanlarix.quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlarix.R;

/**
 * A popup at its anchor that lists its action items, each with its icon and title.
 */
public class QuickAction {

	/** Animation chosen by whether the popup opens below or above the anchor. */
	public static final int ANIM_AUTO = 4;

	private final View anchor;
	private final LayoutInflater inflater;
	private final View root;
	private final LinearLayout tracks;
	private final PopupWindow window;
	/**
	 * Zero unless set. Only ANIM_AUTO makes show() pick an animation; any other value leaves the
	 * window's style untouched.
	 */
	private int animStyle;

	public QuickAction(View anchor, Context context) {
		this.anchor = anchor;
		inflater = LayoutInflater.from(context);
		root = inflater.inflate(R.layout.quickaction, null);
		tracks = (LinearLayout) root.findViewById(R.id.tracks);
		window = new PopupWindow(root, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		// Inflated against tracks so its layout params apply, but not attached, because addView
		// below adds it exactly once.
		View row = inflater.inflate(R.layout.action_item, tracks, false);
		((ImageView) row.findViewById(R.id.icon)).setImageDrawable(item.icon);
		((TextView) row.findViewById(R.id.title)).setText(item.title);
		row.setOnClickListener(item.listener);
		tracks.addView(row);
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	public void show() {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// The popup is measured with no limits before it is shown, because its height decides
		// whether it goes above or below.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		root.measure(unspecified, unspecified);
		int height = root.getMeasuredHeight();
		int below = location[1] + anchor.getHeight();
		// Opens above the anchor only when there is no room below it.
		boolean onTop = below + height > anchor.getResources().getDisplayMetrics().heightPixels;
		if (animStyle == ANIM_AUTO) {
			window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
					: R.style.Animations_PopDownMenu_Center);
		}
		// The position is in screen coordinates. Above the anchor, the popup's bottom meets the
		// anchor's top. Example: anchor at y 1700 and 100 high, popup 300 high, screen 1920: 1800
		// + 300 > 1920, so it opens at y 1400.
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0],
				onTop ? location[1] - height : below);
	}

	public void dismiss() {
		window.dismiss();
	}
}
