/*
 * Public-field holder for a VIP plan's title, price, currency symbol and discount.
 */
package app.vpn.model;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

public class VipPlanInfo implements IMembers {

    public String title;
    public float price;
    public String symbol;
    public float discount;
}
