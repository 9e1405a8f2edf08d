/*
 * Shows the application's banner WebView as this activity's content and, while the activity
 * exists, listens for three broadcasts named after the package. Close finishes the activity,
 * settings opens Setting, and billing starts a purchase of the itemkey extra.
 */
package uistore.fieldsystem.wonderforest_free;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.co.fieldsystem.billing.CheckSubscriptionsStatus;

/** Shows the banner page that the engine loaded into the application's WebView; the page's JsObject reaches it by broadcast. */
public class FreeVerBanner extends Activity {

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent i) {
			String action = i.getAction();
			// Only the three registered actions arrive, so the else branch is the billing action.
			if (action.endsWith(".BANNER_CLOSE")) {
				finish();
			} else if (action.endsWith(".SETTING_OPEN")) {
				startActivity(new Intent(ctx, Setting.class));
			} else {
				new CheckSubscriptionsStatus(ctx).purchase(i.getStringExtra("itemkey"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView wv = ((MyFreeVerWebView) getApplication()).wv;
		// A view can have only one parent, so the WebView is detached from any earlier container
		// first.
		if (wv.getParent() != null) {
			((ViewGroup) wv.getParent()).removeView(wv);
		}
		setContentView(wv);
		IntentFilter filter = new IntentFilter(getPackageName() + ".BANNER_CLOSE");
		filter.addAction(getPackageName() + ".SETTING_OPEN");
		filter.addAction(getPackageName() + ".BILLING_OPEN");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
