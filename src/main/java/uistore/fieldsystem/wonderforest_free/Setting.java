/*
 * Builds the wallpaper settings screen from preference XML resources under the shared-preferences
 * name from Action, choosing which resources load, and in what order, by whether product
 * "subscriptions001" reads as purchased. Without that status, the three effect checkboxes are
 * forced on and disabled, and onResetButton turns all three back on.
 */
package uistore.fieldsystem.wonderforest_free;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.View;

import jp.co.fieldsystem.billing.BillingPreferencesEdit;

public class Setting extends PreferenceActivity {
	//[1]設定変数
	private CheckBoxPreference mycheck0,mycheck1,mycheck2;
@Override
	protected void onCreate (Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	
	// Set before any addPreferencesFromResource call, so the loaded preferences read and save
	// under this name rather than the default file.
	getPreferenceManager().setSharedPreferencesName(Action.SHARED_PREFS_NAME);
	
	Boolean kakin = false;
	BillingPreferencesEdit PreferencesEdit = new BillingPreferencesEdit(getApplicationContext());
	kakin = PreferencesEdit.readProductIdStatus("subscriptions001");

	if (kakin == true) {
	addPreferencesFromResource(R.xml.settings);
	addPreferencesFromResource(R.xml.reset_on);
	addPreferencesFromResource(R.xml.link);
	} else {
	addPreferencesFromResource(R.xml.link_trial);
	addPreferencesFromResource(R.xml.link);
	addPreferencesFromResource(R.xml.settings);
	addPreferencesFromResource(R.xml.reset_off);
	}
	
	//[7]キーからチェックボックス設定を取得
    mycheck0 = (CheckBoxPreference)getPreferenceScreen().findPreference("pix");
    mycheck1 = (CheckBoxPreference)getPreferenceScreen().findPreference("tckira");
    mycheck2 = (CheckBoxPreference)getPreferenceScreen().findPreference("rousoku");
    // Checking a CheckBoxPreference also saves the value, so without purchase status all three
    // keys are stored as true.
    if (kakin == false) {
    	mycheck0.setChecked(true);
    	mycheck1.setChecked(true);
    	mycheck2.setChecked(true);
    	mycheck0.setEnabled(false);
    	mycheck1.setEnabled(false);
    	mycheck2.setEnabled(false);

    }
	}

public void onResetButton(View v) {
//reset ボタンが押された時の処理
	mycheck0.setChecked(true);
	mycheck1.setChecked(true);
	mycheck2.setChecked(true);
}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
