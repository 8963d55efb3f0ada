/*
 * Exercises the member finder screen, opened from the home screen's button, against the stub
 * server. It covers name and place searches, the mode picker popup, location and address searches,
 * and the detail and map screens that a result leads to. The activity keeps its search modes,
 * coordinates and results in static fields, so every test resets them before building it, and the
 * stub data directory is put back afterwards. Searches finish in the background and are awaited by
 * polling the result list or an alert. Location fixes are fed in through the shadow location
 * manager.
 */
package com.lanlarix;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FinnRoleggerTest {

	private ActivityController<FinnRoleggerActivity> controller;
	private FinnRoleggerActivity activity;
	private LocationManager locationManager;

	@Before
	public void openFromHome() {
		StubServer.start();
		// Static fields survive from one test to the next in the same process; a leftover result
		// list would let results() return at once with stale names.
		FinnRoleggerActivity.searchResultMap = new Vector<Hashtable<String, Object>>();
		FinnRoleggerActivity.searchPartner = true;
		FinnRoleggerActivity.searchAll = false;
		FinnRoleggerActivity.searchGPS = false;
		FinnRoleggerActivity.curLatitude = 0;
		FinnRoleggerActivity.curLongitude = 0;
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		Async.click(home.findViewById(R.id.mainScreen_rolleger));
		// The screen is built from the intent that the home button actually started, so its extras
		// match real use.
		controller = Robolectric.buildActivity(FinnRoleggerActivity.class, Async.nextActivity()).setup();
		activity = controller.get();
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	@After
	public void restoreData() {
		StubServer.dataDir = java.nio.file.Paths.get("stubs", "data");
	}

	private List<String> search(String text) throws Exception {
		((EditText) activity.findViewById(R.id.search_box)).setText(text);
		Async.click(activity.findViewById(R.id.btnSearch));
		return results();
	}

	private List<String> results() throws Exception {
		// Waits for either a non-empty result list or an alert, because a search with no hit only
		// shows an alert.
		Async.until(() -> !activity.getSearchResultMap().isEmpty() || Async.alert() != null);
		List<String> names = new ArrayList<String>();
		for (Hashtable<String, Object> member : FinnRoleggerActivity.getSearchResultMap()) {
			names.add(member.get("name").toString());
		}
		return names;
	}

	private View row(int position) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Builds the row from the adapter directly, so the list does not need a layout pass.
		return list.getAdapter().getView(position, null, list);
	}

	private void tapRow(int position) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The position also serves as the row id.
		list.performItemClick(row(position), position, position);
	}

	private void locateAt(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		// The fix goes to whatever listeners the screen has registered with the shadow manager.
		shadowOf(locationManager).simulateLocation(location);
	}

	@Test
	public void nameSearchDownloadsTheListOnceAndShowsMatchingMembers() throws Exception {
		// The search ignores case and matches part of a name: the upper-case query finds three
		// members.
		assertEquals(listOf("Fjordrør AS", "Oslo Rørleggerservice AS", "Siddis Rør"), search("RØR"));
		View oslo = row(1);
		assertEquals("Oslo", ((TextView) oslo.findViewById(R.id.city)).getText().toString());
		// The phone line shows only for members that have a phone, and the home icon differs per
		// member: the first row shows it and the second does not.
		assertEquals(View.VISIBLE, oslo.findViewById(R.id.telephone).getVisibility());
		assertEquals(View.GONE, oslo.findViewById(R.id.home).getVisibility());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.home).getVisibility());

		// a later search filters the cached list: the server no longer holds one
		StubServer.dataDir = Files.createTempDirectory("empty");
		EditText searchBox = (EditText) activity.findViewById(R.id.search_box);
		searchBox.setText("bryggen");
		// The keyboard's search action runs the same search as the button.
		searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The hit comes from the list cached by the first search, because the server now has none.
		assertEquals(listOf("Bryggen VVS"), results());
		View bryggen = row(0);
		assertEquals(View.GONE, bryggen.findViewById(R.id.telephone).getVisibility());
	}

	@Test
	public void modePickerPopsUpByItselfAndSetsThePlaceMode() throws Exception {
		// The picker shows itself after a delay; 1.5 seconds of main-looper time is enough for it
		// to appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
		assertEquals("Søk etter firma", ((TextView) items.getChildAt(0).findViewById(R.id.title)).getText().toString());
		// The second item switches to the all-places mode and closes the popup.
		Async.click(items.getChildAt(1));
		assertFalse(popup.isShowing());
		assertTrue(FinnRoleggerActivity.searchAll);

		// In this mode a query matches beyond the names: "Bergen" and "varme" also find members
		// whose names do not contain those words.
		assertEquals(listOf("Fjordrør AS", "Bryggen VVS"), search("Bergen"));
		assertEquals(listOf("Fjordrør AS", "Bryggen VVS", "Nidaros Varme og Sanitær", "Drammen VVS-Senter"),
				search("varme"));

		// The top bar icon reopens the picker, and its first item restores partner mode.
		Async.click(activity.findViewById(R.id.topbarIcon));
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Async.click(((ViewGroup) popup.getContentView().findViewById(R.id.tracks)).getChildAt(0));
		assertTrue(FinnRoleggerActivity.searchPartner);
	}

	@Test
	public void leavingBeforeTheModePickerPopsUpShowsNoPicker() {
		// Destroying the screen within the delay must cancel the pending picker, so no popup
		// exists afterwards.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void searchWithNoHitNoTextOrNoNetwork() throws Exception {
		((EditText) activity.findViewById(R.id.search_box)).setText("");
		Async.click(activity.findViewById(R.id.btnSearch));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(((ApplicationController) activity.getApplication()).finnRolleger.isEmpty());

		// a member list with a field missing is not kept, so the next search fetches it again
		StubServer.dataDir = Files.createTempDirectory("broken");
		String members = new String(Files.readAllBytes(Paths.get("stubs/data/medlemmer.json")), UTF_8);
		Files.write(StubServer.dataDir.resolve("medlemmer.json"),
				members.replace("\"tags\":\"varmepumpe, baderom\",", "").getBytes(UTF_8));
		// The broken list yields no hits and leaves the cache empty. Button -1 is BUTTON_POSITIVE;
		// dismissing the alert with it frees the screen for the next search.
		assertEquals(listOf(), search("rør"));
		assertTrue(((ApplicationController) activity.getApplication()).finnRolleger.isEmpty());
		Async.click(ShadowAlertDialog.getLatestAlertDialog().getButton(-1));
		// With the data put back, the same search fetches the list and finds the three members
		// again.
		restoreData();
		assertEquals(listOf("Fjordrør AS", "Oslo Rørleggerservice AS", "Siddis Rør"), search("rør"));

		search("xyz");
		assertEquals(Async.text(R.string.alert_no_record_found), Async.alert());
		Async.click(ShadowAlertDialog.getLatestAlertDialog().getButton(-1));
		// After the no-hit alert, the list's empty view is shown.
		assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());

		ConnectivityManager connectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, a search shows an alert instead of fetching.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		search("rør");
		assertEquals(Async.text(R.string.alert_no_connection), Async.alert());
	}

	@Test
	public void nearMeListsMembersWithin50kmWithTheirDistances() throws Exception {
		// Only GPS is enabled, so the single request goes to that provider and the simulated fix
		// answers it.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Async.click(activity.findViewById(R.id.imgMapIcon));
		locateAt(59.91, 10.75);
		// From this point the 50 km radius keeps two members; the second is 36 km away, shown in
		// whole kilometres.
		assertEquals(listOf("Oslo Rørleggerservice AS", "Drammen VVS-Senter"), results());
		assertEquals("36 km", distance(1));

		// from Drammen the cached list is filtered at the same radius, with distances from there
		Async.click(activity.findViewById(R.id.imgMapIcon));
		locateAt(59.7439, 10.2045);
		// The second fix is handled in the background, so the test waits until the screen has
		// taken the new latitude before it reads the results.
		Async.until(() -> FinnRoleggerActivity.curLatitude == 59.7439);
		// The same two members come from the cached list, now measured from the second point: the
		// first 36 km away and the second 0 km.
		assertEquals(listOf("Oslo Rørleggerservice AS", "Drammen VVS-Senter"), results());
		assertEquals("36 km", distance(0));
		assertEquals("0 km", distance(1));
	}

	private String distance(int position) {
		return ((TextView) row(position).findViewById(R.id.distance)).getText().toString();
	}

	@Test
	public void nearMeWithoutProviderOrFixAlerts() {
		// With both providers off, the request fails at once with the no-location alert.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Async.click(activity.findViewById(R.id.imgMapIcon));
		assertEquals(Async.text(R.string.alert_no_location_found), Async.alert());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// no fix in time and no location known before
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Async.click(activity.findViewById(R.id.imgMapIcon));
		// With a provider on, nothing is shown while the fix is awaited.
		assertNull(Async.alert());
		// After twenty seconds of looper time with no fix, and no location known from before, the
		// same alert appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(Async.text(R.string.alert_no_location_found), Async.alert());
	}

	@Test
	public void addressSearchSavesTheQueryGeocodesAndSearches() throws Exception {
		FinnRoleggerActivity.searchPartner = false;
		FinnRoleggerActivity.searchAll = true;
		// With these modes set, a search intent geocodes its query and searches around the result.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Tromsø"));
		assertEquals(listOf(), results());
		assertEquals(Async.text(R.string.alert_no_record_found), Async.alert());
		// The geocoded coordinates of the query become the current search point.
		assertEquals(69.6492, FinnRoleggerActivity.curLatitude, 1e-6);
		assertEquals(18.9553, FinnRoleggerActivity.curLongitude, 1e-6);
		// The query is saved to the suggestion provider in the background, so the test polls the
		// provider until it returns the query.
		Async.until(() -> {
			Cursor cursor = activity.getContentResolver().query(
					Uri.parse("content://" + SuggestionProvider.AUTHORITY + "/suggestions"),
					new String[] { "query" }, null, null, null);
			return cursor.moveToFirst() && "Tromsø".equals(cursor.getString(0));
		});
		Async.click(ShadowAlertDialog.getLatestAlertDialog().getButton(-1));

		// A free-text address containing punctuation still geocodes and moves the latitude.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Hansen & Sønn, Bergen"));
		Async.until(() -> Async.alert() != null);
		assertEquals(Async.text(R.string.alert_no_record_found), Async.alert());
		assertEquals(60.3913, FinnRoleggerActivity.curLatitude, 1e-6);
		Async.click(ShadowAlertDialog.getLatestAlertDialog().getButton(-1));

		// A place the geocoder cannot find gives the no-address alert, not the no-record one.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Atlantis"));
		Async.until(() -> Async.alert() != null);
		assertEquals(Async.text(R.string.alert_no_address_found), Async.alert());
	}

	@Test
	public void tappedMemberShowsItsDetailsAndActions() throws Exception {
		search("oslo");
		tapRow(0);
		Intent detailIntent = Async.nextActivity();
		FinnRoleggerDetailActivity detail = Robolectric
				.buildActivity(FinnRoleggerDetailActivity.class, detailIntent).setup().get();
		assertEquals("Oslo Rørleggerservice AS", text(detail, R.id.companyTitle));
		// The address puts the street on one line and postcode, comma and city on the next.
		assertEquals("Karl Johans gate 5\n0154, Oslo", text(detail, R.id.companyAddressContent));
		assertEquals("post@oslo-ror.example", text(detail, R.id.companyEmailContent));
		assertEquals(View.GONE, detail.findViewById(R.id.companyShop).getVisibility());

		Async.click(detail.findViewById(R.id.companyWebsiteBedriftsInfo));
		// Only the first 46 characters, the page address, are compared; anything after them is not
		// checked.
		assertEquals("http://www.members-app.example/rorlegger/oslo/",
				Async.nextActivity().getDataString().substring(0, 46));
		Async.click(detail.findViewById(R.id.companyPhoneContent));
		// Tapping a phone number dials it as a tel: URI.
		assertEquals("tel:22 33 44 55", Async.nextActivity().getDataString());
		Async.click(detail.findViewById(R.id.companyPhoneContentManager));
		assertEquals("tel:22 33 44 50", Async.nextActivity().getDataString());
		Async.click(detail.findViewById(R.id.companyEmailContent));
		Intent mail = Async.nextActivity();
		// Tapping the email opens a send intent that carries the address in EXTRA_EMAIL.
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("post@oslo-ror.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Async.click(detail.findViewById(R.id.finn_map_view));
		Intent map = Async.nextActivity();
		assertEquals(ShowOnMapActivity.class.getName(), map.getComponent().getClassName());
		// The latitude travels to the map as a string extra.
		assertEquals("59.9139", map.getStringExtra("LAT"));

		shadowOf((LocationManager) detail.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Directions first ask for a location. The fix simulated after the tap gives the start
		// point, and the member's coordinates give the destination.
		Async.click(detail.findViewById(R.id.get_direction));
		locateAt(60.0, 10.0);
		Async.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals("http://maps.google.com/maps?saddr=60.0,10.0&daddr=59.9139,10.7522",
				Async.nextActivity().getDataString());
	}

	@Test
	public void memberWithoutStreetOrPhonesHidesThoseRows() throws Exception {
		search("bryggen");
		tapRow(0);
		FinnRoleggerDetailActivity detail = Robolectric
				.buildActivity(FinnRoleggerDetailActivity.class, Async.nextActivity()).setup().get();
		// Without a street, the address is just postcode, comma and city.
		assertEquals("5003, Bergen", text(detail, R.id.companyAddressContent));
		assertEquals(View.GONE, detail.findViewById(R.id.phoneRow).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.phoneRowManager).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.companyMaster).getVisibility());

		// get direction with no location provider on: the wait dialog goes and an alert shows
		LocationManager location = (LocationManager) detail.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Async.click(detail.findViewById(R.id.get_direction));
		assertEquals("Kan ikke få plasseringen prøv igjen", Async.alert());
		// No progress dialog may still be showing after the failed request.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		}
	}

	@Test
	public void resultsOnTheMapOpenTheDetailFromAnInfoWindow() throws Exception {
		// Two members match, and each gets one marker.
		search("vvs");
		Async.click(activity.findViewById(R.id.finn_map_view));
		ShowOnMapActivity map = Robolectric.buildActivity(ShowOnMapActivity.class, Async.nextActivity())
				.setup().get();
		// support-v4 wraps the fragment's view in a frame
		ViewGroup mapView = (ViewGroup) ((ViewGroup) map.getSupportFragmentManager()
				.findFragmentById(R.id.map).getView()).getChildAt(0);
		// The markers sit two levels inside the map view's first child, and its second child holds
		// the info window.
		ViewGroup markers = (ViewGroup) ((ViewGroup) mapView.getChildAt(0)).getChildAt(0);
		assertEquals(2, markers.getChildCount());
		Async.click(markers.getChildAt(0));
		View info = ((ViewGroup) mapView.getChildAt(1)).getChildAt(0);
		assertEquals("Bryggen VVS", ((TextView) info.findViewById(R.id.balloon_item_title)).getText().toString());
		// the info window leaves out an address of 12 characters or fewer
		assertEquals("", ((TextView) info.findViewById(R.id.balloon_item_snippet)).getText().toString());
		Async.click(markers.getChildAt(1));
		// A longer address is joined as street, space, postcode, comma and city.
		assertEquals("Bragernes torg 1 3017, Drammen",
				((TextView) info.findViewById(R.id.balloon_item_snippet)).getText().toString());
		// Tapping the info window opens the detail of the member whose marker was tapped last.
		Async.click(info);
		Intent detailIntent = Async.nextActivity();
		assertEquals("Drammen VVS-Senter", detailIntent.getStringExtra("NAME"));
		FinnRoleggerDetailActivity detail = Robolectric
				.buildActivity(FinnRoleggerDetailActivity.class, detailIntent).setup().get();
		// Opened from the map, the detail hides its own map button as INVISIBLE, so the button
		// still takes up its space.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.finn_map_view).getVisibility());
	}

	private static String text(FinnRoleggerDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private static List<String> listOf(String... names) {
		return java.util.Arrays.asList(names);
	}
}
