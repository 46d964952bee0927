/*
 * Stand-in for the PayPal payment screen (billing is not rebuilt here): it answers unpaid, result
 * 2. Only a test's own call to answerPaid makes it answer RESULT_OK.
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class PayPalActivity extends Activity {
	public static final int RESULT_FAILURE = 2;
	static boolean paid;

	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		Intent result = new Intent();
		if (paid) {
			result.putExtra("com.paypal.android.TRANSACTION_ID", UUID.randomUUID().toString());
		}
		setResult(paid ? RESULT_OK : RESULT_FAILURE, result);
		finish();
	}
}
