/*
 * Public-field holder for an email login session's id, status, time and token.
 */
package app.vpn.model;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

public class EmailSession implements IMembers {

    public long uid;

    public String email;

    public int status;

    public long time;

    public String token;

}
