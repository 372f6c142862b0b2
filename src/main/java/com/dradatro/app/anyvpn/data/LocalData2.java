/*
 * Holds a country name and a bracketed dialing code as a Serializable object; the fixed
 * serialVersionUID keeps stored copies readable after compatible changes to the class.
 */
package com.dradatro.app.anyvpn.data;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

import java.io.Serializable;

/** The location site's reply, kept in the "localdata2" file; areaCode holds the dialing code in brackets. */
public class LocalData2 implements IMembers, Serializable {
    private static final long serialVersionUID = 1L;
    public String countryName;
    public String areaCode;

    public String getCountryName() {
        return countryName;
    }

    public String getAreaCode() {
        return areaCode;
    }
}
