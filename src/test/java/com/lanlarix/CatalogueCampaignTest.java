/*
 * Drives the home screen's catalogue and campaign buttons, the background check services and the
 * document viewers under Robolectric, against a stub server. Tests swap the server's data
 * directory to simulate missing or broken files. Download services are created by the test from
 * the app's last started intent, and their background tasks can be queued through an overridden
 * AsyncTask executor so that a first try fails before the files come back. Results are read from
 * shared preferences, notifications, toasts, alerts and the next started activity or service.
 */
package com.lanlarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlarix.djvudroid.DjvuViewerActivity;
import com.lanlarix.pdfdroid.PdfViewerActivity;
import com.lanlarix.utils.DownLoadCatalogPdfService;
import com.lanlarix.utils.DownLoadPdfService;
import com.lanlarix.utils.DownloadWebKampanjeService;
import com.lanlarix.utils.DownloadWebService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogueCampaignTest {

	private Application app;
	private HomeScreenActivity home;

	/**
	 * The services' static busy flags outlive any activity, so they are cleared before each test;
	 * a flag left true would make a button show its in-progress alert.
	 */
	@Before
	public void openHome() {
		StubServer.start();
		DownLoadCatalogPdfService.serviceState = false;
		DownLoadPdfService.serviceState = false;
		app = RuntimeEnvironment.getApplication();
		home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
	}

	@After
	public void restoreData() {
		// Tests that point the stub server at an empty or temporary directory rely on this to put
		// the real data back.
		StubServer.dataDir = Paths.get("stubs", "data");
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, 0);
	}

	/**
	 * Counts the children of the vertical column that sits inside the scroll view set as the
	 * viewer's content. A viewer that failed holds one error text instead, which would count as 1.
	 */
	private static int pages(Activity viewer) {
		ViewGroup scroll = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		return ((ViewGroup) scroll.getChildAt(0)).getChildCount();
	}

	/**
	 * Reads the text extra of the notification posted under the given id; in these tests 0 is the
	 * catalogue's and 1 the campaign's.
	 */
	private String notification(int id) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(id).extras.getCharSequence("android.text").toString();
	}

	/** Opens the viewer that the app's ACTION_VIEW resolves to, and returns it. */
	private Activity openViewer(Intent view) {
		// Checking the resolved class first proves that the manifest routes this intent to the PDF
		// viewer, not only that the viewer can open it.
		String viewer = app.getPackageManager().resolveActivity(view, 0).activityInfo.name;
		assertEquals(PdfViewerActivity.class.getName(), viewer);
		return Robolectric.buildActivity(PdfViewerActivity.class, view).setup().get();
	}

	/** Queues the downloads' tries; the first one that runs finds no files on the server. */
	private List<Runnable> failTheFirstTry() throws Exception {
		List<Runnable> tries = new ArrayList<Runnable>();
		// Every AsyncTask started from here on is only queued, so the test decides when each try
		// runs.
		ShadowPausedAsyncTask.overrideExecutor(tries::add);
		// An empty temporary directory leaves the server without files for the first try.
		StubServer.dataDir = Files.createTempDirectory("gone");
		return tries;
	}

	/** Runs the next queued try, the files back on the server after it; true once none is left. */
	private static boolean runNext(List<Runnable> tries) {
		// The real data is put back right after the first run, so only that one try sees the empty
		// server and later tries find the files.
		if (!tries.isEmpty()) {
			tries.remove(0).run();
			StubServer.dataDir = Paths.get("stubs", "data");
		}
		// Used inside Async.until, so each poll runs at most one try and the condition can hold
		// only once the queue is drained.
		return tries.isEmpty();
	}

	@Test
	public void katalogDownloadsOnceThenOpensTheSavedCatalogue() throws Exception {
		Async.click(home.findViewById(R.id.mainScreen_katalog));
		// The catalogue button asks before it downloads; accepting starts the download service.
		assertEquals(Async.text(R.string.alert_downloading_server), Async.alert());
		Async.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// The service intent appears only after the dialog's click has been handled, so the test
		// polls for it.
		Async.until(() -> shadowOf(app).peekNextStartedService() != null);
		// tapped while the service exists and before its download is handed to the background
		ServiceController<DownLoadCatalogPdfService> service = Async.createStartedService(DownLoadCatalogPdfService.class);
		// A second tap in this window must show the in-progress alert instead of offering another
		// download.
		Async.click(home.findViewById(R.id.mainScreen_katalog));
		assertEquals(Async.text(R.string.katalog_download_is_in_under_progress), Async.alert());
		List<Runnable> tries = failTheFirstTry();
		// The start command comes after the executor override, so the download's first try lands
		// in the queue.
		service.startCommand(0, 1);

		// The "VVS" download flag turns false once the file is saved; the default of true makes a
		// missing key count as not done.
		Async.until(() -> runNext(tries) && !prefs("VVS").getBoolean("downloadKatlog", true));
		File saved = new File(Environment.getExternalStorageDirectory(), "vvs/vvs_katalog.pdf");
		// The saved file must have the stub's byte length, so a partial copy fails here.
		assertEquals(Files.size(Paths.get("stubs/data/katalog.pdf")), saved.length());
		assertEquals(Async.text(R.string.notification_catalog_downloaded), notification(0));

		// With the file saved, the same button opens it through an application/pdf ACTION_VIEW
		// intent instead of downloading again.
		Async.click(home.findViewById(R.id.mainScreen_katalog));
		Intent view = Async.nextActivity();
		assertEquals(Uri.fromFile(saved), view.getData());
		assertEquals("application/pdf", view.getType());
		// The stub catalogue has three pages.
		assertEquals(3, pages(openViewer(view)));
	}

	@Test
	public void kampanjeDownloadsOnceThenOpensTheSavedCampaign() throws Exception {
		Async.click(home.findViewById(R.id.mainScreen_kampanje));
		Async.until(() -> shadowOf(app).peekNextStartedService() != null);
		List<Runnable> tries = failTheFirstTry();
		// Unlike the catalogue, the campaign button starts its download without a confirmation
		// dialog.
		Async.runStartedService(DownLoadPdfService.class);
		Async.until(() -> runNext(tries) && !prefs("VVS").getBoolean("download", true));
		assertEquals(Async.text(R.string.notification_kampanje_downloaded), notification(1));

		Async.click(home.findViewById(R.id.mainScreen_kampanje));
		Intent view = Async.nextActivity();
		// The saved campaign's path is whatever the service stored under vvs_kampanje_path, so the
		// test reads it back instead of fixing a file name.
		assertEquals(prefs("VVS").getString("vvs_kampanje_path", null), view.getData().getPath());
		assertEquals(2, pages(openViewer(view)));
	}

	@Test
	public void busyOrOfflineButtonsAlert() {
		// Set directly, the busy flags alone decide the alert; no service is running.
		DownLoadCatalogPdfService.serviceState = true;
		DownLoadPdfService.serviceState = true;
		Async.click(home.findViewById(R.id.mainScreen_kampanje));
		assertEquals(Async.text(R.string.kampanje_download_is_in_under_progress), Async.alert());

		DownLoadCatalogPdfService.serviceState = false;
		DownLoadPdfService.serviceState = false;
		// A null active network makes the app's network check fail.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Async.click(home.findViewById(R.id.mainScreen_kampanje));
		assertEquals(Async.text(R.string.alert_no_connection), Async.alert());
		Async.click(home.findViewById(R.id.mainScreen_katalog));
		// The catalogue asks for confirmation first; the offline alert appears only after the
		// dialog is accepted.
		Async.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(Async.text(R.string.alert_no_connection), Async.alert());
		// Neither offline tap started a service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void backgroundCampaignCheckStoresItThenFollowsTheServersStatus() throws Exception {
		// The check service is built and started the way the system would do it, and it stops
		// itself once its background work ends.
		DownloadWebKampanjeService check = Robolectric.buildService(DownloadWebKampanjeService.class, new Intent())
				.create().startCommand(0, 1).get();
		Async.until(() -> shadowOf(check).isStoppedBySelf());
		// Idling once more runs what the finished work posted to the main looper, such as the
		// toast and the download start.
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences stored = prefs("PrefFile");
		assertEquals("Y", stored.getString("isActive_kampanje", null));
		assertEquals(Async.text(R.string.download_started), ShadowToast.getTextOfLatestToast());
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownLoadPdfService.class.getName(), download.getComponent().getClassName());
		// The download must be started with the PDF URL that the check has just stored.
		assertEquals(stored.getString("pdfUrl_kampanje", null), download.getStringExtra("downloadUrl"));
		// On a first check the campaign is downloaded, not shown.
		assertNull(Async.nextActivity());

		// up to date: the stored campaign is active, so its screen opens
		Robolectric.buildService(DownloadWebKampanjeService.class, new Intent()).create().startCommand(0, 1);
		Async.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(KampanjeActivity.class.getName(), Async.nextActivity().getComponent().getClassName());
		// The second check starts no download.
		assertNull(shadowOf(app).getNextStartedService());

		KampanjeActivity kampanje = Robolectric.buildActivity(KampanjeActivity.class).setup().get();
		// The stored description must appear in the HTML that the web view was loaded with.
		assertTrue(shadowOf((android.webkit.WebView) kampanje.findViewById(R.id.kampain_webview))
				.getLastLoadDataWithBaseURL().data.contains(stored.getString("desc_kampanje", null)));
		ImageView image = (ImageView) kampanje.findViewById(R.id.kampain_Image);
		// The campaign image loads in the background; until it arrives the view holds no bitmap
		// drawable.
		Async.until(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		// Tapping the loaded image opens the saved campaign PDF in the app's own viewer.
		Async.click(image);
		Intent view = Async.nextActivity();
		assertEquals(PdfViewerActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "vvs/vvs_kampanje.pdf").getPath(),
				view.getData().getPath());
	}

	@Test
	public void backgroundCampaignCheckWithoutCampaignOrPdfOpensItsScreen() throws Exception {
		Path noCampaign = Files.createTempDirectory("nocampaign");
		// With an empty server directory there is no campaign at all.
		StubServer.dataDir = noCampaign;
		Robolectric.buildService(DownloadWebKampanjeService.class, new Intent()).create().startCommand(0, 1);
		Async.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(KampanjeStaticActivity.class.getName(), Async.nextActivity().getComponent().getClassName());
		// Without a campaign the static screen opens and no description is stored.
		assertFalse(prefs("PrefFile").contains("desc_kampanje"));
		// Setting up the static screen checks that it can start with nothing stored.
		Robolectric.buildActivity(KampanjeStaticActivity.class).setup();

		// a campaign with an image and no PDF opens the campaign screen
		Files.copy(Paths.get("stubs/data/kampanje.png"), noCampaign.resolve("kampanje.png"));
		Files.write(noCampaign.resolve("kampanje.properties"),
				"start_date=2024-03-01\nend_date=2099-12-31\nimage=kampanje.png\n".getBytes(StandardCharsets.UTF_8));
		Robolectric.buildService(DownloadWebKampanjeService.class, new Intent()).create().startCommand(0, 1);
		Async.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(KampanjeActivity.class.getName(), Async.nextActivity().getComponent().getClassName());
	}

	@Test
	public void backgroundCatalogueCheckStoresTimestampAndUrl() throws Exception {
		// With the firstTime extra, the check also stores the catalogue URL as downloadUrl, clears
		// isNewDownload and toasts the start. Without the extra, the second run below sets
		// isNewDownload and stores no downloadUrl.
		Robolectric.buildService(DownloadWebService.class, new Intent().putExtra("firstTime", true)).create()
				.startCommand(0, 1);
		SharedPreferences stored = prefs("PrefFile");
		Async.until(() -> stored.contains("downloadUrl"));
		assertTrue(stored.getString("url_katalog", "").endsWith("/files/katalog.pdf"));
		assertEquals(stored.getString("url_katalog", ""), stored.getString("downloadUrl", null));
		assertFalse(stored.getBoolean("isNewDownload", true));
		// The stored timestamp is the stub file's modification time in whole seconds; for example,
		// 12345678 ms is stored as 12345.
		assertEquals(Files.getLastModifiedTime(Paths.get("stubs/data/katalog.pdf")).toMillis() / 1000,
				stored.getInt("timestamp_katalog", 0));
		assertEquals(Async.text(R.string.download_started), ShadowToast.getTextOfLatestToast());

		// Clearing the file first means any key seen afterwards was written by the second run.
		stored.edit().clear().commit();
		Robolectric.buildService(DownloadWebService.class, new Intent()).create().startCommand(0, 1);
		Async.until(() -> stored.contains("url_katalog"));
		assertTrue(stored.getBoolean("isNewDownload", false));
		assertFalse(stored.contains("downloadUrl"));
	}

	@Test
	public void networkComingUpResumesBothDownloads() {
		// nothing to resume yet: both services start and stop, leaving the buttons free
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Clicking the decor view idles the main looper, so the connectivity receiver runs.
		Async.click(home.getWindow().getDecorView());
		// With no stored URLs both services still start; running them lets them stop and clear
		// their busy flags.
		Async.runStartedService(DownLoadPdfService.class);
		Async.runStartedService(DownLoadCatalogPdfService.class);
		assertFalse(DownLoadPdfService.serviceState || DownLoadCatalogPdfService.serviceState);

		// These stored URLs stand for interrupted downloads, which the receiver passes on once a
		// usable network comes up.
		prefs("VVS").edit().putString("downloadUrlKampaign", "http://webservice.example/files/kampanje.pdf")
				.putString("downloadUrlKatalog", "http://webservice.example/files/katalog.pdf").commit();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A mobile network that is reported but disconnected must not resume anything.
		NetworkInfo mobileDown = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, false);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileDown);
		shadowOf(connectivity).setActiveNetworkInfo(mobileDown);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Async.click(home.getWindow().getDecorView());
		assertNull(shadowOf(app).getNextStartedService());

		// Wi-Fi up, mobile data still down
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		// A connected Wi-Fi as the active network is enough even while mobile stays down. Both
		// services start, the campaign first and then the catalogue.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Async.click(home.getWindow().getDecorView());
		Intent kampanje = shadowOf(app).getNextStartedService();
		assertEquals(DownLoadPdfService.class.getName(), kampanje.getComponent().getClassName());
		assertEquals("http://webservice.example/files/kampanje.pdf", kampanje.getStringExtra("downloadUrl"));
		Intent katalog = shadowOf(app).getNextStartedService();
		assertEquals(DownLoadCatalogPdfService.class.getName(), katalog.getComponent().getClassName());
		// The catalogue service takes its URL under the extra downloadUrlKatlog, not downloadUrl.
		assertEquals("http://webservice.example/files/katalog.pdf", katalog.getStringExtra("downloadUrlKatlog"));
	}

	@Test
	public void katalogActivityOpensTheSavedCatalogueAndFinishes() {
		// Building the activity is enough: it starts the viewer for the saved catalogue path at
		// once and finishes itself.
		KatalogActivity katalog = Robolectric.buildActivity(KatalogActivity.class).setup().get();
		Intent view = Async.nextActivity();
		assertEquals(PdfViewerActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "vvs/vvs_katalog.pdf").getPath(),
				view.getData().getPath());
		assertTrue(katalog.isFinishing());
	}

	@Test
	public void viewersShowEachPageOrReportWhatTheyCannotOpen() throws Exception {
		File djvu = File.createTempFile("doc", ".djvu");
		// These bytes are enough for the djvu viewer to report the two pages asserted below.
		Files.write(djvu.toPath(), ("AT&TFORM\0\0\0\0DJVMDIRM\0\0\0\0FORM\0\0\0\1DJVUINFO"
				+ "FORM\0\0\0\2DJVUINFO").getBytes(StandardCharsets.ISO_8859_1));
		Intent viewDjvu = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(djvu), "image/vnd.djvu");
		// The manifest must route the djvu MIME type to the djvu viewer.
		assertEquals(DjvuViewerActivity.class.getName(),
				app.getPackageManager().resolveActivity(viewDjvu, 0).activityInfo.name);
		assertEquals(2, pages(Robolectric.buildActivity(DjvuViewerActivity.class, viewDjvu).setup().get()));

		// a document handed in by a content provider is found through its "_data" column
		RoboCursor data = new RoboCursor();
		data.setColumnNames(Arrays.asList("_data"));
		data.setResults(new Object[][] { { new File("stubs/data/katalog.pdf").getAbsolutePath() } });
		Uri document = Uri.parse("content://documents.example/katalog");
		ActivityController<PdfViewerActivity> viewer = Robolectric.buildActivity(PdfViewerActivity.class,
				new Intent(Intent.ACTION_VIEW).setDataAndType(document, "application/pdf"));
		// The cursor is registered before setup, because the viewer resolves the URI while it is
		// being created.
		shadowOf(viewer.get().getContentResolver()).setCursor(document, data);
		assertEquals(3, pages(viewer.setup().get()));
		// The path lookup must close its cursor.
		assertTrue(data.isClosed());

		// A file URI to a path that does not exist makes open throw, so the viewer's column holds
		// only the error text.
		Activity missing = Robolectric.buildActivity(PdfViewerActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/nowhere/vvs.pdf")))).setup().get();
		ViewGroup scroll = (ViewGroup) ((ViewGroup) missing.findViewById(android.R.id.content)).getChildAt(0);
		TextView error = (TextView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
		assertTrue(error.getText().toString().contains("/nowhere/vvs.pdf"));

		// The fallback viewer takes the file name from an extra, not from intent data, and its
		// first content view shows that file's name.
		Activity fallback = Robolectric.buildActivity(pdfView.class, new Intent()
				.putExtra("net.sf.andpdf.extra.PDFFILENAME", djvu.getPath())).setup().get();
		assertEquals(djvu.getName(),
				((TextView) ((ViewGroup) fallback.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		assertNotNull(fallback);
	}
}
