/*
 * Binds AppEntry rows into a list: each row shows the app's label and icon, plus a checkbox ticked
 * when the entry is selected.
 */
package app.vpn.proxy;

import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.wazirllc.canadavpnpro.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class AppListAdapter
        extends BaseQuickAdapter {
    /**
     * Must be set before rows are bound, since convert loads each icon through it.
     */
    public PackageManager packageManager;

    public AppListAdapter(int layoutResId, List<AppEntry> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        // Items are cast without a check, so the adapter's data must hold only AppEntry objects.
        AppEntry entry = (AppEntry) item;
        ImageView iv_icon = helper.getView(R.id.iv_app_icon);
        CheckBox switch_proxy = helper.getView(R.id.switch_proxy);
        TextView tv_app_name = helper.getView(R.id.tv_app_name);

        tv_app_name.setText(entry.label);
        iv_icon.setImageDrawable(
                entry.packageInfo.applicationInfo.loadIcon(packageManager)
        );
        switch_proxy.setChecked(entry.selected);
    }
}
