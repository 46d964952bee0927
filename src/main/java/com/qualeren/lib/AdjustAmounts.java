package com.qualeren.lib;

import java.io.Serializable;

/**
 * The payment adjuster handed to the payment screen in its intent; it changes no amount.
 */
public class AdjustAmounts implements Serializable {
	private static final long serialVersionUID = 1L;
}
