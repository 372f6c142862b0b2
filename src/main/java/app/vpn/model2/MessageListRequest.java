/*
 * Carries a user id with lastId, size and showType values, stored exactly as passed with no range
 * checks.
 */
package app.vpn.model2;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

public class MessageListRequest implements IMembers {
    public long userId;
    public int lastId;
    public int size;
    public int showType;

    public MessageListRequest(long userId, int lastId, int size, int showType) {
        this.userId = userId;
        this.lastId = lastId;
        this.size = size;
        this.showType = showType;
    }

}
