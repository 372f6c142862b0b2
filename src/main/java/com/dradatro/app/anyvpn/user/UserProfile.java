/*
 * Serializable account record holding the account name, a numeric id and a time value.
 */
package com.dradatro.app.anyvpn.user;

import java.io.Serializable;

/** The signed-in account, kept by UserProfileStore. */
public class UserProfile implements Serializable {
    private static final long serialVersionUID = 1L;
    public String account;
    public long id;
    public long time;
}
