/*
 * Holds a status, a lastId and a list of MessageItem entries. Each entry is a plain record of id,
 * texts, media and url, type codes, a createAt value and the bread flag.
 */
package app.vpn.model2;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

import java.util.List;

public class MessageListResponse implements IMembers {
    public int status;
    public int lastId;
    public List<MessageItem> msgs;

    public static class MessageItem implements IMembers {
        public int id;
        public String title;
        public String msg;
        public String media;
        public String url;
        public int urlType;
        public int msgType;
        public int showType;
        public int createAt;
        public boolean bread;
    }
}
