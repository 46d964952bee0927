/*
 * Stand-in for the PayPal payment (billing is not rebuilt here): what is to be paid, carried in
 * the intent to PayPalActivity.
 */
package com.paypal.android.MEP;

import java.io.Serializable;

public class PayPalPayment implements Serializable {
	private static final long serialVersionUID = 1L;
	public float amount, tax;
	public String shipping, currency, recipient, merchantName, itemDescription;

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public void setTax(float tax) {
		this.tax = tax;
	}

	public void setShipping(String shipping) {
		this.shipping = shipping;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}
}
