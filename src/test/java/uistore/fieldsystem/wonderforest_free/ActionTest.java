/*
 * Drives the wallpaper engine through WallpaperHost with Robolectric's native graphics, so drawn
 * pixels can be read back and classed by colour. The tests check that the scene draws and moves.
 * Unpaid users get every option whatever is stored, paid users what they stored. Presses, taps and
 * drags act in preview and on the home screen, and a preference changed while shown takes effect.
 */
package uistore.fieldsystem.wonderforest_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import jp.co.fieldsystem.billing.BillingPreferencesEdit;
import jp.co.fieldsystem.livewallpaper_lib.MyContent;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionTest {
	/** the middle of candle 4's flame, and candle 4's box; candle 6 and 8 likewise */
	static final float[] FLAME4 = {256, 640}, CANDLE4 = {256, 740}, FLAME6 = {338, 780}, CANDLE6 = {346, 804}, FLAME8 = {579, 851}, CANDLE8 = {579, 960};

	static boolean flame(int c) {
		// Flame means red above 220, green between 130 and 210 exclusive, blue below 100.
		return Color.red(c) > 220 && Color.green(c) > 130 && Color.green(c) < 210 && Color.blue(c) < 100;
	}

	static boolean lit(WallpaperHost host, float[] flame) {
		return flame(host.pixel(flame[0], flame[1]));
	}

	/** the fairy on show, once it is in view and clear of the bell, which the back one flies behind */
	static MyContent fairyInView(WallpaperHost host) {
		// Up to 60 calls of host.run(250) before giving up.
		for (int i = 0; i < 60; i++) {
			host.run(250);
			// pixi1 is taken whenever pixi0 is hidden.
			MyContent fairy = host.engine.get(host.engine.get("pixi0").visible ? "pixi0" : "pixi1");
			// The same scaled offset from nowX is used below for pixel sampling and touches.
			float x = fairy.nowX + fairy.nowScaleX * 125;
			if (x > 260 && x < 560) {
				return fairy;
			}
		}
		throw new AssertionError("no fairy came into view");
	}

	/** after the engine started, as its subscription check records unpaid */
	static void setOptions(boolean paid, boolean on) {
		Context app = RuntimeEnvironment.getApplication();
		new BillingPreferencesEdit(app).writeProductIdStatus("subscriptions001", paid);
		app.getSharedPreferences(Action.SHARED_PREFS_NAME, 0).edit()
				.putBoolean("rousoku", on).putBoolean("pix", on).putBoolean("tckira", on).commit();
	}

	static boolean sparkles(WallpaperHost host) {
		// Looks at kira0 to kira99.
		for (int i = 0; i < 100; i++) {
			if (host.engine.get("kira" + i).visible) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void sceneShowsAndMoves() {
		WallpaperHost host = new WallpaperHost(true);
		host.show(true);
		assertEquals(Color.rgb(18, 48, 30), host.pixel(230, 1000));
		for (float[] flame : new float[][] {FLAME4, FLAME6, FLAME8}) {
			assertTrue(lit(host, flame));
		}
		MyContent fairy = fairyInView(host);
		int fairyPixels = 0;
		// 9 by 7 samples, 63 points 10 px apart around the fairy; more than 20 must have red above
		// 200, green below 160 and blue above 180.
		for (int dx = -40; dx <= 40; dx += 10) {
			for (int dy = -30; dy <= 30; dy += 10) {
				int c = host.pixel(fairy.nowX + fairy.nowScaleX * 125 + dx, fairy.nowY + fairy.nowScaleY * 100 + dy);
				fairyPixels += Color.red(c) > 200 && Color.green(c) < 160 && Color.blue(c) > 180 ? 1 : 0;
			}
		}
		assertTrue("fairy drawn where it is: " + fairyPixels, fairyPixels > 20);

		int[] box = {(int) WallpaperHost.x(224), (int) WallpaperHost.y(570), 50, 78};
		// A 50 x 78 px region at stage point 224, 570, converted by WallpaperHost.x and y,
		// compared again after host.run(200).
		Bitmap before = Bitmap.createBitmap(host.surface, box[0], box[1], box[2], box[3]);
		float x = fairy.nowX, y = fairy.nowY;
		host.run(200);
		assertFalse("flame moves", before.sameAs(Bitmap.createBitmap(host.surface, box[0], box[1], box[2], box[3])));
		assertTrue("fairy moves", x != fairy.nowX || y != fairy.nowY);

		host.show(false);
		host.engine.onDestroy();
		// Three analytics log entries are expected once the engine is hidden and destroyed.
		assertEquals(3, ShadowLog.getLogsForTag("analytics").size());
	}

	@Test
	public void optionsComeFromPreferencesOnlyWhenPaid() {
		for (boolean paid : new boolean[] {false, true}) {
			WallpaperHost host = new WallpaperHost(true);
			// Every option is stored off: an unpaid run still shows candle, fairy and sparkles, a
			// paid run none of them.
			setOptions(paid, false);
			host.show(true);
			host.run(100);
			host.touch(MotionEvent.ACTION_DOWN, 100, 100);
			assertEquals(!paid, lit(host, FLAME4));
			assertEquals(!paid, host.engine.get("pixi0").visible || host.engine.get("pixi1").visible);
			assertEquals(!paid, sparkles(host));
		}
	}

	@Test
	public void touchesBlowCandlesScareFairiesAndSparkle() {
		WallpaperHost preview = new WallpaperHost(true);
		preview.show(true);
		preview.run(100);
		preview.touch(MotionEvent.ACTION_DOWN, CANDLE4[0], CANDLE4[1]);
		// host.run(40) follows each press; a second press on the same candle lights it again.
		preview.run(40);
		assertFalse(lit(preview, FLAME4));
		preview.touch(MotionEvent.ACTION_DOWN, CANDLE4[0], CANDLE4[1]);
		preview.run(40);
		assertTrue(lit(preview, FLAME4));

		MyContent fairy = fairyInView(preview);
		float x = fairy.nowX;
		preview.touch(MotionEvent.ACTION_DOWN, fairy.nowX + fairy.nowScaleX * 125, fairy.nowY + fairy.nowScaleY * 100);
		preview.run(1400);
		// After host.run(1400) the fairy's nowX must be more than 600 from where it was pressed.
		assertTrue("the fairy flees: " + x + " -> " + fairy.nowX, Math.abs(fairy.nowX - x) > 600);

		WallpaperHost home = new WallpaperHost(false);
		home.show(true);
		home.run(100);
		home.tap(CANDLE6[0], CANDLE6[1]);
		home.touch(MotionEvent.ACTION_DOWN, CANDLE8[0], CANDLE8[1]);
		home.run(40);
		assertFalse("a tap blows it out", lit(home, FLAME6));
		assertTrue("a press on the home screen is no tap", lit(home, FLAME8));

		for (int i = 0; i < 100; i++) {
			// All sparkles are hidden first, so any visible one afterwards comes from the drag.
			home.engine.get("kira" + i).visible = false;
		}
		for (int i = 0; i < 12; i++) {
			// Twelve ACTION_MOVE events, one pixel apart on both axes.
			home.touch(MotionEvent.ACTION_MOVE, 600 + i, 300 + i);
		}
		assertTrue("a drag leaves sparkles", sparkles(home));
	}

	@Test
	public void changedOptionAppliesWhileShown() {
		WallpaperHost home = new WallpaperHost(false);
		// Paid with every option on, so the stored value rules and can be switched while shown.
		setOptions(true, true);
		home.show(true);
		home.run(100);
		assertTrue(lit(home, FLAME4));
		// The change is expected to reach the engine through its preference listener; after
		// host.run(40) the flame is gone.
		RuntimeEnvironment.getApplication().getSharedPreferences(Action.SHARED_PREFS_NAME, 0)
				.edit().putBoolean("rousoku", false).commit();
		home.run(40);
		assertFalse(lit(home, FLAME4));
	}
}
