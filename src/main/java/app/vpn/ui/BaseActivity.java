/*
 * Base activity without a presenter. onCreate always runs initWindow, setContentView, the
 * ButterKnife bind and initViews, in that order.
 */
package app.vpn.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Activity that prepares its window, shows getLayoutId, binds its views and then calls initViews.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public Unbinder unbinder;

    public abstract int getLayoutId();

    public abstract void initViews();

    /**
     * Hook that runs before setContentView, where window features must be requested.
     */
    public void initWindow() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(getLayoutId());
        // Binding before initViews means the bound fields are ready inside it.
        unbinder = ButterKnife.bind(this);
        initViews();
    }

    @Override
    public void onDestroy() {
        if (unbinder != null) {
            // Cleared after unbinding, so a second onDestroy call does nothing.
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
