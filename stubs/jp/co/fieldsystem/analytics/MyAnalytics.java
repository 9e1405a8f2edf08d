package jp.co.fieldsystem.analytics;

import android.util.Log;

/** Stand-in for the maker's analytics library: no network, the start, events and stop are logged. */
public class MyAnalytics {
	public void startAnalytics() {
		Log.i("analytics", "start");
	}

	public void checkEvent() {
		Log.i("analytics", "event");
	}

	public void stopAnalytics() {
		Log.i("analytics", "stop");
	}
}
