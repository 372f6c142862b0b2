/*
 * Describes an IP address and its location fields, and builds a flag image address from the
 * country code.
 */
package app.vpn.model;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

public class IpInfo implements IMembers {
    public String ip;
    public String country;
    public String postal;
    public String city;
    public String region;
    public String loc;
    public String org;

    public String getCountryFlag(){
        // The country code is inserted as-is, so a null country yields the text null in the path.
        return String.format("https://assets.example/res/master/flags/%s.png"
                ,country
                );
    }
}
