/*
 * Robolectric tests that drive AccountActivity through sign-in and sign-up, then check the profile
 * UserProfileStore saved, the login or signup events EventBus delivered and the token HttpClient
 * kept. JUnit makes a new instance per test, so the listener fields subscribe afresh and restore
 * disposes them, resets HttpClient.baseUrl and stops any local HttpServer. Failure tests redirect
 * baseUrl and must leave nothing saved.
 */
package com.dradatro.app.anyvpn.ui.user;

import static com.dradatro.app.anyvpn.HostApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dradatro.app.anyvpn.user.UserProfile;
import com.sun.net.httpserver.HttpServer;
import com.wazirllc.canadavpnpro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.vpn.client.core.user.UserProfileStore;
import app.vpn.event.EventBus;
import app.vpn.util.HttpClient;
import io.reactivex.disposables.Disposable;
import stubserver.BackendServer;

/** The account screen: sign in and sign up against the backend stand-in (accounts in stubs/server/accounts.json). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    /**
     * Captured when the instance is built, so restore can undo tests that point HttpClient.baseUrl
     * elsewhere.
     */
    private final String baseUrl = HttpClient.baseUrl;
    private final List<Object> events = new ArrayList<>();
    /**
     * Both listeners append to the one events list in arrival order, so events.size() counts login
     * and signup posts together.
     */
    private final Disposable login = EventBus.instance.addEventListener("login", events::add);
    private final Disposable signup = EventBus.instance.addEventListener("signup", events::add);
    private HttpServer badBackend;

    @After
    public void restore() {
        HttpClient.baseUrl = baseUrl;
        login.dispose();
        signup.dispose();
        // Only the latest local server is held here, which is why
        // successWithoutAccountOrUidIsRefused stops its first one itself.
        if (badBackend != null) badBackend.stop(0);
    }

    @Test
    public void signInSavesTheProfilePostsLoginAndKeepsTheToken() {
        AccountActivity screen = submit(R.id.sign_in_btn, "vip@vpn.example", "vip12345", "Signed in");
        UserProfile saved = UserProfileStore.INSTANCE.loadProfile();
        assertEquals("vip@vpn.example", saved.account);
        assertEquals(1002, saved.id);
        assertEquals(1798761600, saved.time);
        assertEquals(1, events.size());
        assertEquals("vip@vpn.example", ((UserProfile) events.get(0)).account);
        // Read with an empty default, so a missing token fails on length 0 instead of throwing on
        // null.
        assertEquals(36, HttpClient.getString("app.user.token", "").length());
        assertEquals(View.GONE, screen.progress.getVisibility());
        String sent = "";
        // Keeps the last /signin body recorded; if none was sent, the assertion fails with the
        // empty string as its message.
        for (BackendServer.Received r : BackendServer.received()) if (r.path.equals("/signin")) sent = r.body;
        assertTrue(sent, sent.contains("\"account\":\"vip@vpn.example\"") && sent.contains("\"passwd\":\"vip12345\""));
    }

    @Test
    public void signUpSavesTheNewAccountAndPostsSignup() {
        // nanoTime makes the address differ on each run, so each run signs up an address of its
        // own.
        String email = "new" + System.nanoTime() + "@vpn.example";
        submit(R.id.sign_up_btn, email, "secret", "Signed in");
        UserProfile saved = UserProfileStore.INSTANCE.loadProfile();
        assertEquals(email, saved.account);
        // 1002 is the vip account's id checked in the sign-in test; the new account must get a
        // larger one.
        assertTrue(saved.id > 1002);
        assertEquals(saved.id, ((UserProfile) events.get(0)).id);
        assertEquals(36, HttpClient.getString("app.user.token", "").length());
    }

    @Test
    public void wrongPasswordAndNetworkErrorShowTheResultOnly() {
        submit(R.id.sign_in_btn, "demo@vpn.example", "wrong", "Failed (status 2)");
        // A loopback port expected to refuse connections, so the request fails before any reply
        // and the toast reports status -1.
        HttpClient.baseUrl = "http://127.0.0.1:1/";
        submit(R.id.sign_in_btn, "demo@vpn.example", "demo1234", "Failed (status -1)");
        assertNothingSaved();
    }

    @Test
    public void successWithoutAccountOrUidIsRefused() throws IOException {
        badBackend("{\"status\":1,\"uid\":7,\"account\":\"\",\"time\":0,\"token\":\"t\"}");
        submit(R.id.sign_in_btn, "demo@vpn.example", "demo1234", "Failed (status -1)");
        // Stopped here because the next call overwrites the badBackend field, and restore only
        // stops the server the field still holds.
        badBackend.stop(0);
        badBackend("{\"status\":1,\"uid\":0,\"account\":\"demo@vpn.example\",\"time\":0,\"token\":\"t\"}");
        submit(R.id.sign_in_btn, "demo@vpn.example", "demo1234", "Failed (status -1)");
        assertNothingSaved();
    }

    /** Opens the account screen, types the account and password, taps the button, waits for the result's toast. */
    private static AccountActivity submit(int button, String account, String passwd, String result) {
        AccountActivity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
        screen.accountInput.setText(account);
        screen.passwordInput.setText(passwd);
        // Cleared before each click. In successWithoutAccountOrUidIsRefused both submits expect
        // "Failed (status -1)", so without this the first toast would satisfy the second wait at
        // once.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        assertTrue(result, waitFor(() -> result.equals(ShadowToast.getTextOfLatestToast()), 10000));
        return screen;
    }

    private void assertNothingSaved() {
        // An empty store must give a profile whose account is null, not a null profile, or this
        // line throws.
        assertNull(UserProfileStore.INSTANCE.loadProfile().account);
        assertEquals(0, events.size());
        assertNull(HttpClient.getString("app.user.token", null));
    }

    /** A backend that answers every sign-in with this session. */
    private void badBackend(String session) throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default;
        // the chosen port is read back after start to build baseUrl.
        badBackend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        badBackend.createContext("/signin", ex -> {
            byte[] body = session.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        badBackend.start();
        HttpClient.baseUrl = "http://127.0.0.1:" + badBackend.getAddress().getPort() + "/";
    }
}
