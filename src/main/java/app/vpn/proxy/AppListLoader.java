/*
 * Builds the list of installed apps for the proxy app picker, as a Callable meant to run off the
 * main thread. It reads the saved package selection and lists installed packages, including ones
 * uninstalled with data kept. It keeps those with an icon, labels each, and marks it selected when
 * proxyAll is set or its package name was saved. Finally it drops this app's own package.
 */
package app.vpn.proxy;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dradatro.app.anyvpn.ui.proxyapps.AppsManagerActivity;

import app.vpn.util.HttpClient;
import app.vpn.model2.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class AppListLoader
        implements Callable<List<AppEntry>> {
    public final AppsManagerActivity activity;

    public AppListLoader(AppsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public List<AppEntry> call() throws Exception {
        HashSet<String> selectedPackages = CommonUtils.getSelectedPackages();
        PackageManager selfPm = activity.getPackageManager();
        PackageManager packageManager = HttpClient.appContext.getPackageManager();

        // If the package query throws, packages stays null and an empty list is returned.
        List<PackageInfo> packages = null;
        try {
            packages = packageManager.getInstalledPackages(
                    PackageManager.MATCH_UNINSTALLED_PACKAGES
            );
        } catch (Exception ignore) {
        }

        List<AppEntry> apps = new ArrayList<>();
        if (packages != null) {
            for (PackageInfo pkg : packages) {
                // Packages whose application icon resource is 0 are skipped entirely.
                if (pkg.applicationInfo.icon > 0) {
                    AppEntry app = new AppEntry();
                    app.packageInfo = pkg;
                    // Labels come from the activity's PackageManager, while the package list comes
                    // from the app context's.
                    app.label = String.valueOf(pkg.applicationInfo.loadLabel(selfPm));
                    if (activity.proxyAll)
                        app.selected = true;
                    else
                        app.selected = selectedPackages.contains(pkg.packageName);

                    apps.add(app);
                }
            }

            // Leave this app itself out of the list
            String ownPackage = activity.getPackageName();
            for (Iterator<AppEntry> it = apps.iterator(); it.hasNext(); ) {
                if (ownPackage.equals(it.next().packageInfo.packageName)) {
                    it.remove();
                }
            }
        }

        return apps;
    }
}
