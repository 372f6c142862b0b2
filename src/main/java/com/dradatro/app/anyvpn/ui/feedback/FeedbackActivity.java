/*
 * Collects feedback text and an email address, checks both, then posts them and reacts to the
 * server's status. BaseActivity calls the hooks initWindow, getLayoutId and initViews. initViews
 * wires both buttons to onClick and creates the loading dialog. A valid submit shows that dialog
 * and posts a FeedbackRequest. Its StatusResponse is handled on the main thread: status 1 closes
 * the screen, and anything else or an error leaves the form open.
 */
package com.dradatro.app.anyvpn.ui.feedback;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;

import com.wazirllc.canadavpnpro.R;

import app.vpn.model2.FeedbackRequest;
import app.vpn.model2.StatusResponse;
import app.vpn.ui.BaseActivity;
import app.vpn.ui.LoadingDialog;
import app.vpn.util.HttpClient;

import io.reactivex.android.schedulers.AndroidSchedulers;

public final class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.feedInfo_txt)
    public AppCompatEditText feedInfoTxt;
    @BindView(R.id.submit)
    public Button submit;
    @BindView(R.id.fd_canecle)
    public Button fdCanecle;
    @BindView(R.id.email)
    public EditText email;

    /**
     * Shown while the request runs and dismissed on every outcome: success, non-1 status or error.
     */
    public LoadingDialog loadingDialog;


    @Override
    public void initWindow() {
        // Same fullscreen layout flags as the splash screen; any failure is ignored.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                View decorView = findViewById(android.R.id.content);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.feedback_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initViews() {
        // Assumes the bound button fields are already set when this hook runs.
        submit.setOnClickListener(this);
        fdCanecle.setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.fd_canecle:
                finish();
                break;
            case R.id.submit:
                // Empty feedback text shows feedback_tip and sends nothing.
                String s = feedInfoTxt.getText().toString();
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(this, R.string.feedback_tip, Toast.LENGTH_LONG).show();
                    return;
                }
                String emailText = email.getText().toString();
                // The email must be non-empty and pass HttpClient.isValidEmail, or email_error is
                // shown and nothing is sent.
                if (TextUtils.isEmpty(emailText) || !HttpClient.isValidEmail(emailText)) {
                    Toast.makeText(this, R.string.email_error, Toast.LENGTH_LONG).show();
                    return;
                }
                // Runs before the request with fixed arguments, not the values typed into the
                // form.
                HttpClient.sendEmail("feedback@mail.example", "feedback", "test email");
                loadingDialog.show();
                // The first argument is always 0L; the email and text come from the validated
                // fields.
                FeedbackRequest request = new FeedbackRequest(0L, emailText, s);
                HttpClient.post("https://vpn.host.example/api/feedbackvpn", request, StatusResponse.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((response) -> {
                            // Only status 1 counts as success and closes the screen. Any other
                            // value keeps the form open with its text, so the user can submit
                            // again.
                            if (response.status == 1) {
                                Toast.makeText(getApplicationContext(), R.string.submit_ok, Toast.LENGTH_LONG).show();
                                loadingDialog.dismiss();
                                finish();
                            } else {
                                loadingDialog.dismiss();
                                Toast.makeText(getApplicationContext(), R.string.submit_fail, Toast.LENGTH_LONG).show();
                            }
                        }, e -> {
                            // Network or parsing failures end here and get the same message as a
                            // rejected submit.
                            e.printStackTrace();
                            loadingDialog.dismiss();
                            Toast.makeText(getApplicationContext(), R.string.submit_fail, Toast.LENGTH_LONG).show();
                        });
        }
    }
}
