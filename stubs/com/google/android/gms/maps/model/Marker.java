// Stand-in for Google Maps v2's Marker.
package com.google.android.gms.maps.model;

public final class Marker {

	private final String title;
	private final String snippet;
	private final int iconResource;

	/** Made by the GoogleMap stand-in's addMarker. */
	public Marker(MarkerOptions options) {
		title = options.title;
		snippet = options.snippet;
		iconResource = options.icon == null ? 0 : options.icon.resourceId;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** The icon's drawable resource id, 0 when none; used by the GoogleMap stand-in. */
	public int getIconResource() {
		return iconResource;
	}
}
