// Stands in for Google Play's in-app billing (the store that sells the remove-ads item; not on
// Maven Central). No store is reachable here, so nothing is owned and no purchase completes.
package com.android.vending.billing;

public class InAppBilling {
	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;

	/** Whether this account owns the item. */
	public static boolean isPurchased(String sku) {
		return false;
	}

	/** Buys the item; the answer is one of the result codes above. */
	public static int purchase(String sku) {
		return RESULT_BILLING_UNAVAILABLE;
	}
}
