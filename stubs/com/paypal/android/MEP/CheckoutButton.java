/*
 * Stand-in for the PayPal checkout button (billing is not rebuilt here): a plain button.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

public class CheckoutButton extends Button {
	public CheckoutButton(Context context) {
		super(context);
		setText("Pay with PayPal");
	}
}
