/*
 * One installed package row: its package info, display label, and whether it is selected for the
 * proxy.
 */
package app.vpn.proxy;

import android.content.pm.PackageInfo;

public final class AppEntry {
    public PackageInfo packageInfo;
    public String label;
    public boolean selected;
}
