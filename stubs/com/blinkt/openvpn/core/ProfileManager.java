// Stand-in for the OpenVPN engine's profile manager (com.blinkt.openvpn.core.ProfileManager): profiles kept as JSON in one
// preferences file.
package com.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.blinkt.openvpn.VpnProfile;
import com.google.gson.Gson;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileManager {

    /** The temporary profile, never saved. */
    public static VpnProfile tmpprofile;

    private static ProfileManager instance;
    private static final Gson gson = new Gson();

    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();
    private String defaultUuid;

    private ProfileManager(Context context) {
        SharedPreferences prefs = prefs(context);
        defaultUuid = prefs.getString("default", null);
        for (String uuid : prefs.getString("uuids", "").split(",")) {
            String json = prefs.getString("profile." + uuid, null);
            if (json != null) profiles.put(uuid, gson.fromJson(json, VpnProfile.class));
        }
    }

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) instance = new ProfileManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("VPNList", Context.MODE_PRIVATE);
    }

    /** The profiles, the default one first. */
    public synchronized Collection<VpnProfile> getProfiles() {
        Map<String, VpnProfile> ordered = new LinkedHashMap<>();
        if (defaultUuid != null && profiles.containsKey(defaultUuid)) ordered.put(defaultUuid, profiles.get(defaultUuid));
        ordered.putAll(profiles);
        return ordered.values();
    }

    public synchronized void setDefaultProfile(VpnProfile profile) {
        if (profile == null) return;
        profiles.put(profile.getUUIDString(), profile);
        defaultUuid = profile.getUUIDString();
    }

    /** Writes the list of profiles and the default one. */
    public synchronized void save(Context context) {
        prefs(context).edit().putString("uuids", String.join(",", profiles.keySet())).putString("default", defaultUuid).apply();
    }

    /** Adds the profile to the list and writes it. */
    public synchronized void saveProfile(Context context, VpnProfile profile) {
        if (profile == null) return;
        boolean added = profiles.put(profile.getUUIDString(), profile) == null;
        // Profiles are stored as JSON strings in the VPNList preferences here; the engine's
        // manager serializes each profile to its own file.
        prefs(context).edit().putString("profile." + profile.getUUIDString(), gson.toJson(profile)).apply();
        if (added) save(context);
    }

    public static void saveProfile(Context context, VpnProfile profile, boolean updateLastUsed, boolean temporary) {
        if (updateLastUsed) profile.mLastUsed = System.currentTimeMillis();
        if (temporary) tmpprofile = profile;
        else getInstance(context).saveProfile(context, profile);
    }
}
