/*
 * Holds a single int status field, the same shape as ResultStatus.
 */
package app.vpn.model2;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

public class StatusResponse implements IMembers {
    public int status;
}
