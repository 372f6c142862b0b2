/*
 * Holds an IP-location reply (country codes and names, region, city, dialing code) as a
 * Serializable object, and converts it to the LocalData2 form.
 */
package com.dradatro.app.anyvpn.data;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

import java.io.Serializable;

/** The ip2loc look-up's reply, kept in the "localdata" file. */
public class LocalData implements IMembers, Serializable {
    private static final long serialVersionUID = 1L;
    public String country_short;
    public String country_long;
    public String region;
    public String city;
    public String iddcode;

    public String getCountry_long() {
        return country_long;
    }

    /** The same place in the form of the location site's reply; the area code carries "(iddcode)". */
    public LocalData2 toLocalData2() {
        LocalData2 data = new LocalData2();
        data.countryName = country_long;
        // A null iddcode gives an empty area code; iddcode "1" gives "(1)".
        data.areaCode = iddcode != null ? "(" + iddcode + ")" : "";
        return data;
    }
}
