package com.banking.model.request.beans;

/**
 * Sets a new password for the user who logged in with the current one, which must be changed.
 */
public class PasswordResetInfoObj extends BaseInfoObj {

    public PasswordResetInfoObj(String userName, String password, String newPassword) {
        super(1015, null);
        setParam("userName", userName);
        setParam("password", password);
        setParam("newPassword", newPassword);
    }
}
