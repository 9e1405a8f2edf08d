/*
 * Writes pictures and printouts to look at instead of asserting. It starts the Start activity and
 * prints its latest toast and the activity it opened for a result. It then shows the wallpaper in
 * preview and saves the surface before and after pressing candle 4 and the fairy. Finally it
 * renders the Setting screen into a bitmap of the host's size. All images go to target/start.
 */
package uistore.fieldsystem.wonderforest_free;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import jp.co.fieldsystem.livewallpaper_lib.MyContent;

/**
 * Starts the app as a user meets it, with Robolectric as the host (unpaid, as a run can't buy):
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		File dir = new File("target/start");
		// Creates the folder when it is missing; the result is not checked.
		dir.mkdirs();
		Start start = Robolectric.setupActivity(Start.class);
		System.out.println("Start's toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("Start opened: " + shadowOf(start).getNextStartedActivityForResult().intent);

		WallpaperHost preview = new WallpaperHost(true);
		preview.show(true);
		// Waits until a fairy is in view, so the saved picture and the press can include it.
		MyContent fairy = ActionTest.fairyInView(preview);
		WallpaperHost.save(preview.surface, dir + "/wallpaper-before.png");
		preview.touch(MotionEvent.ACTION_DOWN, ActionTest.CANDLE4[0], ActionTest.CANDLE4[1]);
		preview.touch(MotionEvent.ACTION_DOWN, fairy.nowX + fairy.nowScaleX * 125, fairy.nowY + fairy.nowScaleY * 100);
		// Both presses come before this run, so the after picture shows their effect following
		// host.run(500).
		preview.run(500);
		WallpaperHost.save(preview.surface, dir + "/wallpaper-after.png");

		View decor = Robolectric.setupActivity(Setting.class).getWindow().getDecorView();
		// A view never measured and laid out has no size and draws nothing, so the decor view is
		// given exactly W by H first.
		decor.measure(View.MeasureSpec.makeMeasureSpec(WallpaperHost.W, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(WallpaperHost.H, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, WallpaperHost.W, WallpaperHost.H);
		Bitmap shot = Bitmap.createBitmap(WallpaperHost.W, WallpaperHost.H, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		WallpaperHost.save(shot, dir + "/setting.png");
		System.out.println("Written to " + dir.getAbsolutePath() + ": wallpaper-before.png, wallpaper-after.png"
				+ " (the candle at the left pressed out, the fairy pressed), setting.png");
	}
}
