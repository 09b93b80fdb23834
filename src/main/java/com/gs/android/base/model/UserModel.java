/*
 * Process-wide holder of the signed-in User; the volatile field makes a set on one thread visible
 * to reads on other threads.
 */
package com.gs.android.base.model;

public class UserModel {
    private static final UserModel instance = new UserModel();
    private volatile User user;

    public static UserModel getInstance() {
        return instance;
    }

    /**
     * null while nobody is signed in.
     */
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
