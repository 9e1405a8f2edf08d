package jp.co.fieldsystem.billing;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's billing library: there is no store here, so the store's answer is always
 * unpaid. checkHAStatus records it; a purchase request records nothing and answers unpaid.
 */
public class CheckSubscriptionsStatus {
	private final Context context;

	public CheckSubscriptionsStatus(Context context) {
		this.context = context;
	}

	public void checkHAStatus() {
		new BillingPreferencesEdit(context).writeProductIdStatus("subscriptions001", false);
	}

	public boolean purchase(String productId) {
		Log.i("billing", "purchase " + productId + ": unpaid");
		return false;
	}
}
