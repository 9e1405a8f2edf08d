package jp.co.fieldsystem.analytics;

import android.content.Context;
import android.service.wallpaper.WallpaperService;

/** Stand-in for the maker's analytics of a wallpaper engine: logs only, as MyAnalytics. */
public class MyAnalyticsWallpaper extends MyAnalytics {
	public MyAnalyticsWallpaper(Context context, WallpaperService.Engine engine) {
	}
}
