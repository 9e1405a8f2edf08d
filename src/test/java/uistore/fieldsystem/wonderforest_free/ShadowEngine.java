/*
 * Replaces WallpaperService.Engine's isPreview and isVisible with two settable fields;
 * MyWallpaperService's left() uses isPreview to pick previewX over xOffset.
 */
package uistore.fieldsystem.wonderforest_free;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The wallpaper host's part that Robolectric lacks: whether the engine runs in preview and is visible. */
@Implements(WallpaperService.Engine.class)
public class ShadowEngine {
	/**
	 * Both start false: home screen, not visible.
	 */
	public boolean preview, visible;

	@Implementation
	public boolean isPreview() {
		return preview;
	}

	@Implementation
	public boolean isVisible() {
		return visible;
	}
}
