/*
 * Names the two causes a payment failure can be reported with.
 */
package com.elravo.giservices.billing;

public enum GIPaymentFailReason {
	WRONG_RECEIPT,
	NETWORK_ERROR
}
