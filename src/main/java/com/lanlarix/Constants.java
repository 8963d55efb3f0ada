/*
 * Defines string constants: two web addresses, the JSON field names of a member record such as
 * name, email, latitude and tags, and the short keys lat and lon.
 */
package com.lanlarix;

/**
 * Fields in an interface are implicitly public static final, and any implementing class can use
 * them unqualified.
 */
public interface Constants {

	    public final static String WWW_FINNROLLEGER = "http://www.members-portal.example/rorlegger/";
	    public final static String JSON_URL = "http://www.members-portal.example/medlemmer.json";
	    public final static String NAME_JSON = "name";
	    public final static String HASPHONE_JSON = "hasPhone";
	    public final static String MANAGERPHONE_JSON = "managerPhone";
	    public final static String GUARDPHONE_JSON = "guardPhone";
	    public final static String PLACE_JSON = "place";
	    public final static String HASSHOP_JSON = "hasShop";
	    public final static String HASMESTER_JSON = "hasMester";
	    public final static String STREETADDRESS_JSON = "streetAddress";
	    public final static String EMAIL_JSON = "email";
	    public final static String LONGITUDE_JSON = "longitude";
	    public final static String LATITUDE_JSON = "latitude";
	    public final static String WEBPAGE_JSON = "webpage";
	    public final static String HASGODKJENTANSVARSRETT_JSON = "hasGodkjentAnsvarsrett";
	    /**
	     * These names must match the feed's field names exactly, including case, because JSON
	     * object keys are case-sensitive.
	     */
	    public final static String AREACODE_JSON 		= "areaCode";
	    public final static String PLACESLUG_JSON 		= "placeSlug";
	    public final static String TAB1NAMESLUG_JSON 	= "tab1NameSlug";
	    public final static String ALIAS_JSON        	= "alias";
	    public final static String TAGS_JSON         	= "tags";    
	    
	    /**
	     * These lowercase keys differ from the uppercase LAT and LON extras used when the detail
	     * screen opens the map.
	     */
	    public static final String LAT = "lat";
		public static final String LON = "lon";

}
