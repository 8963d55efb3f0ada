/*
 * Drives the service screens, the Mer screen and its contact buttons, the PDF viewer, the SOAP
 * client, the download notification and the map balloon view under Robolectric. Screens are
 * reached by clicking: openFromHome builds a fresh home screen, clicks one button and builds the
 * activity from the intent that click started, and deeper screens repeat that click-then-build
 * step. The SOAP test starts StubServer and collects the listener's two values in an array.
 */
package com.lanlarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.lanlarix.utils.BalloonOverlayView;
import com.lanlarix.utils.NotificationHelper;
import com.lanlarix.utils.SOAPConnection;

import java.util.Stack;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServicesMoreTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each call builds a new home screen, so no click state carries over between calls.
	 */
	private <T extends android.app.Activity> T openFromHome(int button, Class<T> screen) {
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		Async.click(home.findViewById(button));
		return Robolectric.buildActivity(screen, Async.nextActivity()).setup().get();
	}

	/**
	 * Native graphics mode makes Robolectric draw real bitmap pixels, which the alpha checks at
	 * the image's corner and centre depend on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eachServiceShowsItsTitleRoundedImageAndPage() throws Exception {
		TjenesterActivity tjenester = openFromHome(R.id.mainScreen_tjenester, TjenesterActivity.class);
		int[] images = { R.id.saniteranlegg, R.id.varmeanlegg, R.id.varmepumper, R.id.rorleggerTjenester,
				R.id.vannernsing, R.id.sentralstovsugar };
		String[] titles = { "Sanitæranlegg", "Varmeanlegg", "Varmepumpe", "Rørleggertjenester", "Vannrensing",
				"Sentralstøvsuger" };
		for (int i = 0; i < images.length; i++) {
			Async.click(tjenester.findViewById(images[i]));
			TjenesterDetailsActivity detail = Robolectric
					.buildActivity(TjenesterDetailsActivity.class, Async.nextActivity()).setup().get();
			assertEquals(titles[i], ((TextView) detail.findViewById(R.id.title_bar)).getText().toString());
			// Pages are numbered from one in button order: i = 0 expects service1.html and i = 5
			// expects service6.html, loaded from the asset folder.
			String page = "service" + (i + 1) + ".html";
			assertEquals("file:///android_asset/" + page,
					shadowOf((WebView) detail.findViewById(R.id.service_webview)).getLastLoadedUrl());
			// Opening and closing the asset makes the test fail with an IOException when the page
			// named in the URL is missing from the assets.
			app.getAssets().open(page).close();
			Bitmap image = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.tjensterImage)).getDrawable())
					.getBitmap();
			// getPixel returns ARGB, and the unsigned shift keeps only alpha as 0 to 255
			// (0xFF336699 >>> 24 is 0xFF, where >> would give -1); a transparent corner and an
			// opaque centre mean the image was drawn with rounded corners.
			assertEquals(0, image.getPixel(0, 0) >>> 24);
			assertEquals(0xff, image.getPixel(image.getWidth() / 2, image.getHeight() / 2) >>> 24);
		}
	}

	@Test
	public void merButtonsOpenTheirScreensAndLinks() {
		MerActivity mer = openFromHome(R.id.mainScreen_mer, MerActivity.class);
		Async.click(mer.findViewById(R.id.vvsExsperten));
		// The about screen is only built from the captured intent, so this checks just that it
		// starts without throwing.
		Robolectric.buildActivity(OmVVSEkspertanActivity.class, Async.nextActivity()).setup();
		Async.click(mer.findViewById(R.id.facebook));
		assertEquals(app.getString(R.string.facebook_link), Async.nextActivity().getDataString());
		Async.click(mer.findViewById(R.id.netside));
		assertEquals("http://www.plumbing-company.example", Async.nextActivity().getDataString());
		Async.click(mer.findViewById(R.id.loginBtn));
		assertEquals("http://intranet.plumbing-company.example/login", Async.nextActivity().getDataString());

		Async.click(mer.findViewById(R.id.billMelem));
		BillMelemActivity bli = Robolectric.buildActivity(BillMelemActivity.class, Async.nextActivity()).setup()
				.get();
		Async.click(bli.findViewById(R.id.bill_phone_content));
		Intent call = Async.nextActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + app.getString(R.string.bill_phone_content), call.getDataString());
		Async.click(bli.findViewById(R.id.bill_email_content));
		assertEquals(app.getString(R.string.bill_email_content),
				Async.nextActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void onlinePdfLoadsTheDocumentViewerUnderAProgressDialog() {
		String url = "http://webservice.example/files/katalog.pdf";
		PdfWebView screen = Robolectric.buildActivity(PdfWebView.class, new Intent().putExtra("downloadUrl", url))
				.setup().get();
		WebView webView = (WebView) screen.findViewById(R.id.webView);
		// The PDF address is URL-encoded into the Google Docs viewer query: each ':' becomes %3A
		// and each '/' becomes %2F.
		assertEquals("https://docs.google.com/gview?embedded=true&url=http%3A%2F%2Fwebservice.example%2Ffiles%2Fkatalog.pdf",
				shadowOf(webView).getLastLoadedUrl());
		// The progress dialog must be showing after setup and dismissed once the view's
		// WebViewClient reports the page finished; calling onPageFinished directly triggers that
		// without loading anything.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		assertFalse(progress.isShowing());
	}

	/**
	 * Returns {result, ok} as the listener reported them; both stay null if the listener was never
	 * called.
	 */
	private static Object[] soapCall(String method) throws InterruptedException {
		final Object[] answer = new Object[2];
		SOAPConnection connection = new SOAPConnection();
		connection.createSOAPConnection("http://webservice.example/services/services.php", "hellowsdl",
				"hellowsdl/" + method, method);
		// The body holds name/value pairs pushed value first, so the top of the stack is "version"
		// over 1.5, then "timestamp" over 0.
		Stack<Object> body = new Stack<Object>();
		body.push(0);
		body.push("timestamp");
		body.push(1.5);
		body.push("version");
		connection.setSOAPBody(body);
		// The lambda may only write into an effectively final holder, so the array carries both
		// values out to the caller, and join below must finish before they are read.
		connection.setServerResponseListener((result, ok) -> {
			answer[0] = result;
			answer[1] = ok;
		});
		connection.start();
		connection.join();
		return answer;
	}

	@Test
	public void soapConnectionHandsTheAnswerOrTheFailureToItsListener() throws Exception {
		StubServer.start();
		Object[] answer = soapCall("Katalog");
		assertEquals(true, answer[1]);
		// The result is unwrapped as a SoapObject whose return property is a Vector; its first
		// item's status SoapObject must hold RE0 as its first property.
		SoapObject item = (SoapObject) ((Vector<?>) ((SoapObject) answer[0]).getProperty("return")).elementAt(0);
		assertEquals("RE0", ((SoapObject) item.getProperty("status")).getProperty(0).toString());

		// A method the server does not know must reach the listener as ok false with a null
		// result.
		answer = soapCall("Unknown");
		assertEquals(false, answer[1]);
		assertNull(answer[0]);
	}

	@Test
	public void notificationHelperShowsProgressThenRemovesIt() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationHelper helper = new NotificationHelper(app);
		helper.createNotification();
		// The helper posts under id 1 with text of the form N% complete, and the ongoing flag must
		// be set in its flags bit mask.
		Notification shown = shadowOf(manager).getNotification(1);
		assertEquals("0% complete", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		helper.progressUpdate(40);
		assertEquals("40% complete",
				shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		helper.completed();
		assertNull(shadowOf(manager).getNotification(1));
	}

	@Test
	public void balloonShowsTitleAndSnippetAndHidesWhatIsMissing() {
		BalloonOverlayView balloon = new BalloonOverlayView(app, 0, 0);
		TextView title = (TextView) balloon.findViewById(R.id.balloon_item_title);
		TextView snippet = (TextView) balloon.findViewById(R.id.balloon_item_snippet);
		balloon.setData(new OverlayItem(new GeoPoint(60391300, 5322100), "Fjordrør AS", "Strandgaten 12"));
		assertEquals("Fjordrør AS", title.getText().toString());
		assertEquals("Strandgaten 12", snippet.getText().toString());
		// With a null title the title view must be GONE while the snippet stays visible, even
		// though the previous item had set a title.
		balloon.setData(new OverlayItem(new GeoPoint(60391300, 5322100), null, "Strandgaten 12"));
		assertEquals(View.GONE, title.getVisibility());
		assertEquals(View.VISIBLE, snippet.getVisibility());
	}
}
