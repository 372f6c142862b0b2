/*
 * Main screen activity that sets up the navigation drawer and toolbar, finds the connect and
 * network-speed fragments, and drives their state. initUi subscribes to login, logout and signup
 * events, loads the user profile and picks an initial connection state, starting a connection when
 * the network is up and the VPN is permitted. onStateChanged is the hub: it updates
 * ConnectFragment's button and posts the state on the "vpn_state" EventBus channel, turning state
 * 20 into a timed fallback to 0. Activity results go first to ConnectFragment, then either finish
 * the activity or reach VpnManager.
 */
package com.dradatro.app.anyvpn.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;

import com.google.android.material.navigation.NavigationView;
import com.dradatro.app.anyvpn.ui.ExitActivity;
import com.dradatro.app.anyvpn.ui.MsgNotifyActivity;
import com.dradatro.app.anyvpn.ui.RateUsActivity;
import com.dradatro.app.anyvpn.ui.dialog.SingleRoundDialog;
import com.dradatro.app.anyvpn.ui.questions.FAQActivity;
import com.dradatro.app.anyvpn.ui.settings.SettingsActivity;
import com.dradatro.app.anyvpn.ui.user.AccountActivity;
import com.dradatro.app.anyvpn.ui.vip.VipChargeActivity;
import com.wazirllc.canadavpnpro.R;

