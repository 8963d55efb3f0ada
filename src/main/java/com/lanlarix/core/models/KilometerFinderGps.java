package com.lanlarix.core.models;

/**
 * One hit of a GPS search: the member's URL and its distance in kilometres.
 */
public class KilometerFinderGps {

	private String memberUrl;
	/**
	 * Kept as the text it was given; nothing here parses, rounds or adds a unit.
	 */
	private String distance;

	public KilometerFinderGps(String memberUrl, String distance) {
		this.memberUrl = memberUrl;
		this.distance = distance;
	}

	public String getMemberUrl() {
		return memberUrl;
	}

	public String getDistance() {
		return distance;
	}
}
