/*
 * Base fragment that inflates its layout, binds views with ButterKnife and calls onReady once the
 * view exists. Presenters come from two places: the host BaseMvpActivity's presenter wins when
 * present, otherwise the fragment's own one from createPresenter. The fragment attaches its own
 * presenter in onCreate and detaches it only in onDestroy. View bindings are released in
 * onDestroyView, so onReady and the bound fields are valid only between view creation and view
 * destruction.
 */
package app.vpn.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.vpn.client.core.ui.BaseMvpActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Fragment that inflates getLayoutId, binds its views and then calls onReady. getMvpPresenter
 * hands out the host activity's presenter, or the fragment's own one from createPresenter.
 */
public abstract class BaseMvpFragment<V, P extends BasePresenter> extends Fragment {
    /**
     * Null when createPresenter returns null. Only this presenter's lifetime is managed here; the
     * host's presenter is left to the activity.
     */
    public BasePresenter ownPresenter;
    public Unbinder unbinder;

    public abstract int getLayoutId();

    public abstract void onReady();

    public abstract BasePresenter<V> createPresenter();

    @SuppressWarnings("unchecked")
    public P getPresenter() {
        return (P) getMvpPresenter();
    }

    /**
     * Checked on every call rather than cached, so a fragment detached from its activity
     * (getActivity null) falls back to ownPresenter. That fallback may also be null.
     */
    public BasePresenter getMvpPresenter() {
        if (getActivity() instanceof BaseMvpActivity) {
            BasePresenter hostPresenter = ((BaseMvpActivity<?, ?>) getActivity()).getPresenter();
            if (hostPresenter != null) {
                return hostPresenter;
            }
        }
        return ownPresenter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the presenter is attached with this fragment as its view
        // before any layout exists.
        ownPresenter = createPresenter();
        if (ownPresenter != null) {
            ownPresenter.attach(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated and after onCreateView bound the views, so onReady can
        // use the bound fields.
        onReady();
    }

    @Override
    public void onDestroyView() {
        // Unbinds before super so the bound fields are cleared while the old view is destroyed. A
        // later onCreateView binds fresh ones for the new view.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Detaching clears the presenter's view and its subscriptions, so no subscription outlives
        // the fragment.
        if (ownPresenter != null) {
            ownPresenter.detach();
        }
        super.onDestroy();
    }
}
