/*
 * Stand-in for the PayPal payment library (billing is not rebuilt here): it only hands out the
 * checkout button; the payment screen, PayPalActivity, answers unpaid.
 */
package com.paypal.android.MEP;

import android.content.Context;

public class PayPal {
	static PayPal instance;

	public static PayPal initWithAppID(Context context, String appId, int server) {
		instance = new PayPal();
		return instance;
	}

	public static PayPal getInstance() {
		return instance;
	}

	public void setLang(String lang) {
	}

	public void setShippingEnabled(boolean enabled) {
	}

	public void enableDynamicAmountCalculation() {
	}

	public CheckoutButton getPaymentButton(int style, Context context, int type) {
		return new CheckoutButton(context);
	}
}
