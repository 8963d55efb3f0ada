// Stand-in for Google Maps v2's GoogleMap: lists the markers (no map rendering) and shows a tapped marker's info window below.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	final LinearLayout view;
	private final LinearLayout rows;
	private final FrameLayout info;
	private InfoWindowAdapter adapter;
	private OnInfoWindowClickListener infoWindowClickListener;

	GoogleMap(Context context) {
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(rows);
		view.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		info = new FrameLayout(context);
		view.addView(info);
	}

	/**
	 * The position is ignored: each marker becomes a clickable text row with its title and icon,
	 * and a click shows the info window below the list, where Google Maps draws the marker on the
	 * map at its position.
	 */
	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		TextView row = new TextView(view.getContext());
		row.setPadding(10, 10, 10, 10);
		row.setText(marker.getTitle());
		row.setCompoundDrawablesWithIntrinsicBounds(marker.getIconResource(), 0, 0, 0);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfoWindow(marker);
			}
		});
		rows.addView(row);
		return marker;
	}

	private void showInfoWindow(final Marker marker) {
		View window = null;
		if (adapter != null) {
			window = adapter.getInfoWindow(marker);
			if (window == null)
				window = adapter.getInfoContents(marker);
		}
		if (window == null) {
			TextView text = new TextView(view.getContext());
			text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			window = text;
		}
		if (window.getParent() != null)
			((ViewGroup) window.getParent()).removeView(window);
		info.removeAllViews();
		info.addView(window);
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null)
					infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.adapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/** The markers are listed, not drawn, so there is no camera to move. */
	public void moveCamera(CameraUpdate update) {
	}

	/**
	 * Does nothing, unlike Google Maps, which animates the camera.
	 */
	public void animateCamera(CameraUpdate update) {
	}
}
