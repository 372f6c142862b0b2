/*
 * Holds a single int status field and nothing else.
 */
package app.vpn.model2;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

public class ResultStatus implements IMembers {
    public int status;
}
