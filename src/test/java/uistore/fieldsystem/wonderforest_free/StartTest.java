/*
 * Checks under Robolectric that starting Start shows a long toast naming the wallpaper to pick,
 * launches the system live-wallpaper chooser for a result, and finishes on whatever result comes
 * back.
 */
package uistore.fieldsystem.wonderforest_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void toastThenChooserClosedByAnyResult() {
		// setupActivity drives the activity through create, start and resume, so the toast and
		// chooser launch have already happened when this returns.
		Start start = Robolectric.setupActivity(Start.class);
		assertEquals("Choose \"Wonder Forest (free)\" from the list.", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		ShadowActivity.IntentForResult chooser = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.intent.getAction());
		// A cancel with no data shows that the finish does not depend on the user actually
		// choosing a wallpaper.
		shadowOf(start).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertTrue(start.isFinishing());
	}
}
