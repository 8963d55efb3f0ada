// Stand-in for the Google Maps v1 add-on's GeoPoint (com.google.android.maps).
package com.google.android.maps;

/**
 * No getLatitudeE6 or getLongitudeE6 getters here, unlike the add-on's GeoPoint.
 */
public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}
}
