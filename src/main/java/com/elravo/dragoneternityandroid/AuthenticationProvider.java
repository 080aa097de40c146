/*
 * Declares an enum with no constants, so no value of it can exist.
 */
package com.elravo.dragoneternityandroid;

public enum AuthenticationProvider
{
    ;
}