import app.vpn.model2.CommonUtils;
import app.vpn.model2.MessageListResponse;
import app.vpn.connection.VpnManager;
import app.vpn.model.UserInfo;
import app.vpn.client.core.ui.BaseMvpActivity;
import app.vpn.presenter.ConnectPresenter;
import app.vpn.presenter.ConnectPresenterBase;
import app.vpn.presenter.ConnectView;
import app.vpn.presenter.MainActivityLoginConsumer;
import app.vpn.presenter.MainActivityLogoutConsumer;
import app.vpn.presenter.MainActivitySignupConsumer;
import app.vpn.client.core.ui.dialog.DialogListener;
import app.vpn.client.core.user.UserProfileStore;
import app.vpn.util.HttpClient;
import app.vpn.event.EventBus;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseMvpActivity<ConnectView, ConnectPresenterBase<ConnectView>>
        implements ConnectView, NavigationView.OnNavigationItemSelectedListener {

    @BindView(R.id.nav_view)
    public NavigationView navView;
    @BindView(R.id.drawer_layout)
    public DrawerLayout   drawer;
    @BindView(R.id.rate_layout)
    public FrameLayout    rateLayout;

    public ActionBarDrawerToggle drawerToggle;
    /**
     * Created in initUi; it also holds the delayed state-20 fallback, which onDestroy cancels.
     */
    public Handler            handler;
    /**
     * Looked up in initUi by fragment id; the null checks below cover a layout without
     * connect_fragment.
     */
    public ConnectFragment    connectFragment;
    /**
     * Set to VpnManager.INSTANCE in initUi; onResume and onDestroy check it for null before using
     * it.
     */
    public VpnManager         vpnManager;
    public NetworkSpeedFragment networkSpeedFragment;

    @Override
    public void checkSdkVersion() {
    }

    @Override
    public ConnectPresenterBase<ConnectView> createPresenter() {
        return new ConnectPresenter(this);
    }

    @Override
    public int getActionBarMode() {
        return 0;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void initUi() {
        this.handler = new Handler();
        this.toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity.this.drawer.openDrawer(GravityCompat.START);
                    }
                });
        this.drawerToggle =
                new ActionBarDrawerToggle(this, this.drawer, R.string.open_draw, R.string.close_draw);
        // Two drawer listeners are added: the toggle keeps the toolbar indicator in step with the
        // drawer, and the second only logs state changes.
        this.drawer.addDrawerListener(this.drawerToggle);
        this.vpnManager = VpnManager.INSTANCE;
        this.drawer.addDrawerListener(
                new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerStateChanged(int newState) {
                        Log.w("dds", "state: " + newState);
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                    }
                });

        this.navView.setNavigationItemSelectedListener(this);
        // Hides the third drawer menu item.
        this.navView.getMenu().getItem(2).setVisible(false);
        this.connectFragment =
                (ConnectFragment)
                        this.getSupportFragmentManager().findFragmentById(R.id.connect_fragment);
        this.networkSpeedFragment = (NetworkSpeedFragment)getSupportFragmentManager()
                .findFragmentById(R.id.home_network_speed);
        // the presenter's disposables end these subscriptions when onDestroy detaches it
        getPresenter().disposables.add(EventBus.instance.subscribe("login", new MainActivityLoginConsumer(this)));
        getPresenter().disposables.add(EventBus.instance.subscribe("logout", new MainActivityLogoutConsumer(this)));
        getPresenter().disposables.add(EventBus.instance.subscribe("signup", new MainActivitySignupConsumer(this)));
        UserProfileStore.INSTANCE.loadProfile();
        refreshState();
        // Initial state is 1 if already connected. Otherwise, with network available and VPN
        // permission, ConnectFragment.onClick(null) starts a connection and the state stays 2
        // (connecting); in every other case it is 0. For example, a cold start on a working
        // network with permission shows the button as connecting.
        int state = 2;
        if(getPresenter().isConnected()) {
            state = 1;
        }
        else if(CommonUtils.isNetworkAvailable() && VpnManager.INSTANCE.permitted) {
            connectFragment.onClick(null);
        }
        else {
            state = 0;
        }
        onStateChanged(state);
    }

    /**
     * Each of the three account event handlers only calls refreshState.
     */
    public void onLoginEvent(Object object) {
        refreshState();
    }

    public void onLogoutEvent(Object object) {
        refreshState();
    }

    public void onSignupEvent(Object object) {
        refreshState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ConnectFragment receives every result first, so it can act on its own request codes 256
        // and 257 before the checks below.
        super.onActivityResult(requestCode, resultCode, data);
        if (this.connectFragment != null) {
            this.connectFragment.onActivityResult(requestCode, resultCode, data);
        }

        // Request 272 finishes the activity; any other code, including those ConnectFragment
        // handled, is also passed to VpnManager.
        if (requestCode == 272) {
            finish();
        } else {
            this.vpnManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_tool_menus, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (this.vpnManager != null) {
            this.vpnManager.prepare();
            // a pending state 20 fallback ends with this activity
            this.handler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On key-down, Back either shows the rating screen while the activity stays open, or
        // starts ExitActivity and finishes; both paths consume the event by returning true.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if(RateUsActivity.shouldShowRate()) {
                RateUsActivity.show(this, 1);
            }
            else {
                HttpClient.startActivity(this, ExitActivity.class);
                finish();
            }
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_HOME) {
            // Home also finishes the activity and consumes the key.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only vip_item does anything, but every item is reported as handled.
        if (item.getItemId() == R.id.vip_item) {
            this.drawer.closeDrawer(GravityCompat.START);
            HttpClient.startActivity(getActivityContext(), VipChargeActivity.class);
        }
        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // sync the drawer toggle indicator with the current drawer state
        this.drawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.vpnManager != null) {
            // lastMessage is consumed once. The first item with showType 2 that is not yet read
            // opens MsgNotifyActivity with its fields as extras, and lastMessage is then cleared
            // so a later resume does not show it again.
            MessageListResponse messageListResponse = vpnManager.lastMessage;
            boolean shown = false;
            if (messageListResponse != null) {
                List<MessageListResponse.MessageItem> list = messageListResponse.msgs;
                if (list != null && !list.isEmpty()) {
                    Iterator<MessageListResponse.MessageItem> iter = list.iterator();
                    while (iter.hasNext()) {
                        MessageListResponse.MessageItem messageItem = iter.next();
                        if (messageItem.showType == 2 && !messageItem.bread) {
                            Intent intent = new Intent(vpnManager.appContext, MsgNotifyActivity.class);
                            intent.putExtra("title", messageItem.title);
                            intent.putExtra("info", messageItem.msg);
                            intent.putExtra("imgUrl", messageItem.media);
                            intent.putExtra("type", messageItem.urlType);
                            intent.putExtra("url", messageItem.url);
                            intent.putExtra("id", messageItem.id);
                            startActivity(intent);
                            break;
                        }
                    }
                }
                vpnManager.lastMessage = null;
                // shown is set whenever a response was present, even if no item matched, so the
                // rating prompt waits for a resume with no pending response; e.g. a response
                // holding only read items opens nothing and still skips the prompt.
                shown = true;
            }
            if (!shown && RateUsActivity.shouldShowRate()) {
                RateUsActivity.show(this, 0);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Each item opens its screen or action; the drawer is closed afterwards for every item,
        // including ids not listed here.
        switch (menuItem.getItemId()) {
        case R.id.nav_faq:
            HttpClient.startActivity(this, FAQActivity.class);
            break;
        case R.id.nav_feedback:
            HttpClient.sendEmail("feedback@vpn-app.example", "Feedback",
                    "\n\n\nYou can send the problems or suggestions to us.\n" + HttpClient.getDeviceInfo());
            break;
        case R.id.nav_my_account:
            HttpClient.startActivity(this, AccountActivity.class);
            break;
        case R.id.nav_setting:
            HttpClient.startActivity(this, SettingsActivity.class);
            break;
        case R.id.nav_subs:
            HttpClient.startActivity(this, VipChargeActivity.class);
            break;
        case R.id.nav_share:
            // Share sends the store link as plain text through a chooser titled with share_app.
            String string = this.getString(R.string.share_app);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.vpnapp");
            startActivity(Intent.createChooser(intent, string));
            break;
        }
        this.drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void showMessage(String title, String msg) {
        // Messages go to the network-speed fragment when the layout has one; otherwise they are
        // dropped.
        if(this.networkSpeedFragment != null) {
            this.networkSpeedFragment.showMessage(title, msg);
        }
    }

    @Override
    public void onStateChanged(int state) {
        // state 20 falls back to state 0 after a delay and reports a network error
        if(state == 20) {
            // Each call with state 20 posts its own delayed fallback. TimeUnit turns 20 seconds
            // into 20000 ms, after which onStateChanged(0) shows the button as disconnected, posts
            // 0 on "vpn_state" and shows the network-error toast.
            handler.postDelayed(()->{
                this.onStateChanged(0);
                Toast.makeText(this, R.string.app_vpn_netowrk_error, Toast.LENGTH_LONG).show();
            }, TimeUnit.SECONDS.toMillis(20));
            return;
        }

        // Other states update the button first and are then broadcast on the "vpn_state" channel
        // that ConnectModeFragment subscribes to.
        if(connectFragment != null) {
            this.connectFragment.updateConnectState(state);
        }

        EventBus.instance.post("vpn_state", state);
    }

    @Override
    public void onDisconnected() {
        // Same dialog as ConnectFragment.onDisconnected, but confirming finishes this activity
        // directly.
        SingleRoundDialog dialog = SingleRoundDialog.showDialog(this, R.string.in_china);
        dialog.listener = new DialogListener.Callback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                MainActivity.this.finish();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        };
        dialog.show();
    }

    @Override
    public void onConfigLoaded(UserInfo userInfo) {

    }

    public final void refreshState() {
    }
}
