// Stand-in for the Google Maps v1 add-on's MapController (com.google.android.maps): only declared as a field type by the app.
package com.google.android.maps;

/**
 * Empty here, unlike the add-on's MapController, which moves and zooms the map.
 */
public class MapController {
}
