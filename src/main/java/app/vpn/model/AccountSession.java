/*
 * Public-field holder for an account session: user id, account, status, time and token.
 */
package app.vpn.model;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

public class AccountSession implements IMembers {
    public long uid;

    public String account;
    public int status;

    public long time;

    public String token;

}
