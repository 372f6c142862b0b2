/*
 * Tests MainActivity's drawer, VIP menu, back key, rate prompt and periodic configInfo through an
 * ActivityController from startMain. home waits until the VPN connects, pauses briefly and empties
 * the started-activity queue, so each test sees only the intents it triggers. started drains that
 * queue and returns the last intent, and name reduces an intent to its simple class name or its
 * action. settle advances the main looper and the drawer's scroll so open and closed states are
 * final before they are asserted. The @After hook disconnects the shared VpnManager singleton so
 * the next test starts disconnected.
 */
package com.dradatro.app.anyvpn.ui.home;

import static com.dradatro.app.anyvpn.HostApplication.startMain;
import static com.dradatro.app.anyvpn.HostApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageButton;

import com.dradatro.app.anyvpn.ui.vip.VipChargeActivity;
import com.wazirllc.canadavpnpro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import app.vpn.connection.TrafficMonitor;
import app.vpn.connection.VpnManager;
import app.vpn.event.EventBus;
import app.vpn.presenter.ConnectPresenter;
import app.vpn.util.HttpClient;

/** The main screen's drawer, VIP menu item, back key, rate prompt and periodic configInfo, reached through the splash. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {

    @After
    public void disconnect() {
        if (VpnManager.INSTANCE.isConnected()) VpnManager.INSTANCE.disconnect();
    }

    @Test
    public void drawerItemsAndVipMenuDoTheirActions() {
        ActivityController<MainActivity> c = home();
        MainActivity main = c.get();
        assertFalse("third item hidden", main.navView.getMenu().getItem(2).isVisible());
        // items and opened are parallel: the menu item at index i must start opened[i].
        int[] items = {R.id.nav_faq, R.id.nav_feedback, R.id.nav_my_account, R.id.nav_setting, R.id.nav_subs, R.id.nav_share};
        String[] opened = {"FAQActivity", Intent.ACTION_SENDTO, "AccountActivity", "SettingsActivity", "VipChargeActivity",
                Intent.ACTION_CHOOSER};
        for (int i = 0; i < items.length; i++) {
            navigationButton(main).performClick();
            // Without settling, the drawer is still mid-slide and isDrawerOpen would not yet
            // report the new state.
            settle(main);
            assertTrue("drawer opens", main.drawer.isDrawerOpen(Gravity.START));
            main.navView.getMenu().performIdentifierAction(items[i], 0);
            settle(main);
            assertFalse("drawer closes", main.drawer.isDrawerOpen(Gravity.START));
            assertEquals(opened[i], name(started(main)));
        }
        // clickMenuItem returns whether the activity handled the options item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.vip_item));
        Intent vip = started(main);
        assertEquals("VipChargeActivity", name(vip));
        // Building the VIP screen from the started intent checks that it takes the VIP title.
        assertEquals(main.getString(R.string.title_vip),
                Robolectric.buildActivity(VipChargeActivity.class, vip).setup().get().getTitle().toString());

        navigationButton(main).performClick();
        settle(main);
        // recreate destroys and rebuilds the activity as on a configuration change, so the open
        // drawer must be restored and the toggle synced to it.
        main = c.recreate().get();
        assertTrue(main.drawer.isDrawerOpen(Gravity.START));
        // Progress 1 is the fully open arrow state; a delta of 0 requires an exact match.
        assertEquals("toggle shows the open drawer", 1f, main.drawerToggle.getDrawerArrowDrawable().getProgress(), 0f);
    }

    @Test
    public void backKeyShowsRateOnceThenExits() {
        ActivityController<MainActivity> c = home();
        MainActivity main = c.get();
        pressBack(main);
        Intent rate = started(main);
        assertEquals("RateUsActivity", name(rate));
        // The back path sends type 1, while the resume path sends 0; -1 is the default, so a
        // missing extra fails.
        assertEquals(1, rate.getIntExtra("type", -1));
        assertFalse(main.isFinishing());

        c.pause().resume();
        // A pause and resume would normally offer the prompt, so null shows it appears only once.
        assertNull("shown once", started(main));
        pressBack(main);
        assertEquals("ExitActivity", name(started(main)));
        // The second back starts ExitActivity and finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void resumeShowsRatePromptOnceTheVpnWasUsed() {
        ActivityController<MainActivity> c = home();
        c.pause().resume();
        Intent rate = started(c.get());
        assertEquals("RateUsActivity", name(rate));
        // Having connected once in home is what makes the resume offer the prompt, with type 0.
        assertEquals(0, rate.getIntExtra("type", -1));
    }

    @Test
    public void configInfoStoresTheTrafficCapInBytes() {
        home();
        // The expected value is 500 × 1024 × 1024 = 524,288,000, so the stored cap is in bytes.
        assertTrue(waitFor(() -> HttpClient.getLong("app.vpn.limit.cap", 0L) == 500L * 1024 * 1024, 5000));
    }

    @Test
    public void aClosedHomeScreenStopsListeningAndReloading() {
        ActivityController<MainActivity> c = home();
        NetworkSpeedFragment speed = c.get().networkSpeedFragment;
        ConnectPresenter presenter = (ConnectPresenter) c.get().getPresenter();
        // Runs the full teardown, so destroy-time cleanup has run before the checks.
        c.pause().stop().destroy();
        assertTrue("no more configInfo reloads", presenter.scheduler.isShutdown());
        // Clearing the listeners and the log means only reactions to the post below can show up.
        TrafficMonitor.instance.listeners.clear();
        ShadowLog.clear();
        // After destroy this event must no longer reach the speed card, which would re-register,
        // or the mode card, which would log under the EventBus tag.
        EventBus.instance.post("vpn_state", 0);
        assertFalse("the speed card", TrafficMonitor.instance.listeners.contains(speed));
        assertEquals("the mode card", List.of(), ShadowLog.getLogsForTag("EventBus"));
    }

    /** Splash, then MainActivity (which shows the start's message), connected (the VPN used once), with what the start opened taken off the list. */
    private static ActivityController<MainActivity> home() {
        ActivityController<MainActivity> c = startMain();
        assertTrue("connects", waitFor(VpnManager.INSTANCE::isConnected, 20000));
        // The short pause lets activity starts triggered by the connection land before the queue
        // is emptied.
        waitFor(() -> false, 300);
        // The result is ignored; the call only empties the queue.
        started(c.get());
        return c;
    }

    /** The drawer animates: run the looper past the slide, then let the drawer settle. */
    private static void settle(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll steps the drawer's pending settle animation, and the idle after it runs
        // the callbacks that follow.
        main.drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ImageButton navigationButton(MainActivity main) {
        // Needs at least one ImageButton child in the toolbar; the first one found is treated as
        // the navigation button.
        for (int i = 0; ; i++) if (main.toolbar.getChildAt(i) instanceof ImageButton) return (ImageButton) main.toolbar.getChildAt(i);
    }

    private static void pressBack(MainActivity main) {
        // Only the key-down event is sent, and it alone triggers the back handling being tested.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Takes every started activity off the list; returns the last one. */
    private static Intent started(MainActivity main) {
        Intent last = null;
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    private static String name(Intent started) {
        // The regex keeps the text after the last dot, so ".ui.home.RateUsActivity" becomes
        // "RateUsActivity". Implicit intents such as SENDTO or CHOOSER have no component, so they
        // fall back to their action.
        return started.getComponent() != null ? started.getComponent().getShortClassName().replaceAll(".*\\.", "")
                : started.getAction();
    }
}
