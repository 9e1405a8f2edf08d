/*
 * Requests the banner page on the IntentService's worker thread, with ten-second connect and read
 * limits; only a 200 answer leads to the broadcast, any other code or an IOException ends
 * silently.
 */
package uistore.fieldsystem.wonderforest_free;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the banner server for this package's page in this language; when it answers 200, the
 * .STATUS_CODE broadcast tells the engine to load the banner. The system property banner.url
 * points it at another server.
 */
public class MyHTTPCheckIntentService extends IntentService {

	public MyHTTPCheckIntentService() {
		super("MyHTTPCheckIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A language code such as en, which the banner test expects.
		String lang = getResources().getConfiguration().locale.getLanguage();
		String url = System.getProperty("banner.url", "https://banner.example/index.php")
				+ "?packagename=" + getPackageName() + "&lang=" + lang;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				sendBroadcast(new Intent(getPackageName() + ".STATUS_CODE"));
			}
			// Reached only when no exception occurred.
			connection.disconnect();
		} catch (IOException e) {
			// no banner this time
		}
	}
}
