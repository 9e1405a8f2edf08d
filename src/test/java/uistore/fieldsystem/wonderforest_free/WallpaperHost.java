/*
 * Stands in for a launcher so tests can drive the Action wallpaper engine without a real window.
 * The constructor gets the engine from a Robolectric-created service. It hands the engine a proxy
 * SurfaceHolder whose lockCanvas always returns a Canvas over the surface Bitmap, so every frame
 * drawn ends up in that bitmap for pixel checks. Preview and visibility flags go on the engine's
 * ShadowEngine before the engine callback that follows them. Helpers map 1024-unit stage
 * coordinates to surface pixels for touches, taps and pixel reads.
 */
package uistore.fieldsystem.wonderforest_free;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import jp.co.fieldsystem.livewallpaper_lib.MyWallpaperService;

/** Does the wallpaper host's part for Action: a phone-sized surface drawn into a Bitmap, visibility, touches. */
class WallpaperHost {
	static final int W = 480, H = 800;
	final Bitmap surface = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
	final MyWallpaperService.MyEngine engine;
	private final ShadowEngine host;

	WallpaperHost(boolean preview) {
		// The Action service is created and its engine is cast to the library's MyEngine, so
		// Action must hand out that engine type.
		engine = (MyWallpaperService.MyEngine) Robolectric.setupService(Action.class).onCreateEngine();
		host = Shadow.extract(engine);
		host.preview = preview;
		Canvas canvas = new Canvas(surface);
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
		engine.onCreate(holder);
		// The engine is told the surface is 480 by 800, the same size as the bitmap, so its
		// drawing and the stage mapping agree.
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, W, H);
	}

	void show(boolean visible) {
		host.visible = visible;
		engine.onVisibilityChanged(visible);
	}

	/** lets the clock run, and with it the frames */
	void run(long ms) {
		// Advances the main looper's clock by ms and runs every task that falls due in that time.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** the 1024 stage covers the surface's height and stands in the middle of its width */
	static float x(float stageX) {
		// The stage is scaled so 1024 units fill H, which makes it 800 pixels wide, and half the
		// 320-pixel overflow is cut from each side. For example, stage x 512 gives 512*800/1024 -
		// 160 = 240, the surface's middle, and stage x 0 gives -160, off the left edge.
		return stageX * H / 1024 - (H - W) / 2f;
	}

	static float y(float stageY) {
		// Only scaled, with no offset; stage y 1024 gives 800.
		return stageY * H / 1024;
	}

	void touch(int motionAction, float stageX, float stageY) {
		// Down time, event time and meta state are all 0.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, motionAction, x(stageX), y(stageY), 0));
	}

	/** a tap on the home screen */
	void tap(float stageX, float stageY) {
		// The casts truncate toward zero, so fractional pixel positions round toward the top-left.
		engine.onCommand(WallpaperManager.COMMAND_TAP, (int) x(stageX), (int) y(stageY), 0, null, false);
	}

	int pixel(float stageX, float stageY) {
		return surface.getPixel((int) x(stageX), (int) y(stageY));
	}

	static void save(Bitmap bitmap, String file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
