/*
 * Response body that carries only an int status.
 */
package app.vpn.model;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

public class StatusResponse implements IMembers {
    public int status;
}
