/*
 * Holds a single UserStorage, created with the object, which getActiveUser always returns.
 */
package com.eltenix.core.logic;

/**
 * The users' storages: the one the SDK writes to is the active user's.
 */
public class UsersStorages {
    public UserStorage activeUser = new UserStorage();

    public UserStorage getActiveUser() {
        return activeUser;
    }
}
