/*
 * Lets the user search a list of member companies by name, by place or tag text, or by distance
 * from a position. Matches are shown in a list that opens a detail screen or a map. Three static
 * flags pick the mode: the quick-action menu and the map icon set them, and search intents or the
 * location lookup supply a position first. Every search ends in makeConnection, which downloads
 * the member JSON into appController.finnRolleger when that cache is empty, or reuses it. It then
 * hands off on the main thread to handlerNewJson, which rebuilds the static searchResultMap, and
 * finally to handler, which refreshes the list and closes the progress dialog.
 */
package com.lanlarix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.lanlarix.core.models.KilometerFinderGps;
import com.lanlarix.quickaction.ActionItem;
import com.lanlarix.quickaction.QuickAction;
import com.lanlarix.utils.GetLocation;
import com.lanlarix.utils.GetLocation.LocationResult;
import com.lanlarix.utils.OtherUtils;
import com.lanlarix.utils.SOAPConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each Handler field below is built while the activity is constructed on the main thread, so
 * messages sent from worker threads are processed on the main thread.
 */
@SuppressLint("HandlerLeak")
public class FinnRoleggerActivity extends Activity implements Constants {
	/**
	 * Current search matches, read directly by EfficientAdapter on every call and returned by
	 * getSearchResultMap. Being static, it outlives this instance. handlerNewJson assigns a new
	 * Vector on each completed search.
	 */
	static Vector<Hashtable<String, Object>> searchResultMap = new Vector<Hashtable<String, Object>>();
	/**
	 * Each setter in this class sets one flag true and the other two false, and partner mode is
	 * the default. Because they are static, the chosen mode survives recreation of the activity in
	 * the same process.
	 */
	public static boolean searchPartner = true, searchAll = false, searchGPS = false;
	ApplicationController appController;
	public static String FINN_ID = "FINN_ID";
	QuickAction mQuickAction;
	ActionItem partnerAction, allAction;
	EditText searchBox;
	ListView listView;
	EfficientAdapter adapter;
	Button iconLogo, btnSearch;
	SearchRecentSuggestions suggestions;
	SOAPConnection soapConnection;
	/**
	 * Holds the last geocoding response and is written on the geocoding worker thread.
	 */
	private JSONObject jObject;
	/**
	 * Kilometre radius of a GPS search, whether the member list has just been downloaded or comes
	 * from the cache.
	 */
	private final int RADIUS = 50;
	/**
	 * Reference position for GPS searches, filled by gotLocation or by geocoding an address. The
	 * distance filter treats a zero in either coordinate as having no position.
	 */
	public static double curLatitude, curLongitude;
	boolean locationFound = false;
	private CountDownTimerData countDownTimer;
	private SharedPreferences preferences;
	private Editor editor;
	private final String TAG = "JSON123";
	OtherUtils otherUtils;
	Typeface typefaceReg;
	Typeface typefaceSemiBold;
	GetLocation myLocation;
	LocationManager locationManager;
	ImageView emptyList;
	/**
	 * Distances for the last GPS search, keyed by member URL. Each GPS search, downloaded or
	 * cached, replaces it.
	 */
	ArrayList<KilometerFinderGps> kilometerFinderGpsArrayList = new ArrayList<KilometerFinderGps>();

	/**
	 * Returns the live static vector, not a copy. A caller that keeps the returned reference does
	 * not see the new Vector that a later search assigns.
	 */
	public static Vector<Hashtable<String, Object>> getSearchResultMap() {
		return searchResultMap;
	}

