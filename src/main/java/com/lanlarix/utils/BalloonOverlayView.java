package com.lanlarix.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.lanlarix.R;

/**
 * A view representing a MapView marker information balloon. This class has
 * in-built support for a title and snippet (description) texts.
 *
 * Reference to the layout R.layout.balloon_overlay
 * Reference to the views R.id.balloon_item_title; R.id.balloon_item_snippet
 *
 */
public class BalloonOverlayView extends FrameLayout {

	
	private LinearLayout layout;
	private TextView title;
	private TextView snippet;
	private Button detail_btn;
	Context mContext;
	int index;
	/**
	 * Create a new BalloonOverlayView.
	 *
	 * @param context - The activity context.
	 * @param balloonBottomOffset - The bottom padding (in pixels) to be applied
	 * when rendering this view.
	 * @param index - The index of the item this balloon belongs to.
	 */
	public BalloonOverlayView(Context context, int balloonBottomOffset,int index) {
		super(context);
		mContext=context;
		this.index = index;
		// The bottom padding lifts the balloon by the given offset, and 10 pixels are added on
		// each side.
		setPadding(10, 0, 10, balloonBottomOffset);

		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into the layout attaches the inflated views to it, so the title and snippet
		// lookups search that tree.
		View v = inflater.inflate(R.layout.balloon_overlay, layout);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		
		// The container wraps its content, so the balloon's size follows its text.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;

		addView(layout, params);
	}

	/**
	 * Sets the view data from a given overlay item.
	 *
	 * @param item - The overlay item containing the relevant view data (title
	 * and snippet).
	 */
	public void setData(OverlayItem item) {
		layout.setVisibility(VISIBLE);
		
		// A null title hides its view entirely rather than showing empty text, and the snippet
		// below is handled the same way.
		if (item.getTitle() != null) {
			title.setVisibility(VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setVisibility(GONE);
		}

		if (item.getSnippet() != null) {
			snippet.setVisibility(VISIBLE);
			snippet.setText(item.getSnippet());
		} else {
			snippet.setVisibility(GONE);
		}

		
		
	}
}
