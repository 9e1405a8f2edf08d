/*
 * Opens the Setting preference screen with Robolectric after storing every option off. Unpaid, the
 * screen begins with the trial category, the three boxes show checked and are disabled, and the
 * last row uses the resetbutton_off layout. Paid, it begins with the settings title, and the boxes
 * show the stored values and can be changed. Its reset button then sets all three back on.
 */
package uistore.fieldsystem.wonderforest_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.fieldsystem.billing.BillingPreferencesEdit;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	static final String[] KEYS = {"pix", "tckira", "rousoku"};

	static SharedPreferences allOff() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Action.SHARED_PREFS_NAME, 0);
		// commit writes synchronously, so Setting reads these values when it starts.
		prefs.edit().putBoolean("pix", false).putBoolean("tckira", false).putBoolean("rousoku", false).commit();
		return prefs;
	}

	static CheckBoxPreference box(Setting setting, String key) {
		return (CheckBoxPreference) setting.getPreferenceScreen().findPreference(key);
	}

	@Test
	public void unpaidShowsTrialFirstAndLocksOptionsOn() {
		allOff();
		Setting setting = Robolectric.setupActivity(Setting.class);
		assertEquals(setting.getString(R.string.category_trial), setting.getPreferenceScreen().getPreference(0).getTitle());
		for (String key : KEYS) {
			assertTrue(box(setting, key).isChecked());
			assertFalse(box(setting, key).isEnabled());
		}
		int rows = setting.getPreferenceScreen().getPreferenceCount();
		assertEquals(R.layout.resetbutton_off, setting.getPreferenceScreen().getPreference(rows - 1).getLayoutResource());
	}

	@Test
	public void paidFreesOptionsAndResetChecksThem() {
		// Written before the activity starts, so Setting sees paid when it builds its screen.
		new BillingPreferencesEdit(RuntimeEnvironment.getApplication()).writeProductIdStatus("subscriptions001", true);
		SharedPreferences prefs = allOff();
		Setting setting = Robolectric.setupActivity(Setting.class);
		assertEquals(setting.getString(R.string.setting_title), setting.getPreferenceScreen().getPreference(0).getTitle());
		for (String key : KEYS) {
			assertFalse(box(setting, key).isChecked());
			assertTrue(box(setting, key).isEnabled());
		}
		// performClick returns true only when a click listener ran.
		assertTrue(setting.findViewById(R.id.mybutton0).performClick());
		for (String key : KEYS) {
			assertTrue(prefs.getBoolean(key, false));
		}
	}
}
