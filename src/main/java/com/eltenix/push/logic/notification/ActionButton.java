/*
 * Serializable type for a push notification button; it declares only its serial version.
 */
package com.eltenix.push.logic.notification;

import java.io.Serializable;

/**
 * A button of a push notification.
 */
public class ActionButton implements Serializable {
    public static final long serialVersionUID = 1L;
}
