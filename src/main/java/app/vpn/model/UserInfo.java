/*
 * Public-field holder for a user's status, limits, free time, ad entries and VIP plan.
 */
package app.vpn.model;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

import java.util.ArrayList;

public class UserInfo implements IMembers {

    public long time;
    public String share;
    public int status;

    public long vpnLimit;

    public long freeTime;

    public ArrayList<Object> adCfgs;

    public VipPlanInfo vipInfo;

}
