package app.vpn.proxy;

import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.wazirllc.canadavpnpro.R;

import e.c.a.c.a.b_2;
import e.c.a.c.a.c_2;

import java.util.List;

public class AppListAdapter
        extends b_2 {
    /**
     * Must be set before rows are bound, since icons are loaded through it.
     */
    public PackageManager packageManager;

    public AppListAdapter(int layoutResId, List<AppEntry> data) {
        super(layoutResId, data);
    }

    /**
     * Binds one AppEntry: label text, app icon, and checked state from selected.
     */
    @Override
    public void a(c_2 helper, Object item) {
        AppEntry entry = (AppEntry) item;
        ImageView iv_icon = helper.c(R.id.iv_app_icon);
        CheckBox switch_proxy = helper.c(R.id.switch_proxy);
        TextView tv_app_name = helper.c(R.id.tv_app_name);

        tv_app_name.setText(entry.label);
        iv_icon.setImageDrawable(
                entry.packageInfo.applicationInfo.loadIcon(packageManager)
        );
        switch_proxy.setChecked(entry.selected);
    }
}
