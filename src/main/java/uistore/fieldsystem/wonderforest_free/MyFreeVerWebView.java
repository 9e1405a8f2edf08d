package uistore.fieldsystem.wonderforest_free;

import android.app.Application;
import android.webkit.WebView;

/** The application: it holds the one banner WebView that the engine loads and FreeVerBanner shows. */
public class MyFreeVerWebView extends Application {
	/** null until a banner is loaded */
	public WebView wv;
}
