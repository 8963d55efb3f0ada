/*
 * Shows search results as map pins and opens a detail screen when a pin's info window is tapped.
 * The results come from a static list kept by FinnRoleggerActivity, each entry a Hashtable of
 * string-keyed fields; the same list is read again on info window clicks to find the tapped entry
 * by name. The camera is centred on a position taken from the LAT/LON intent extras or, without
 * extras, from the lat/lon default preferences, and it moves only after the map view's first
 * layout.
 */
package com.lanlarix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.MapController;

import java.util.Hashtable;
import java.util.Vector;

public class ShowOnMapActivity extends FragmentActivity implements
OnMarkerClickListener, 
OnInfoWindowClickListener,
Constants {

	Typeface typeface;
	GoogleMap googleMap;
	private MapController mapController;

	String latitudeofClicked, longitudeofClicked;

	int minLat = Integer.MAX_VALUE;
	int maxLat = Integer.MIN_VALUE;
	int minLon = Integer.MAX_VALUE;
	int maxLon = Integer.MIN_VALUE;
	private SharedPreferences preferences;
	LatLng clickedPosition = null;
	Vector<Hashtable<String, Object>> resultMap;
	Marker marker;
	ApplicationController appController;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		typeface = Typeface.createFromAsset(getAssets(),
				"OpenSans_Semibold.ttf");

		TextView myTitleText = (TextView) findViewById(R.id.title_bar_finnRorlegger);
		myTitleText.setTypeface(typeface);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			latitudeofClicked = extras.getString("LAT");
			longitudeofClicked = extras.getString("LON");

		} else {
			// Without extras the saved preference strings are used, and a value that was never
			// saved falls back to "0.0", which centres the map on latitude 0, longitude 0.
			latitudeofClicked = preferences.getString("lat", "0.0");
			longitudeofClicked = preferences.getString("lon", "0.0");
		}

		// clickedPosition stays null when an extra is missing, and the layout listener's
		// include(clickedPosition) would then fail.
		if (latitudeofClicked != null && longitudeofClicked != null)
			clickedPosition = new LatLng(Double.valueOf(latitudeofClicked),
					Double.valueOf(longitudeofClicked));

		setUpMapIfNeeded();
		// The cast requires the application object to be an ApplicationController.
		appController = (ApplicationController) getApplicationContext();

	}

	/**
	 * Builds the map at most once: later calls do nothing once googleMap is set, and if getMap
	 * returns null, no markers, adapter or click listener are installed.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (googleMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			googleMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (googleMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * Markers are added before the custom info window adapter and the click listener are set; the
	 * adapter and listener apply to every marker on the map.
	 */
	private void setUpMap() {
		addMarkersToMap();
		googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		googleMap.setOnInfoWindowClickListener(this);

	}


	// function to add markers on maps...
	private void addMarkersToMap() {
		resultMap = FinnRoleggerActivity.getSearchResultMap();

		if (resultMap != null && resultMap.size() > 0) {

			for (Hashtable<String, Object> item : resultMap) {

				// Each entry needs latitude, longitude, name and address values, since toString is
				// called on each one. Coordinates are parsed with Double.valueOf, and the address
				// is trimmed with every "::" replaced by a space, so "Street 1::0150 Town" shows
				// as "Street 1 0150 Town".
				googleMap.addMarker(new MarkerOptions()
				.position(
						new LatLng(
								Double.valueOf(item.get("latitude")
										.toString()),
										Double.valueOf(item
												.get("longitude")
												.toString())))
												.title(item.get("name")
														.toString())
														.snippet(item.get("address")
																.toString().trim()
																.replaceAll("::", " "))
																.icon(BitmapDescriptorFactory
																		.fromResource(R.drawable.ic_map_pin)));
			}
		} else {
			// With no results the camera setup below still runs, so the map centres on
			// clickedPosition with no pins.
			Log.e("Map size null or zero", "map null or zero");
		}

		final View mapView = getSupportFragmentManager()
				.findFragmentById(R.id.map).getView();
		// only register while the view's tree observer is still alive
		if (mapView.getViewTreeObserver().isAlive()) {

			// newLatLngBounds needs the map view to have a size, so the camera moves once, after
			// the first layout.
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new OnGlobalLayoutListener() {

						@Override
						@SuppressLint("NewApi")
						public void onGlobalLayout() {
							mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							// The bounds hold only clickedPosition, so newLatLngBounds with 5
							// pixels of padding just centres there; zoomTo(2) then animates to
							// zoom level 2 around that centre.
							LatLngBounds bounds = new LatLngBounds.Builder()
							.include(clickedPosition).build();

							googleMap.moveCamera(CameraUpdateFactory
									.newLatLngBounds(bounds, 5));

							CameraUpdate zoom = CameraUpdateFactory.zoomTo(2);
							googleMap.animateCamera(zoom);
						}

					});
		}
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false leaves the map's default marker click handling in place.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

		Log.e("Info window click", "Click");
		// The tapped marker is matched to its entry by title, ignoring case. With duplicate names
		// the first entry in the list wins, and the loop stops after starting one activity.
		if (resultMap != null && resultMap.size() > 0) {

			String name = marker.getTitle();

			for(Hashtable<String, Object> item : resultMap){

				if(item.get("name").toString().equalsIgnoreCase(name)){

					Intent i =new Intent(ShowOnMapActivity.this, FinnRoleggerDetailActivity.class);
					// Every field listed here must be present in the entry, since toString is
					// called on each value. All are passed as strings except ISSHOWMAPBTN, which
					// is the int 0.
					i.putExtra("NAME", ""+item.get("name").toString());
					i.putExtra("MASTER", ""+item.get("master").toString());
					i.putExtra("GODKJENT_ANSVARSRETT",  ""+item.get("godkjent_ansvarsrett").toString());
					i.putExtra("ADDRESS", ""+item.get("address").toString());
					i.putExtra("MEMBERURL", ""+item.get("memberUrl").toString());
					i.putExtra("EMERGENCYCALL", ""+item.get("emergencyCall").toString());
					i.putExtra("EMAIL", ""+item.get("email").toString());
					i.putExtra("LATITUDE", ""+item.get("latitude").toString());
					i.putExtra("LONGITUDE", ""+item.get("longitude").toString());
					i.putExtra("HASSTORE", ""+item.get("hasStore").toString());
					i.putExtra("ISSHOWMAPBTN", 0);
					i.putExtra("MANAGERPHONE", item.get("managerPhone").toString());
					i.putExtra("WEBSITE", item.get("website").toString());
					i.putExtra("PLACE", item.get("place").toString());
					startActivity(i);

					break;
				}
			}
		}
	}

	/**
	 * getInfoWindow returns null, so the map keeps its default window frame and asks
	 * getInfoContents for the inner view. One inflated view is reused and re-rendered for each
	 * marker.
	 */
	private class CustomInfoWindowAdapter implements
	GoogleMap.InfoWindowAdapter {

		private final View mContents;

		CustomInfoWindowAdapter() {
			mContents = getLayoutInflater().inflate(R.layout.balloon_overlay,
					null);
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mContents);
			return mContents;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;

		}

		private void render(Marker marker, View view) {

			String title = marker.getTitle();
			TextView titleUi = ((TextView) view
					.findViewById(R.id.balloon_item_title));
			// A null title clears the text, so a previous marker's title is not left behind in the
			// reused view.
			if (title != null) {
				SpannableString titleText = new SpannableString(title);
				titleText.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
						titleText.length(), 0);
				titleUi.setText(titleText);
			} else {
				titleUi.setText("");
			}

			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) view
					.findViewById(R.id.balloon_item_snippet));
			// The snippet is shown only when it is longer than 12 characters, so a 12-character
			// address appears blank; shorter and null snippets are cleared the same way.
			if (snippet != null && snippet.length() > 12) {
				SpannableString snippetText = new SpannableString(snippet);
				snippetText.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
						snippet.length(), 0);
				snippetUi.setText(snippetText);
			} else {
				snippetUi.setText("");
			}
		}
	}



}
