/*
 * Pairs a user id and channel id with the app id.
 */
package app.vpn.model;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

import app.vpn.util.HttpClient;

public class UserChannelInfo implements IMembers {

    public long userId;

    /**
     * The field initializer runs before the constructor body, so aid is read from HttpClient at
     * construction.
     */
    public String aid = HttpClient.getAid();
    public String chid;

    public UserChannelInfo(long userId, String chid) {

        this.userId = userId;
        this.chid = chid;
    }
}
