package jp.co.fieldsystem.billing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the maker's billing library, which can't be had here: the purchase record is a
 * preference per product id, unpaid unless set. Nothing in the app sets it paid; only a test's own call does.
 */
public class BillingPreferencesEdit {
	private final SharedPreferences prefs;

	public BillingPreferencesEdit(Context context) {
		prefs = context.getSharedPreferences("billing", Context.MODE_PRIVATE);
	}

	public Boolean readProductIdStatus(String productId) {
		return prefs.getBoolean(productId, false);
	}

	public void writeProductIdStatus(String productId, boolean paid) {
		prefs.edit().putBoolean(productId, paid).commit();
	}
}
