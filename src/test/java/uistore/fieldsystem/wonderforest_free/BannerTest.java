/*
 * Follows the trial and banner flow on the home screen. An unpaid show posts the trial
 * notification and starts MyHTTPCheckIntentService, which the test runs by hand against a local
 * BannerServer. A 200 answer makes the engine load the banner page into the application's WebView.
 * When the page finishes, FreeVerBanner opens with that view, and the JsObject bridge opens
 * Setting, starts a purchase and closes the banner. A missing page or a stopped server must leave
 * no broadcast, WebView or activity; a paid user gets neither notice nor check.
 */
package uistore.fieldsystem.wonderforest_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

import banner.BannerServer;
import jp.co.fieldsystem.billing.BillingPreferencesEdit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class BannerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);

	@After
	public void forgetServer() {
		// Cleared after each test so later tests get the service's default address.
		System.clearProperty("banner.url");
	}

	/** shows the wallpaper on the home screen and runs the banner check that it starts, as Android would */
	private Intent showAndCheck(String bannerUrl) {
		new WallpaperHost(false).show(true);
		// Robolectric only records the service start; the test runs it itself.
		Intent check = shadowApp.getNextStartedService();
		// Set after the show and before onHandleIntent, which is where the service reads it.
		System.setProperty("banner.url", bannerUrl);
		// onHandleIntent runs on the test thread here, so the request has finished when it
		// returns.
		Robolectric.buildService(MyHTTPCheckIntentService.class, check).create().get().onHandleIntent(check);
		// Idling the main looper delivers the .STATUS_CODE broadcast and whatever it posts.
		shadowOf(Looper.getMainLooper()).idle();
		return check;
	}

	/** a button of the page calls the bridge, which answers only for methods exposed to pages */
	private static void pageCalls(Object bridge, String method, Object... args) throws Exception {
		for (Method m : bridge.getClass().getMethods()) {
			// A page can call only methods annotated with JavascriptInterface, so others are
			// passed over.
			if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
				m.invoke(bridge, args);
				// Idled so broadcasts the method sends are delivered before the caller asserts.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail(method + " is not exposed to the page");
	}

	@Test
	public void unpaidShowsTrialNoticeAndBanner() throws Exception {
		BannerServer server = new BannerServer(0);
		Intent check;
		// The server is stopped even if the check throws.
		try {
			check = showAndCheck(server.url());
		} finally {
			server.stop();
		}
		Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), notice.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.trial_message), notice.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(app.getString(R.string.trial_url), shadowOf(notice.contentIntent).getSavedIntent().getDataString());
		assertEquals(MyHTTPCheckIntentService.class.getName(), check.getComponent().getClassName());

		WebView wv = ((MyFreeVerWebView) app).wv;
		// The loaded address is the default banner page, not the local server the check asked; the
		// language is en under the test's locale.
		String url = "https://banner.example/index.php?packagename=" + app.getPackageName() + "&lang=en";
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		// Robolectric's WebView loads nothing, so the page's finish is signalled by hand.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
		Intent opened = shadowApp.getNextStartedActivity();
		assertEquals(FreeVerBanner.class.getName(), opened.getComponent().getClassName());
		FreeVerBanner banner = Robolectric.buildActivity(FreeVerBanner.class, opened).setup().get();
		// The banner activity's content view is that same WebView.
		assertEquals(wv, ((ViewGroup) banner.findViewById(android.R.id.content)).getChildAt(0));

		Object bridge = shadowOf(wv).getJavascriptInterface("JsObject");
		pageCalls(bridge, "SettingOpen");
		assertEquals(Setting.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
		pageCalls(bridge, "BillingOpen", "subscriptions001");
		// A purchase started unpaid is logged and leaves the status unpaid.
		assertEquals("purchase subscriptions001: unpaid", ShadowLog.getLogsForTag("billing").get(0).msg);
		assertFalse(new BillingPreferencesEdit(app).readProductIdStatus("subscriptions001"));
		pageCalls(bridge, "ActivityClose");
		assertTrue(banner.isFinishing());
	}

	@Test
	public void noBannerWithoutAnAnswerOf200() throws Exception {
		BannerServer server = new BannerServer(0);
		// First a path the server does not serve, then a server already stopped: both must end
		// without a broadcast.
		showAndCheck(server.url().replace("index.php", "none.php"));
		server.stop();
		showAndCheck(server.url());
		assertTrue(shadowApp.getBroadcastIntents().isEmpty());
		assertNull(((MyFreeVerWebView) app).wv);
		assertNull(shadowApp.getNextStartedActivity());
	}

	@Test
	public void paidHasNoNoticeNorCheck() {
		WallpaperHost host = new WallpaperHost(false);
		// Paid is written before the show, so the engine sees it when it becomes visible.
		new BillingPreferencesEdit(app).writeProductIdStatus("subscriptions001", true);
		host.show(true);
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		assertNull(shadowApp.getNextStartedService());
	}
}
