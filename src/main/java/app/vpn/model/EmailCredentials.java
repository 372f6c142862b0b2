/*
 * Holds an email and password pair, both set through the constructor.
 */
package app.vpn.model;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

public class EmailCredentials implements IMembers {

    public EmailCredentials(String email, String passwd) {
        this.email = email;
        this.passwd = passwd;
    }

    public String email;

    public String passwd;

}
