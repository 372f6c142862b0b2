/*
 * Public-field holder for a purchasable product: price, currency symbol, unit, payment id and
 * related codes.
 */
package app.vpn.model;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

public class ProductInfo implements IMembers {
    public String msg;
    public String shortCode;
    public float price;
    public String name;

    public int type;
    public String unit;


    public String symbol;

    public String pay_pid;
    public int id;

    public int give;
    public int product;
}
