/*
 * Base activity that builds its presenter before its layout, so fragments inflated by
 * setContentView can already reach getPresenter. It then binds views with ButterKnife, looks up an
 * optional toolbar and calls initUi. The presenter is detached and bindings released in onDestroy.
 */
package app.vpn.client.core.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.wazirllc.canadavpnpro.R;

import app.vpn.base.BasePresenter;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Activity that creates and attaches its presenter, then shows getLayoutResId, binds its views
 * and calls initUi. The presenter exists before the layout's fragments ask for it.
 */
public abstract class BaseMvpActivity<V, P extends BasePresenter<V>> extends AppCompatActivity {
    public Toolbar toolbar;
    public P presenter;
    public Unbinder unbinder;

    public abstract P createPresenter();

    public abstract int getLayoutResId();

    public abstract void initUi();

    /**
     * Hook that runs first in onCreate, before the presenter and the layout exist.
     */
    public void checkSdkVersion() {
    }

    public int getActionBarMode() {
        return 0;
    }

    public P getPresenter() {
        return presenter;
    }

    public Context getActivityContext() {
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkSdkVersion();
        // Must come before setContentView: BaseMvpFragment.getMvpPresenter reads this field during
        // fragment creation. A fragment created while it is still null would fall back to its own
        // presenter.
        presenter = createPresenter();
        presenter.attach((V) this);
        setContentView(getLayoutResId());
        unbinder = ButterKnife.bind(this);
        // findViewById gives null when the layout has no view with this id, so toolbar is
        // optional.
        toolbar = findViewById(R.id.toolbar);
        initUi();
    }

    @Override
    public void onDestroy() {
        // Detaches before unbinding, so the presenter drops its view and subscriptions before the
        // bound views are released.
        presenter.detach();
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
