/*
 * Gathers the device's location from several sources once start runs. It starts a CountryLoader
 * thread, fetches the country only while the VPN is disconnected, issues a GET to a configurable
 * info URL handled by LocationDataCallback, and prepares a hidden WebView. loadLocationSite opens
 * a lookup page in that WebView. When the page finishes, injectHtmlParser hands the body HTML to
 * ParseHtml.parse, which extracts an endpoint and two form fields; postLocationQuery then posts
 * them, broadcasts the resulting LocalData2 as "local_info" and saves it to "localdata2".
 * resolveRegionCode later reads that file. start must precede the other calls, because it sets
 * context, mainHandler and webView.
 */
package com.dradatro.app.anyvpn.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradatro.app.anyvpn.data.LocalData2;
import com.dradatro.app.anyvpn.utils.proguard.IPublic;

import app.vpn.connection.CountryLoader;
import app.vpn.connection.LocationDataCallback;
import app.vpn.connection.VpnManager;
import app.vpn.model2.CommonUtils;
import app.vpn.util.HttpClient;
import app.net.HttpRequest;
import app.vpn.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocationSingleton {

    /**
     * Created eagerly. Fields are public and have no synchronization.
     */
    public static LocationSingleton INSTANCE = new LocationSingleton();

    public Context context; public boolean initialized;
    public Handler mainHandler;
    public WebView webView;
    public HashMap<String, String> cache;

    public static void notifyPageFinished(LocationSingleton singleton, WebView view) {
        singleton.injectHtmlParser(view);
    }

    public LocationSingleton start(Context context) {
        try {
            this.context = context;
            // Bound to the main looper so that network callbacks arriving on other threads can
            // post EventBus events on the UI thread.
            mainHandler = new Handler(Looper.getMainLooper());

            new Thread(new CountryLoader(LocationSingleton.this)).start();

            // look up the country only while the VPN is not connected
            if (!VpnManager.INSTANCE.isConnected()) {
                // Fetched on the io scheduler and handled on the main thread. Any failure,
                // including a null country, is silently ignored.
                CommonUtils.fetchCountry().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(info -> {
                    try {
                        String country = info.country.toLowerCase();
                        // A manual location override keeps the saved country unchanged, but the
                        // "cn" check below still applies.
                        if (!HttpClient.isLocationOverridden()) {
                            HttpClient.savePref("app.local.country", country);
                        }
                        // This is a substring test on the lowercased country, so "cn" or any
                        // longer value containing it disables permission.
                        if (country.contains("cn")) {
                            VpnManager.INSTANCE.setPermitted(false);
                        }
                    } catch (Exception ignored) {
                    }
                }, (Throwable error) -> {
                });
            }

            // The info URL comes from config key "git.client.local", with a built-in fallback.
            String infoUrl    = (String) HttpClient.getConfig(context, "git.client.local",
                "http://geo.example:9091/util/ip2loc");

            HttpClient.request(infoUrl, "GET", null, 0, new LocationDataCallback(this));

            // WebView must be created and used on the UI thread, so start is expected to run
            // there.
            webView = new WebView(context);
            WebSettings setting=webView.getSettings();
            setting.setJavaScriptEnabled(true);
            setting.setAllowContentAccess(true);
            setting.setAllowFileAccess(true);
            setting.setAppCacheEnabled(true);
            setting.setDatabaseEnabled(true);
            setting.setDomStorageEnabled(true);
            setting.setGeolocationEnabled(true);
            setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // The name "parserObj" must match the object the script in injectHtmlParser calls.
            webView.addJavascriptInterface(new ParseHtml(), "parserObj");
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view,String url) {
                    // Runs for every finished page load, so each load triggers another parse.
                    notifyPageFinished(LocationSingleton.this, view);
                    super.onPageFinished(view, url);
                }
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onReceivedError(WebView webView, WebResourceRequest resourceRequest, WebResourceError resourceError) {
                    super.onReceivedError(webView, resourceRequest, resourceError);
                }
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
                    super.onReceivedSslError(view, handler, error);
                }
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
                    // Returning true cancels navigations started from inside the page, so the
                    // WebView stays on the loaded page. Direct loadUrl calls are unaffected.
                    return true;
                }
            });
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return this;
    }

    public static void clearLocalInfo() {
        try {
            EventBus.instance.post("local_info", null);
        } catch (Throwable ignored) {
        }
    }

    public void loadLocationSite() {
        // When the location is overridden, no lookup page is loaded and so no parse or post
        // follows.
        if (HttpClient.isLocationOverridden()) { return; }
        webView.loadUrl("https://www.ip2location.com/");
    }

    public class ParseHtml implements IPublic { // invoked from the page as parserObj.parse(html)
        @JavascriptInterface
        public void parse(String html) {
            String kw = "https://tools.ip2location.com/";
            // Cutting the HTML at the first occurrence of kw makes the pattern search start there.
            int idx = html.indexOf(kw);
            if (idx < 0) { return; }
            String ss = html.substring(idx);

            Pattern ptn = Pattern.compile("(.*?)',\\s*\\{(\\w+):\\s*(\\d+),\\s*(\\w+):\\s*'(.*)'\\s*\\}");
            Matcher mc = ptn.matcher(ss);
            if (mc.find()) {
                String url      = mc.group(1);
                // Rejects a match whose URL part does not begin with the expected prefix.
                if (!url.startsWith(kw)) { return; }
                String param1k  = mc.group(2);
                String param1v  = mc.group(3);
                String param2k  = mc.group(4);
                String param2v  = mc.group(5);
                forwardPostQuery(LocationSingleton.this, url, param1k + "=" + param1v + "&" + param2k + "=" + param2v);
            }
        }
    }

    public static void forwardPostQuery(LocationSingleton that, String url, String param) {
        that.postLocationQuery(url, param);
    }
    public final void postLocationQuery(String url, String param) {
        // The body is encoded, and later the response decoded, with the platform default charset.
        HttpRequest httpRequest = new HttpRequest(param.getBytes());
        httpRequest.headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        httpRequest.headers.put("Accept", "application/json, text/javascript, */*; q=0.01");
        HttpClient.request(url,
                    "POST", httpRequest,
                    1,
                    new HttpClient.HttpCallback() {
            @Override
            public void onResponse(byte[] resp) {
                String respStr = new String(resp);

                LocalData2 ld = CommonUtils.parseJson(respStr, LocalData2.class);
                mainHandler.post(() -> EventBus.instance.post("local_info", ld));

                try {
                    // Here the test is an exact match on "China", unlike the substring test on the
                    // country code in start. Any exception is caught after the event has already
                    // been posted.
                    if ("China".equals(ld.getCountryName())) {
                        VpnManager.INSTANCE.setPermitted(false);
                    }
                    // Overwrites the private file "localdata2", which is the same file
                    // resolveRegionCode reads.
                    CommonUtils.writeFile(LocationSingleton.this.context.openFileOutput("localdata2", Context.MODE_PRIVATE), ld, false);
                } catch (Exception ex) { ex.printStackTrace(); }
            }

            @Override
            public void onError(Throwable ex, String error) {
                // On failure, a null "local_info" event is posted on the main thread.
                mainHandler.post(LocationSingleton::clearLocalInfo);
            }

            @Override
            public int getRetryCount() { return 0; }
        });
    }

    public final void injectHtmlParser(WebView wv) {
        // The script's return value is ignored. The HTML comes back through parserObj.parse
        // instead.
        wv.evaluateJavascript("javascript: var bodystr = document.getElementsByTagName(\"body\")[0].innerHTML; parserObj.parse(bodystr);", new ValueCallback() {
            @Override
            public void onReceiveValue(Object html) {
            }
        });
    }


    /**
     * Takes the digits between the first "(" and the first ")" of the area code, so "City (10)"
     * gives 10. Otherwise it falls back to the network country ISO on GSM phones, parsed as an
     * integer. Any parse or read failure is caught and leaves the result at 0.
     */
    public int resolveRegionCode() {
        int regionCode = 0;
        try {
            LocalData2 ld = (LocalData2) CommonUtils.readFile(this.context.openFileInput("localdata2"), false);
            if (ld != null) {
                String ac = ld.getAreaCode();
                int idx1 = ac.indexOf("(");
                if (idx1 >= 0) {
                    int idx2 = ac.indexOf(")");
                    if (idx2 >= 0) {
                        regionCode = Integer.parseInt(ac.substring(idx1 + 1, idx2));
                    }
                }
            }
            if (regionCode == 0) {
                String globalCn = "0";
                try {
                    TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if(tmgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM){
                        globalCn = tmgr.getNetworkCountryIso();
                    }
                } catch (Throwable ignored) {}
                regionCode = Integer.parseInt(globalCn);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return regionCode;
    }
}
