/*
 * Enumerates four ad orientation values: All, Landscape, Portrait and Rotate.
 */
package com.elravo.giservices.utils;

public enum AdsOrientation {
    All,
    Landscape,
    Portrait,
    Rotate
}
