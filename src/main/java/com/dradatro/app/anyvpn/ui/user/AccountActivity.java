/*
 * Account screen built on BaseMvpActivity. initUi binds the inputs and points both buttons at this
 * activity. onClick either sends a sign-in to DefaultSignInPresenter or posts a sign-up request
 * itself and hands the reply to the presenter. showProgress and showResult implement SignInView
 * with a progress bar and a toast.
 */
package com.dradatro.app.anyvpn.ui.user;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wazirllc.canadavpnpro.R;

import app.vpn.client.core.ui.BaseMvpActivity;
import app.vpn.client.core.ui.signin.DefaultSignInPresenter;
import app.vpn.client.core.ui.signin.SignInView;
import app.vpn.model.EmailCredentials;
import app.vpn.model.EmailSession;
import app.vpn.util.HttpClient;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Account screen: signs in with the account and password through DefaultSignInPresenter, or signs
 * up by posting EmailCredentials and handing the EmailSession to the presenter.
 */
public class AccountActivity extends BaseMvpActivity<SignInView, DefaultSignInPresenter>
        implements SignInView, View.OnClickListener {
    public EditText accountInput;
    public EditText passwordInput;
    public ProgressBar progress;

    @Override
    public DefaultSignInPresenter createPresenter() {
        return new DefaultSignInPresenter();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.account_activity;
    }

    @Override
    public void initUi() {
        setTitle(R.string.title_account);
        accountInput = findViewById(R.id.account_input);
        passwordInput = findViewById(R.id.password_input);
        progress = findViewById(R.id.sign_progress);
        findViewById(R.id.sign_in_btn).setOnClickListener(this);
        findViewById(R.id.sign_up_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, so empty input is sent as empty strings; no check
        // is made here.
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (v.getId() == R.id.sign_in_btn) {
            presenter.login(0, account, password);
        } else {
            // The bar is shown before the request is sent; showResult hides it again.
            showProgress(true);
            // The reply is moved to the main thread and given to presenter.onSignUpResult through
            // doOnSuccess, and errors go to presenter.onError. The success callback is empty, and
            // the subscription is held in the presenter's disposables.
            presenter.disposables.add(
                    HttpClient.post("signup", new EmailCredentials(account, password), EmailSession.class)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSuccess(presenter::onSignUpResult)
                            .subscribe(session -> { }, presenter::onError));
        }
    }

    @Override
    public void showProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showResult(int status) {
        // Hides the bar before the toast. Status 1 shows the success text; any other value, such
        // as 3, is formatted into the failure text.
        showProgress(false);
        Toast.makeText(this, status == 1 ? getString(R.string.sign_result_ok)
                : getString(R.string.sign_result_fail, status), Toast.LENGTH_LONG).show();
    }
}
