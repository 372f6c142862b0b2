/*
 * Gathers the package name, aid, SDK level, language and version code of the running app, together
 * with the caller's server IP, port list and ping time, into one object.
 */
package app.vpn.model2;

import android.content.Context;
import android.os.Build;

import com.dradatro.app.anyvpn.data.LocalData2;
import com.dradatro.app.anyvpn.utils.proguard.IMembers;

import app.vpn.util.HttpClient;

import java.util.ArrayList;
import java.util.Locale;

public class ClientProfile implements IMembers {
    public String pkg;
    public String aid;
    public int sdk;
    public String lang;
    public String serverIp;
    public int ver;
    public ArrayList<String> ports;
    public float pingTime;
    public LocalData2 local;

    public ClientProfile(Context context, String serverIp, ArrayList<String> ports, float pingTime) {
        this.pkg = context.getPackageName();
        this.aid = HttpClient.getAid();
        this.sdk = Build.VERSION.SDK_INT;
        this.lang = Locale.getDefault().getLanguage();
        this.serverIp = serverIp;
        this.ver = HttpClient.getVersionCode();
        this.ports = ports;
        this.pingTime = pingTime;
        // Loads the object stored in the private file "localdata2". A missing file, a failed read
        // or a failed cast is caught here and leaves local null.
        try {
            local = (LocalData2) CommonUtils.readFile(context.openFileInput("localdata2"), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
