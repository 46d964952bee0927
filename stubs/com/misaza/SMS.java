/*
 * Stand-in for the SMS billing client (billing is not rebuilt here): every purchase answers
 * unpaid. Only a test's own call to answerPaid makes it answer paid.
 */
package com.misaza;

import android.content.Context;

public class SMS {
	static boolean paid;

	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public boolean Send(Context context, int item) {
		return paid;
	}
}
