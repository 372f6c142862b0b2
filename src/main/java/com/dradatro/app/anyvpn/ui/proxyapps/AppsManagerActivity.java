/*
 * Lets the user pick apps. AppListLoader builds the installed-app list on an IO thread, and
 * AppListAdapter shows it. Each tap flips one entry, saves the current selection under
 * CommonUtils.KEY_SELECTED_PACKAGES and updates the activity result. The selection is always
 * rebuilt from the selected flags of the loaded entries. The load subscription is kept so that
 * onDestroy can dispose it.
 */
package com.dradatro.app.anyvpn.ui.proxyapps;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wazirllc.canadavpnpro.R;

import app.vpn.model2.CommonUtils;
import app.vpn.proxy.AppEntry;
import app.vpn.proxy.AppListAdapter;
import app.vpn.proxy.AppListLoader;
import app.vpn.util.HttpClient;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Per-app proxy: lists the installed apps (loaded off the main thread by AppListLoader), a tap
 * toggles an app and saves the checked packages for CommonUtils.getSelectedPackages (so any way
 * of leaving keeps them); the result is RESULT_OK when the choice differs from the one shown.
 * proxyAll (nothing saved yet) checks every app.
 */
public class AppsManagerActivity extends AppCompatActivity {
    /**
     * True when no package set has been stored yet under the selection key.
     */
    public boolean proxyAll;
    public AppListAdapter adapter;
    public List<AppEntry> apps;
    /**
     * The selection as it was when loading finished; later selections are compared with it to set
     * the result.
     */
    public Set<String> shownSelection;
    public Disposable loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_apps);
        setContentView(R.layout.apps_manager_activity);
        proxyAll = HttpClient.getValue(CommonUtils.KEY_SELECTED_PACKAGES, (Set<String>) null) == null;
        adapter = new AppListAdapter(R.layout.app_list_item, new ArrayList<>());
        adapter.packageManager = getPackageManager();
        adapter.setOnItemClickListener((a, v, position) -> {
            AppEntry entry = (AppEntry) a.mData.get(position);
            entry.selected = !entry.selected;
            a.notifyItemChanged(position);
            HttpClient.putValue(CommonUtils.KEY_SELECTED_PACKAGES, selection());
            // Flipping an app and then flipping it back gives RESULT_CANCELED again, because the
            // set once more equals the one shown after loading.
            setResult(selection().equals(shownSelection) ? RESULT_CANCELED : RESULT_OK);
        });
        RecyclerView list = findViewById(R.id.app_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        loading = Single.fromCallable(new AppListLoader(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    apps = result;
                    // Taken before the adapter gets the data, from the flags the loaded entries
                    // carry.
                    shownSelection = selection();
                    adapter.setNewData(apps);
                }, Throwable::printStackTrace);
    }

    /**
     * Collects the package names of the selected entries into a set; duplicate names collapse and
     * the list order is not kept.
     */
    public Set<String> selection() {
        Set<String> packages = new HashSet<>();
        for (AppEntry app : apps) {
            if (app.selected) packages.add(app.packageInfo.packageName);
        }
        return packages;
    }

    @Override
    public void onDestroy() {
        // Disposing stops delivery of a load that is still running, so its callback does not reach
        // a destroyed activity.
        loading.dispose();
        super.onDestroy();
    }
}
