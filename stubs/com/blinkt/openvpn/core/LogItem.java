// Stand-in for the OpenVPN engine's log entry (com.blinkt.openvpn.core.LogItem).
package com.blinkt.openvpn.core;

import android.content.Context;

public class LogItem {
    private final String message;
    private final int resId;

    public LogItem(String message) {
        this.message = message;
        this.resId = 0;
    }

    public LogItem(int resId) {
        this.message = null;
        this.resId = resId;
    }

    /** The text of the entry; a resource entry needs a context to be read. */
    public String getString(Context context) {
        if (message != null) return message;
        return context != null ? context.getString(resId) : "resource " + resId;
    }
}
