/*
 * Handles the location lookup's HTTP response. It parses the body as LocalData, withdraws VPN
 * permission for one country, marks the singleton initialized and saves the data to private app
 * files. The derived LocalData2 file is written only when it is missing or unreadable, so an
 * existing one is kept across responses.
 */
package app.vpn.connection;

import android.content.Context;

import com.dradatro.app.anyvpn.core.LocationSingleton;
import com.dradatro.app.anyvpn.data.LocalData;
import com.dradatro.app.anyvpn.data.LocalData2;

import app.vpn.model2.CommonUtils;
import app.vpn.util.HttpClient;

public class LocationDataCallback implements HttpClient.HttpCallback {
    public final LocationSingleton singleton;
    public LocationDataCallback(LocationSingleton singleton) {
        super();
        this.singleton = singleton;
    }
    @Override
    public void onResponse(byte[] response) {
        String json = new String(response);

        LocalData localData = CommonUtils.parseJson(json, LocalData.class);
        // JSON that can't be parsed leaves the singleton uninitialized, so VpnManager.disconnect
        // schedules another location load.
        if (localData == null) {
            return;
        }
        // Once permission is set false, VpnManager.connect returns at once for the rest of the
        // process unless something sets it back.
        if (localData.getCountry_long().equals("China")) {
            VpnManager.INSTANCE.setPermitted(false);
        }

        try {
            singleton.initialized = true;
            CommonUtils.writeFile(singleton.context.openFileOutput("localdata",
                    Context.MODE_PRIVATE), localData, false);
            if (!singleton.context.getFileStreamPath("localdata2").exists()
                    || CommonUtils.readFile(singleton.context.openFileInput("localdata2"), false)
                    == null) {
                LocalData2 data = localData.toLocalData2();
                CommonUtils.writeFile(singleton.context.openFileOutput("localdata2",
                        Context.MODE_PRIVATE), data, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getRetryCount() {
        // With zero retries and an empty onError, a failed lookup is simply dropped.
        return 0;
    }

    @Override
    public void onError(Throwable throwable, String s) {
    }
}
