package com.elravo.giservices.billing;

/**
 * Validates purchases for GIServices (SetPurchaseValidator); this version only keeps the type.
 */
public interface GIPurchaseValidator {
}
