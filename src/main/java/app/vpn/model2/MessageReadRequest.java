/*
 * Pairs a user id with a list of message ids; the list reference is stored without copying.
 */
package app.vpn.model2;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

import java.util.List;

public class MessageReadRequest implements IMembers {
    public long userId;
    public List<Integer> msgIds;

    public MessageReadRequest(long userId, List<Integer> msgIds) {
        this.userId = userId;
        this.msgIds = msgIds;
    }

}
