/*
 * Checks location lookup and install-referrer reporting from the app's start. It reads results
 * from LocationSingleton's files localdata and localdata2, from HttpClient preferences, and from
 * the requests BackendServer recorded. The field initializer subscribes to the local_info event
 * for each test instance, and reset disposes of it, so info holds only what this test's lookups
 * posted. Robolectric's WebView loads nothing, so locationJob plays the page load and the script
 * callback by hand. It fetches the page through HttpClient and passes its body to the ParseHtml
 * interface.
 */
package com.dradatro.app.anyvpn.core;

import static com.dradatro.app.anyvpn.HostApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.dradatro.app.anyvpn.data.LocalData2;
import com.dradatro.app.anyvpn.ui.SplashActivity;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.atomic.AtomicReference;

import app.vpn.connection.VpnManager;
import app.vpn.event.EventBus;
import app.vpn.model2.CommonUtils;
import app.vpn.util.HttpClient;
import io.reactivex.disposables.Disposable;
import stubserver.BackendServer;

/** Location (LocationSingleton) and install referrer (InstallReferrerReceiver), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LocationReferrerJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationSingleton loc = LocationSingleton.INSTANCE;
    private final AtomicReference<Object> info = new AtomicReference<>();
    private final Disposable sub = EventBus.instance.addEventListener("local_info", info::set);

    @After
    public void reset() {
        sub.dispose();
        // parseMatchesOnlyTheLookupCall leaves permitted false after its China result; this
        // restores it for later tests.
        VpnManager.INSTANCE.setPermitted(true);
    }

    /** Whether the stand-in got a request to path whose body (JSON escapes undone) holds part. */
    private static boolean got(String path, String part) {
        // JSON escapes for = and & are undone before matching, so callers can pass form text such
        // as id=2&ip=203.0.113.9.
        return BackendServer.received().stream().anyMatch(r -> r.path.equals(path)
                && r.body.replace("\\u003d", "=").replace("\\u0026", "&").contains(part));
    }

    private String areaCode() {
        try {
            // Returns null both when the file is absent or unreadable, so waits can simply poll it
            // until it appears.
            return ((LocalData2) CommonUtils.readFile(app.openFileInput("localdata2"), false)).areaCode;
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void locationJob() throws Exception {
        if (VpnManager.INSTANCE.isConnected()) { // left so by an earlier test; start asks the country only when not
            VpnManager.INSTANCE.disconnect();
            assertTrue(waitFor(() -> !VpnManager.INSTANCE.isConnected(), 10000));
            loc.start(app); // as at the app's start
        }
        // The splash start sets the country to ca and writes localdata and localdata2 with area
        // code (1), before any page scrape.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(waitFor(() -> "ca".equals(HttpClient.getString("app.local.country", ""))
                && app.getFileStreamPath("localdata").exists() && "(1)".equals(areaCode()), 10000)); // ip2loc
        // Robolectric's WebView fetches nothing and runs no JavaScript: the test plays the engine, finishing the
        // page, then doing what the injected script does, handing the page body to the "parserObj" interface
        ShadowWebView web = shadowOf(loc.webView);
        assertEquals("https://www.ip2location.com/", web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(loc.webView, web.getLastLoadedUrl());
        assertTrue(web.getLastEvaluatedJavascript().contains("parserObj.parse(bodystr)"));
        // The same URL is fetched through HttpClient, and only the text after the first <body>
        // goes to parse, standing for the bodystr the injected script hands over.
        String page = HttpClient.get(web.getLastLoadedUrl(), null).blockingGet();
        ((LocationSingleton.ParseHtml) web.getJavascriptInterface("parserObj")).parse(page.split("<body>")[1]);
        // The scraped result refines the area code to (1) 416 and posts the LocalData2 on
        // local_info.
        assertTrue(waitFor(() -> info.get() != null && "(1) 416".equals(areaCode()), 10000));
        assertEquals("Canada", ((LocalData2) info.get()).countryName);
        // The number in brackets is the region code, so (1) 416 gives 1.
        assertEquals(1, loc.resolveRegionCode());
        // the next start's ip2loc answer rewrites localdata but keeps localdata2
        app.deleteFile("localdata");
        loc.start(app);
        assertTrue(waitFor(() -> app.getFileStreamPath("localdata").exists(), 10000));
        // Gives any late write to localdata2 time to land, so the check shows the second start
        // kept the refined code.
        waitFor(() -> false, 300);
        assertEquals("(1) 416", areaCode());
    }

    @Test
    public void parseMatchesOnlyTheLookupCall() {
        assertTrue(waitFor(() -> areaCode() != null, 10000)); // the start's ip2loc answer is in
        // A new parser is built on the singleton. Only the third string is posted. The first has
        // no lookup call. The second names the tools host and a lookup on another host, on
        // separate lines. So only id 2 and its ip reach /lookup.
        LocationSingleton.ParseHtml parser = loc.new ParseHtml();
        parser.parse("<a href=\"https://tools.ip2location.com/\">tools</a>");
        parser.parse("https://tools.ip2location.com/\nhttp://vpn.example/lookup', {id: 1, ip: '203.0.113.7'});");
        parser.parse("<script>$.post('https://tools.ip2location.com/lookup', {id: 2, ip: '203.0.113.9'});</script>");
        // That lookup's answer sets area code (86) 10 and country China, which also turns
        // permitted off.
        assertTrue(waitFor(() -> info.get() != null && "(86) 10".equals(areaCode()), 10000));
        assertTrue(got("/lookup", "id=2&ip=203.0.113.9"));
        assertFalse(got("/lookup", "203.0.113.7"));
        assertEquals("China", ((LocalData2) info.get()).countryName);
        assertFalse(VpnManager.INSTANCE.permitted);
        assertEquals(86, loc.resolveRegionCode());
    }

    @Test
    public void resolveRegionCodeReadsTheBracketedAreaCode() throws Exception { // "(86) 10" above
        assertTrue(waitFor(() -> areaCode() != null, 10000));
        // The start's own lookup leaves (1) here.
        assertEquals(1, loc.resolveRegionCode());
        LocalData2 noBrackets = new LocalData2();
        noBrackets.areaCode = "416";
        CommonUtils.writeFile(app.openFileOutput("localdata2", 0), noBrackets, false);
        // With no brackets there is no code to read and the result is 0; a missing file also gives
        // 0.
        assertEquals(0, loc.resolveRegionCode());
        app.deleteFile("localdata2");
        assertEquals(0, loc.resolveRegionCode());
    }

    @Test
    public void locationOverrideIsAskedAndSkipsTheSite() {
        // A git.client.local URL in app_vpn2 makes start ask that URL directly, so
        // loadLocationSite loads nothing into the WebView.
        HttpClient.putString(app, "app_vpn2", "git.client.local", "http://iplookup.example:9091/util/ip2loc");
        loc.start(app);
        loc.loadLocationSite();
        assertNull(shadowOf(loc.webView).getLastLoadedUrl());
        assertTrue(waitFor(() -> BackendServer.received().stream().anyMatch(r -> r.host.equals("iplookup.example")), 10000));
    }

    @Test
    public void referrerJob() {
        // A referrer saved earlier is reported to /s/gpch at the start and then cleared from the
        // preferences.
        HttpClient.savePref("app.install.referer", "utm_source=stored");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(waitFor(() -> got("/s/gpch", "\"utm_source=stored\"")
                && HttpClient.getString("app.install.referer", "").isEmpty(), 10000));
        // The extra arrives URL-encoded. The report carries it decoded, while the receiver's
        // recorded intent keeps the encoded text.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dnews%26utm_medium%3Demail"));
        assertTrue(waitFor(() -> got("/s/gpch", "\"utm_source=news&utm_medium=email\""), 10000));
        assertEquals("utm_source%3Dnews%26utm_medium%3Demail", e.g.a.b.a.a_2.lastIntent.getStringExtra("referrer"));
    }

    /** With a Play Store new enough (8.3.73), the receiver asks its referrer service through the real library. */
    @Test
    public void referrerClientPath() {
        // Registers a Play Store package with this version code, its referrer service and the
        // service's bind action, so the receiver's bind resolves to the binder given below.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        play.versionCode = 80837300;
        pm.installPackage(play);
        ComponentName service = new ComponentName(play.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle reply = new Bundle();
                reply.putString("install_referrer", "utm_source=play");
                reply.putLong("referrer_click_timestamp_seconds", 5);
                reply.putLong("install_begin_timestamp_seconds", 6);
                return reply;
            }
        });
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        assertTrue(waitFor(() -> got("/s/gpch", "\"utm_source=play&clickSeconds=5&installSeconds=6\"")
                && HttpClient.getString("app.install.referer", "").isEmpty(), 10000)); // answered: no late write
    }
}
