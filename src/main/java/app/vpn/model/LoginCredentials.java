/*
 * Login request data: an int type code plus account and password, all set through the constructor.
 */
package app.vpn.model;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

public class LoginCredentials implements IMembers {

    public LoginCredentials(int type, String account, String passwd) {
        this.type = type;
        this.account = account;
        this.passwd = passwd;
    }

    public int type;

    public String account;

    public String passwd;
}
