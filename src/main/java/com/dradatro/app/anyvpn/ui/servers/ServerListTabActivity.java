/*
 * Builds a tabbed pager of server lists: four ServerListFragmentImpl tabs that differ only in
 * their "type" argument (0, 1, 2 and 5), shown by a SmartTabLayout over a ViewPager. Picking a
 * server is left to the fragments.
 */
package com.dradatro.app.anyvpn.ui.servers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.wazirllc.canadavpnpro.R;

import app.tabs.pager.FragmentPagerItemAdapter;
import app.vpn.client.core.ui.servers.ServerListFragmentImpl;

/**
 * Tabs of server lists, one per NodeManager.listNodes type (0 best, 1 recent, 2 recommended,
 * 5 all). The result code is the chosen server's id, or 0 when none was chosen.
 */
public class ServerListTabActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_servers);
        setContentView(R.layout.server_list_tab_activity);
        // Tabs appear in the order of these add calls; the type numbers skip 3 and 4.
        FragmentPagerItems items = FragmentPagerItems.with(this)
                .add(R.string.tab_best, ServerListFragmentImpl.class, typeArgs(0))
                .add(R.string.tab_recent, ServerListFragmentImpl.class, typeArgs(1))
                .add(R.string.tab_recommended, ServerListFragmentImpl.class, typeArgs(2))
                .add(R.string.tab_all, ServerListFragmentImpl.class, typeArgs(5))
                .create();
        ViewPager pager = findViewById(R.id.server_pager);
        pager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(), items));
        ((SmartTabLayout) findViewById(R.id.server_tabs)).setViewPager(pager);
    }

    /**
     * Makes a fresh Bundle per tab, so no two tabs share an argument object.
     */
    private static Bundle typeArgs(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        return args;
    }
}