	/**
	 * Wires views and listeners and runs no search itself. The adapter is attached at once and
	 * reads the static vector, which may still hold results from an earlier instance. The timer
	 * started at the end opens the mode menu about 1.5 seconds later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finn_rorleger);
		otherUtils = new OtherUtils();
		appController = (ApplicationController) getApplicationContext();
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		typefaceReg = Typeface.createFromAsset(getAssets(),
				"OpenSans_Regular.ttf");
		typefaceSemiBold = Typeface.createFromAsset(getAssets(),
				"OpenSans_Semibold.ttf");
		TextView textViewTitle = (TextView) findViewById(R.id.title_bar_tjenester);
		textViewTitle.setTypeface(typefaceSemiBold);
		myLocation = new GetLocation();
		emptyList = (ImageView) findViewById(android.R.id.empty);
		listView = (ListView) findViewById(android.R.id.list);
		adapter = new EfficientAdapter(this);
		listView.setAdapter(adapter);
		ImageView imgMapIcon = (ImageView) findViewById(R.id.imgMapIcon);
		// Switches to GPS mode and starts a location lookup. The search then runs from gotLocation
		// once a position arrives, without needing any text in the box.
		imgMapIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchGPS = true;
				searchPartner = false;
				searchAll = false;
				getUserLocation();
			}
		});
		Button mapView = (Button) findViewById(R.id.finn_map_view);
		// With no results the map screen still opens, after a toast. Otherwise the first result's
		// coordinates are stored under the lat and lon preference keys before the map starts;
		// gotLocation writes the user's own position to those same keys.
		mapView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Vector<Hashtable<String, Object>> resultMap = FinnRoleggerActivity
						.getSearchResultMap();
				if (resultMap == null || resultMap.size() == 0) {
					Toast.makeText(getApplicationContext(),
							"Ingen sentre funnet for dette stedet",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getApplicationContext(),
							ShowOnMapActivity.class);
					startActivity(intent);
				} else {
					double lat = Double.parseDouble(resultMap.get(0)
							.get("latitude").toString().trim());
					double lon = Double.parseDouble(resultMap.get(0)
							.get("longitude").toString().trim());
					editor = preferences.edit();
					editor.putString("lat", "" + lat);
					editor.putString("lon", "" + lon);
					editor.commit();
					Intent intent = new Intent(getApplicationContext(),
							ShowOnMapActivity.class);
					startActivity(intent);
				}
			}
		});
		// Copies every field of the tapped entry into string extras for the detail screen. Every
		// key read here is set for each entry in handlerNewJson. ISSHOWMAPBTN is the only int
		// extra.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long rowId) {
				EfficientAdapter efficientAdapter = (EfficientAdapter) adapter
						.getAdapter();
				Hashtable<String, Object> resultClickMap = efficientAdapter.getItem(position);
				Intent intent = new Intent(getApplicationContext(),
						FinnRoleggerDetailActivity.class);
				intent.putExtra("NAME", ""
						+ resultClickMap.get("name").toString());
				intent.putExtra("MASTER", ""
						+ resultClickMap.get("master").toString());
				intent.putExtra("GODKJENT_ANSVARSRETT", ""
						+ resultClickMap.get("godkjent_ansvarsrett").toString());
				intent.putExtra("ADDRESS", ""
						+ resultClickMap.get("address").toString());
				intent.putExtra("MEMBERURL", ""
						+ resultClickMap.get("memberUrl").toString());
				intent.putExtra("EMERGENCYCALL", ""
						+ resultClickMap.get("emergencyCall").toString());
				intent.putExtra("EMAIL", ""
						+ resultClickMap.get("email").toString());
				intent.putExtra("LATITUDE", ""
						+ resultClickMap.get("latitude").toString());
				intent.putExtra("LONGITUDE", ""
						+ resultClickMap.get("longitude").toString());
				intent.putExtra("HASSTORE", ""
						+ resultClickMap.get("hasStore").toString());
				intent.putExtra("ISSHOWMAPBTN", 1);
				intent.putExtra("MANAGERPHONE", resultClickMap.get(
						"managerPhone").toString());
				intent.putExtra("WEBSITE", resultClickMap.get("website")
						.toString());
				intent.putExtra("PLACE", resultClickMap.get("place").toString());
				startActivity(intent);
			}
		});
		// The two menu items only change the mode flags and start no search, so the next search
		// uses the chosen mode. GPS mode is not offered here; the map icon is the only way into
		// it.
		partnerAction = new ActionItem();
		partnerAction.setTitle("Søk etter firma");
		partnerAction.setIcon(getResources().getDrawable(
				R.drawable.qaction_partner));
		allAction = new ActionItem();
		allAction.setTitle("Søk etter sted / by");
		allAction.setIcon(getResources()
				.getDrawable(R.drawable.qaction_all));
		iconLogo = (Button) findViewById(R.id.topbarIcon);
		// Builds a fresh QuickAction anchored on the logo on each tap, reusing the same two items.
		// CountDownTimerData.onFinish builds the same menu.
		iconLogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mQuickAction = new QuickAction(v, FinnRoleggerActivity.this);
				mQuickAction.addActionItem(partnerAction);
				mQuickAction.addActionItem(allAction);
				mQuickAction.setAnimStyle(QuickAction.ANIM_AUTO);
				mQuickAction
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								mQuickAction.dismiss();
							}
						});
				mQuickAction.show();
			}
		});
		partnerAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchPartner = true;
				searchAll = false;
				searchGPS = false;
				mQuickAction.dismiss();
			}
		});
		allAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchAll = true;
				searchPartner = false;
				searchGPS = false;
				mQuickAction.dismiss();
			}
		});
		searchBox = (EditText) findViewById(R.id.search_box);
		// Only the keyboard's search action with non-empty text starts a search, and every mode
		// calls the same makeConnection, which reads the flags itself. Any editor action hides the
		// keyboard, and returning true consumes the event.
		searchBox.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent event) {
				// Length is checked before trimming, so a box holding only spaces passes. The
				// filters then trim it to an empty string, which every name, place and tag
				// contains, so all entries match.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						&& textView.getText().toString().length() != 0) {
					if (searchPartner) {
						makeConnection();
					} else if (searchAll) {
						makeConnection();
					} else if (searchGPS) {
						makeConnection();
					}
				}
				checkForKeyPad();
				return true;
			}
		});
		btnSearch = (Button) findViewById(R.id.btnSearch);
		// Applies the same rule as the keyboard search action, for the on-screen button.
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchBoxString = searchBox.getText().toString();
				if (searchBoxString.length() != 0) {
					if (searchPartner) {
						makeConnection();
					} else if (searchAll) {
						makeConnection();
					} else if (searchGPS) {
						makeConnection();
					}
				}
				checkForKeyPad();
			}
		});
		// Runs 1500 ms with 1000 ms ticks. Only onFinish does anything, showing the mode menu
		// once.
		countDownTimer = new CountDownTimerData(1500L, 1000);
		countDownTimer.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// the mode picker must not pop up over a screen that is gone
		countDownTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Receives the geocoding outcome on the main thread. arg1 1 means curLatitude and curLongitude
	 * were set, and the search proceeds in whatever mode is current. arg1 0 covers every failure
	 * the worker reports and shows an alert and the empty-list image.
	 */
	private final Handler handlerAddress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissDialog(3);
			if (msg.arg1 == 0) {
				alertBox(R.string.alert_no_address_found);
				emptyList.setVisibility(View.VISIBLE);
			} else {
				makeConnection();
			}
		}
	};

	/**
	 * Geocodes the address with the Google Geocoding web service on a worker thread and reports to
	 * handlerAddress, which closes progress dialog 3. Only the first result's coordinates are
	 * used. Removing the dialog before showing it makes onCreateDialog build it anew.
	 */
	private void getLocationFromAddress(final String address) {
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(R.string.alert_no_connection);
		} else {
			removeDialog(3);
			showDialog(3);
			// The message is obtained from handler, but sending it through handlerAddress
			// retargets it, so handlerAddress is the one that receives it.
			final Message msg = handler.obtainMessage();
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						// The whole address is URL-encoded. Example: "Storgata 1 & 3 Oslo" becomes
						// "Storgata+1+%26+3+Oslo".
						String addressNew = URLEncoder.encode(address, "UTF-8");
						String jsonRes = httpGet("https://maps.googleapis.com/maps/api/geocode/json?address="
								+ addressNew + "&sensor=true");
						// A reply with any status other than 200 gives null from httpGet and
						// counts as not found.
						if (jsonRes == null) {
							msg.arg1 = 0;
							handlerAddress.sendMessage(msg);
							return;
						}
						jObject = new JSONObject(jsonRes);
						// Any service status other than OK, such as ZERO_RESULTS, is reported as
						// not found.
						if (!jObject.getString("status").equals("OK")) {
							msg.arg1 = 0;
						} else {
							JSONArray result = jObject.getJSONArray("results");
							curLatitude = result.getJSONObject(0)
									.getJSONObject("geometry")
									.getJSONObject("location")
									.getDouble("lat");
							curLongitude = result.getJSONObject(0)
									.getJSONObject("geometry")
									.getJSONObject("location")
									.getDouble("lng");
							msg.arg1 = 1;
						}
						handlerAddress.sendMessage(msg);
					} catch (JSONException e) {
						msg.arg1 = 0;
						e.printStackTrace();
						handlerAddress.sendMessage(msg);
					} catch (final MalformedURLException e) {
						msg.arg1 = 0;
						e.printStackTrace();
						handlerAddress.sendMessage(msg);
					} catch (final IOException e) {
						// This branch is also reached by UnsupportedEncodingException from the
						// encoder, which is an IOException.
						msg.arg1 = 0;
						e.printStackTrace();
						handlerAddress.sendMessage(msg);
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * setIntent makes getIntent return this newest intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Handles search-dialog queries: it saves the query to recent suggestions, copies it into the
	 * box and geocodes it. The mode flags are left unchanged, so in partner or place mode the
	 * typed text, not the geocoded position, decides the matches.
	 */
	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			suggestions = new SearchRecentSuggestions(this,
					SuggestionProvider.AUTHORITY, SuggestionProvider.MODE);
			suggestions.saveRecentQuery(query, null);
			searchBox.setText(query);
			if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
				alertBox(R.string.alert_no_connection);
			} else {
				// Example: "Bergen" becomes "Bergen Near Norway".
				getLocationFromAddress(query + " Near Norway");
			}
		}
	}

	/**
	 * With an empty member cache, downloads the full member list on a worker thread. Otherwise it
	 * sends the marker string NOP, which tells handlerNewJson to filter the existing cache. A
	 * failed download goes straight to handler, so searchResultMap keeps the previous search's
	 * matches.
	 */
	private void makeConnection() {
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox(R.string.alert_no_connection);
		} else {
			removeDialog(1);
			showDialog(1);
			// Once filled, the cache is reused by later searches and downloaded again only after
			// it has been emptied.
			if (appController.finnRolleger.size() <= 0) {
				Thread network = new Thread(new Runnable() {
					public void run() {
						try {
							String jsonRes = httpGet("http://www.members-app.example/medlemmer.json");
							Log.e(TAG, "jsonRes" + jsonRes);
							if (jsonRes != null) {
								Message msg = new Message();
								msg.obj = jsonRes;
								handlerNewJson.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(0);
							}
						} catch (IOException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(0);
						}
					}
				});
				network.start();
			} else {
				// Even from the main thread the message goes through the queue, so handlerNewJson
				// runs after makeConnection has returned.
				Message msg = new Message();
				msg.obj = "NOP";
				handlerNewJson.sendMessage(msg);
			}
		}
	}

	/**
	 * Final step of each search. Invalidating the adapter redraws the list from the vector
	 * currently assigned. An empty result shows the no-record alert, and the empty-list image
	 * hidden here reappears only when that alert's OK is pressed.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetInvalidated();
			dismissDialog(1);
			if (searchResultMap != null && searchResultMap.size() == 0) {
				alertBoxNoRecord(R.string.alert_no_record_found);
			}
			emptyList.setVisibility(View.GONE);
		}
	};

	/**
	 * msg.obj is either the downloaded JSON text or NOP. For JSON it rebuilds the cache of member
	 * entries, each a Hashtable of string values, and then filters. For NOP it filters the
	 * existing cache the same way. Both branches end by messaging handler.
	 */
	private final Handler handlerNewJson = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonRes = msg.obj.toString();
			if (jsonRes != null
					&& !jsonRes.equalsIgnoreCase("NOP")) {
				// The cache is cleared before parsing. If a JSONException occurs partway through,
				// the cache and the results are cleared again, so the next search downloads the list.
				appController.finnRolleger.removeAllElements();
				try {
					// The reply must be a top-level JSON array of member objects. getString throws
					// on any missing key, which ends the whole parse in the catch below.
					final JSONArray jsonArray = new JSONArray(jsonRes);
					Log.i(TAG, "jsonArray size->" + jsonArray.length());
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							Hashtable<String, Object> itemArray = new Hashtable<String, Object>();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							itemArray.put("name",
									jsonObject.getString("name"));
							itemArray.put("place",
									jsonObject.getString("place"));
							itemArray.put(
									"placeSlug",
									jsonObject.getString("placeSlug"));
							itemArray.put("tags",
									jsonObject.getString("tags"));
							// Street, area code and place are joined into one display string with
							// :: after the street. Example: Storgata 1, 0155 and Oslo give
							// Storgata 1::0155, Oslo, and a blank street gives 0155, Oslo. Area
							// code and place are trimmed; the street is not.
							if (jsonObject.getString("streetAddress").toString()
									.trim().length() > 0) {
								itemArray
										.put("address",
												""
														+ jsonObject
																.getString("streetAddress")
														+ "::"
														+ jsonObject
																.getString(
																		"areaCode")
																.toString()
																.trim()
														+ ", "
														+ jsonObject
																.getString(
																		"place")
																.trim());
							} else {
								itemArray.put("address", jsonObject
										.getString("areaCode").toString()
										.trim()
										+ ", "
										+ jsonObject.getString("place").trim());
							}
							itemArray.put("email",
									jsonObject.getString("email"));
							itemArray.put("latitude",
									jsonObject.getString("latitude"));
							itemArray.put("longitude",
									jsonObject.getString("longitude"));
							itemArray.put("website",
									jsonObject.getString("webpage"));
							itemArray
									.put("emergencyCall", jsonObject
											.getString("guardPhone"));
							// hasPhone and hasShop are stored as strings and compared to true,
							// ignoring case, in getView. hasMester becomes master and is only
							// passed on to the detail screen.
							itemArray.put("hasPhone",
									jsonObject.getString("hasPhone"));
							itemArray.put("master",
									jsonObject.getString("hasMester"));
							itemArray
									.put("godkjent_ansvarsrett",
											jsonObject
													.getString("hasGodkjentAnsvarsrett"));
							itemArray.put("hasStore",
									jsonObject.getString("hasShop"));
							// Built from three slugs under a fixed base and the rorlegger path.
							// Example: placeSlug oslo, alias abc and tab1NameSlug om-oss give
							// .../rorlegger/oslo/abc/om-oss. It also links a row to its GPS
							// distance.
							itemArray
									.put("memberUrl",
											"http://www.members-app.example/"
													+ "rorlegger/"
													+ jsonObject
															.getString("placeSlug")
													+ "/"
													+ jsonObject
															.getString("alias")
													+ "/"
													+ jsonObject
															.getString("tab1NameSlug"));
							itemArray
									.put("managerPhone",
											jsonObject
													.getString("managerPhone"));
							appController.finnRolleger.addElement(itemArray);
						}
						// A fresh Vector replaces the old one, and the adapter sees it because it
						// reads the static field on every call.
						if (searchResultMap != null
								&& searchResultMap.size() > 0) {
							searchResultMap.clear();
							searchResultMap = new Vector<Hashtable<String, Object>>();
						} else {
							searchResultMap = new Vector<Hashtable<String, Object>>();
						}
						// Partner mode is a case-insensitive substring match of the trimmed query
						// against the trimmed name. Example: the query rør matches any name
						// containing Rør or RØR.
						if (searchPartner) {
							for (Hashtable<String, Object> element : appController.finnRolleger) {
								if (element
										.get("name")
										.toString().trim().toLowerCase()
										.contains(
												searchBox
														.getText()
														.toString()
														.trim()
														.toLowerCase())) {
									searchResultMap.add(element);
								}
							}
						} else if (searchAll) {
							// Place mode matches when the query occurs in placeSlug, place or
							// tags. The else-if chain adds each entry at most once, even when
							// several fields match.
							for (Hashtable<String, Object> element : appController.finnRolleger) {
								if (element
										.get("placeSlug").toString().trim()
										.toLowerCase()
										.contains(
												searchBox
														.getText()
														.toString()
														.trim().toLowerCase())) {
									searchResultMap.add(element);
								} else if (element
										.get("place")
										.toString().trim().toLowerCase()
										.contains(""
												+ searchBox.getText()
														.toString().trim()
														.toLowerCase())) {
									searchResultMap.add(element);
								} else if (element
										.get("tags")
										.toString().trim().toLowerCase()
										.contains(""
												+ searchBox.getText()
														.toString().trim()
														.toLowerCase())) {
									searchResultMap.add(element);
								}
							}
						} else if (searchGPS) {
							// getView looks up each shown entry's distance in this list by
							// memberUrl.
							if (kilometerFinderGpsArrayList != null) {
								kilometerFinderGpsArrayList.clear();
								kilometerFinderGpsArrayList = new ArrayList<KilometerFinderGps>();
							} else {
								kilometerFinderGpsArrayList = new ArrayList<KilometerFinderGps>();
							}
							// The position is copied once and each entry is compared with it in
							// whole kilometres. A zero latitude or longitude stops the loop at the
							// first entry, which leaves no results and so triggers the no-record
							// alert.
							double latCur = curLatitude;
							double lonCur = curLongitude;
							for (Hashtable<String, Object> element : appController.finnRolleger) {
								double lat = Double.parseDouble(element.get(
										"latitude")
										.toString().trim());
								double lon = Double.parseDouble(element.get(
										"longitude")
										.toString().trim());
								if (latCur != 0 && lonCur != 0) {
									int dist = calculateDistance(latCur,
											lonCur, lat, lon);
									Log.i(TAG, "dist->" + dist);
									// The limit applies after rounding: 50.4 km rounds to 50 and
									// is kept, while 50.5 km rounds to 51 and is dropped.
									if (dist <= RADIUS) {
										searchResultMap.add(element);
										if (kilometerFinderGpsArrayList != null) {
											// The distance is kept as its decimal string; for
											// example, 12 is shown by getView as 12 km.
											KilometerFinderGps finderGps = new KilometerFinderGps(
													element.get(
															"memberUrl")
															.toString().trim(),
													dist + "");
											kilometerFinderGpsArrayList
													.add(finderGps);
										}
									}
								} else {
									Log.e("Latitude not found",
											"longitude not ound");
									break;
								}
							}
						}
					} else {
						// An empty array leaves searchResultMap as it was and the cache empty, so
						// the next search downloads again.
						Log.i(TAG, "jsonArray length 0");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The emptied result vector makes handler show the no-record alert.
					appController.finnRolleger.removeAllElements();
					searchResultMap = new Vector<Hashtable<String, Object>>();
				}
			} else if (jsonRes.equalsIgnoreCase("NOP")) {
				// Cached path: the same filters as the download branch, applied to
				// appController.finnRolleger as it stands.
				if (searchResultMap != null && searchResultMap.size() > 0) {
					searchResultMap.clear();
					searchResultMap = new Vector<Hashtable<String, Object>>();
				} else {
					searchResultMap = new Vector<Hashtable<String, Object>>();
				}
				if (searchPartner) {
					for (Hashtable<String, Object> element : appController.finnRolleger) {
						if (element.get("name")
								.toString().trim().toLowerCase()
								.contains(searchBox.getText().toString().trim().toLowerCase())) {
							searchResultMap.add(element);
						}
					}
				} else if (searchAll) {
					for (Hashtable<String, Object> element : appController.finnRolleger) {
						if (element
								.get("placeSlug")
								.toString().trim().toLowerCase()
								.contains(searchBox.getText().toString().trim().toLowerCase())) {
							searchResultMap.add(element);
						} else if (element.get("place")
								.toString().trim().toLowerCase()
								.contains(""+ searchBox.getText().toString().trim().toLowerCase())) {
							searchResultMap.add(element);
						} else if (element.get("tags")
								.toString().trim().toLowerCase()
								.contains(""+ searchBox.getText().toString().trim().toLowerCase())) {
							searchResultMap.add(element);
						}
					}
				} else if (searchGPS) {
					kilometerFinderGpsArrayList = new ArrayList<KilometerFinderGps>();
					double latCur = curLatitude;
					double lonCur = curLongitude;
					for (Hashtable<String, Object> element : appController.finnRolleger) {
						double lat = Double.parseDouble(element.get(
								"latitude").toString()
								.trim());
						double lon = Double
								.parseDouble(element.get(
										"longitude")
										.toString().trim());
						if (latCur != 0 && lonCur != 0) {
							int dist = calculateDistance(latCur, lonCur, lat,
									lon);
							Log.i(TAG, "dist->" + dist);
							if (dist <= RADIUS) {
								searchResultMap.add(element);
								kilometerFinderGpsArrayList.add(new KilometerFinderGps(element
										.get("memberUrl").toString().trim(), dist + ""));
							}
						} else {
							Log.e("Latitude not found", "longitude not ound");
							break;
						}
					}
				}
			}
			// Runs after either branch, including a failed parse, so dialog 1 closes and the list
			// refreshes.
			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * Hides the soft keyboard using the search button's window token. Both search triggers call it
	 * whether or not a search started.
	 */
	public void checkForKeyPad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
	}

	/**
	 * Builds the progress dialog for three ids: 1 while searching, 2 while finding the device
	 * position, 3 while geocoding an address. Any other id gets a dialog with no message. The user
	 * cannot cancel it, so each flow dismisses it: handler for 1, getUserLocation, gotLocation or
	 * handlerLocation for 2, and handlerAddress for 3.
	 */
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		if (id == 1) {
			dialog.setMessage(getResources().getString(
					R.string.dialog_webservice_loading));
		} else if (id == 2) {
			dialog.setMessage(getResources().getString(
					R.string.dialog_location_loading));
		} else if (id == 3) {
			dialog.setMessage(getResources().getString(
					R.string.dialog_location_address));
		}
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}

	@Override
	public boolean onSearchRequested() {
		return super.onSearchRequested();
	}

	/**
	 * List adapter over the static searchResultMap that keeps no copy, so each refresh reflects
	 * the vector currently assigned. Rows reuse their views through ViewHolder.
	 */
	class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return searchResultMap.size();
		}

		@Override
		public Hashtable<String, Object> getItem(int position) {
			return searchResultMap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
		}

		/**
		 * Fills a row with the place on one line and the name on the other, plus icons and
		 * distance from the entry's flags. Each call sets every icon and the distance in all
		 * branches, so a recycled row keeps nothing from its previous entry.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.finn_rorleger_item,
						null);
				holder = new ViewHolder();
				holder.city = (TextView) convertView.findViewById(R.id.city);
				holder.city.setTypeface(typefaceReg);
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				holder.address.setTypeface(typefaceSemiBold);
				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				holder.distance.setTypeface(typefaceReg);
				holder.home = (ImageView) convertView.findViewById(R.id.home);
				holder.telephone = (ImageView) convertView
						.findViewById(R.id.telephone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Hashtable<String, Object> item = searchResultMap.elementAt(position);
			String tempAdd = ""
					+ item.get("place").toString()
							.trim();
			Log.e(TAG, "" + tempAdd);
			holder.city.setText(tempAdd);
			holder.address.setText((CharSequence) item.get("name"));
			// The home icon needs both a hasStore of true and a non-empty trimmed website.
			if (item.get("hasStore").toString()
					.trim().equalsIgnoreCase("true")) {
				String website = item.get("website")
						.toString().trim();
				if (website != null && website.length() > 0) {
					holder.home.setVisibility(View.VISIBLE);
				} else {
					holder.home.setVisibility(View.GONE);
				}
			} else {
				holder.home.setVisibility(View.GONE);
			}
			// The phone icon shows if hasPhone is true, or otherwise if the trimmed manager phone
			// has more than 3 characters. hasPhone is compared untrimmed, so a value with
			// surrounding spaces does not count as true.
			if (item.get("hasPhone").toString().equalsIgnoreCase("true")) {
				holder.telephone.setVisibility(View.VISIBLE);
			} else {
				String managerPhone = item.get("managerPhone").toString().trim();
				if (managerPhone != null && managerPhone.length() > 3) {
					holder.telephone.setVisibility(View.VISIBLE);
				} else {
					holder.telephone.setVisibility(View.GONE);
				}
			}
			// Distances exist only for GPS searches. The loop compares memberUrl ignoring case and
			// does not stop early, so the last match wins. A row with no matching entry hides its
			// distance.
			if (searchGPS) {
				String km = null;
				for (KilometerFinderGps element : kilometerFinderGpsArrayList) {
					if (element.getMemberUrl().equalsIgnoreCase(
							item.get("memberUrl").toString().trim())) {
						km = element.getDistance();
					}
				}
				if (km == null) {
					holder.distance.setVisibility(View.GONE);
				} else {
					holder.distance.setVisibility(View.VISIBLE);
					holder.distance.setText(km + " km");
				}
			} else {
				holder.distance.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Stored in the row's tag, so findViewById runs only when a row is first inflated.
		 */
		public class ViewHolder {
			TextView city, address, distance;
			ImageView home, telephone;
		}
	}

	/**
	 * Shows dialog 2 and asks GetLocation for a position, with locationResult as the callback. On
	 * a false return the dialog closes and the not-found alert shows at once; otherwise the search
	 * continues in gotLocation.
	 */
	public void getUserLocation() {
		removeDialog(1);
		showDialog(2);
		if (myLocation.getLocation(this, locationResult))
			Log.d("LOCATION-found", "yes");
		else {
			Log.d("LOCATION-NOT", "no");
			dismissDialog(2);
			alertBox(R.string.alert_no_location_found);
		}
	}

	/**
	 * Blocking GET that returns the whole body, or null for any status other than 200. Lines are
	 * joined without their breaks, so a body of the two lines [1, and 2] becomes [1,2]. The read
	 * timeout is 30 seconds and no connect timeout is set. Both callers run it on worker threads.
	 */
	public static String httpGet(String urlString) throws IOException {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(30000);
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			BufferedReader buffrd = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line;
			// The finally block closes the reader and disconnects even when reading fails; the
			// IOException still reaches the caller.
			try {
				while ((line = buffrd.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				buffrd.close();
				conn.disconnect();
			}
			return sb.toString();
		}
		conn.disconnect();
		return null;
	}

	/**
	 * Used when GetLocation delivers no position: it closes dialog 2 and shows the not-found
	 * alert.
	 */
	private final Handler handlerLocation = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissDialog(2);
			alertBox(R.string.alert_no_location_found);
		}
	};

	/**
	 * Callback handed to GetLocation. A position is stored in curLatitude and curLongitude and in
	 * the lat and lon preferences, then the search runs in the current mode. A null position goes
	 * through handlerLocation.
	 */
	public LocationResult locationResult = new LocationResult() {

		@Override
		public void gotLocation(final Location location) {
			Log.d("LOCATION-LISTENER RESPONSE", "RESPONSE");
			dismissDialog(2);
			if (location != null) {
				curLatitude = location.getLatitude();
				curLongitude = location.getLongitude();
				Log.d("LOCATION-LAT", location.getLatitude() + "");
				Log.d("LOCATION-LONG", location.getLongitude() + "");
				editor = preferences.edit();
				editor.putString("lat", "" + curLatitude);
				editor.putString("lon", "" + curLongitude);
				editor.commit();
				makeConnection();
			} else {
				Log.d("LOCATION-NOT", "no");
				handlerLocation.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Non-cancellable single-button alert whose OK only closes it.
	 */
	private void alertBox(int message) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.alert_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Like alertBox, but OK also shows the empty-list image and makes it the list's empty view.
	 */
	private void alertBoxNoRecord(int message) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.alert_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								emptyList.setVisibility(View.VISIBLE);
								listView.setEmptyView(emptyList);
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Only the search text goes into the bundle. Results, mode and position live in static fields
	 * instead.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("SEARCHBOX", searchBox.getText().toString());
	};

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		searchBox.setText(savedInstanceState.getString("SEARCHBOX"));
	};

	/**
	 * One-shot timer that opens the mode menu, anchored on the logo, when it finishes. onCreate
	 * starts it and onDestroy cancels it.
	 */
	public class CountDownTimerData extends CountDownTimer {
		public CountDownTimerData(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			mQuickAction = new QuickAction(iconLogo, FinnRoleggerActivity.this);
			mQuickAction.addActionItem(partnerAction);
			mQuickAction.addActionItem(allAction);
			mQuickAction.setAnimStyle(QuickAction.ANIM_AUTO);
			mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mQuickAction.dismiss();
				}
			});
			mQuickAction.show();
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	/**
	 * Great-circle distance in whole kilometres, by the haversine formula on a sphere of radius
	 * 6371 km; the local R hides the resource class R inside this method. Example: two points 1
	 * degree of latitude apart on one meridian give a ≈ 7.6e-5, c ≈ 0.01745 rad and a distance of
	 * about 111.2, which is returned as 111.
	 */
	public int calculateDistance(double userLat, double userLng,
			double venueLat, double venueLng) {
		final int R = 6371; // Radius of the earth
		double latDistance = Math.toRadians(userLat - venueLat);
		double lngDistance = Math.toRadians(userLng - venueLng);
		double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
				+ Math.cos(Math.toRadians(userLat))
				* Math.cos(Math.toRadians(venueLat)) * Math.sin(lngDistance / 2)
				* Math.sin(lngDistance / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double distance = R * c;
		return (int) Math.round(distance);
	}
}
