/*
 * Serializable type for a received push message; it declares only its serial version.
 */
package com.eltenix.push.data;

import java.io.Serializable;

/**
 * A received push message.
 */
public class PushMessage implements Serializable {
    public static final long serialVersionUID = 1L;
}
