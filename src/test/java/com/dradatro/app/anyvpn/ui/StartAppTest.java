/*
 * Runs the start as a user sees it and records each screen. show walks the visible view tree for
 * texts, lays the window out at 1080 by 1920, and writes a PNG under target/screens named after
 * the activity class. splashLoadsServersAndOpensMain follows the splash through config loading to
 * MainActivity and its automatic connect. startsOnAPhoneWithoutWifi only checks that startMain
 * completes with no wifi network.
 */
package com.dradatro.app.anyvpn.ui;

import static com.dradatro.app.anyvpn.HostApplication.startMain;
import static com.dradatro.app.anyvpn.HostApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.app.anyvpn.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.vpn.connection.NodeManager;
import app.vpn.connection.VpnManager;

/**
 * The start, as a user sees it: the Application, then SplashActivity, which fetches the server config and opens
 * MainActivity. Also the README's launcher: prints what each screen shows and writes target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void splashLoadsServersAndOpensMain() throws IOException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        // The wait ends once NodeManager has a current node, and the node list must then be
        // non-empty.
        assertTrue("config loaded", waitFor(() -> NodeManager.instance.getCurrentNode() != null, 20000));
        assertFalse(NodeManager.instance.nodes.isEmpty());
        assertTrue("splash opens main", waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself as it opens MainActivity.
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue("auto-connects", waitFor(VpnManager.INSTANCE::isConnected, 20000));
        // Runs posted UI work for another half second before the screen is drawn.
        waitFor(() -> false, 500);
        show(main);
    }

    @Test
    public void startsOnAPhoneWithoutWifi() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null); // online over mobile data
        // startMain throws AssertionError if the splash never opens MainActivity, so returning is
        // the check.
        startMain();
    }

    /** Prints the texts a screen shows and writes its picture; returns the texts. */
    static List<String> show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts);
        // Measuring exactly gives the view tree a size without a real screen, and layout then
        // matches the bitmap's bounds.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Views that are not visible are skipped along with their children, so only texts a user
        // could see are listed. Empty texts are dropped too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
