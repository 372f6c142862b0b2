/*
 * Signs a user in through the signin endpoint and applies the returned session to the locally
 * stored profile. login shows progress and posts the credentials. On the main thread it then
 * checks a status 1 session, copies account, uid and time into the profile from UserProfileStore,
 * saves it, posts it on the EventBus and stores the token. Last, it reports the status to the
 * view. onSignUpResult applies an EmailSession the same way, and onError reports -1.
 */
package app.vpn.client.core.ui.signin;

import android.text.TextUtils;

import app.vpn.model2.CommonUtils;
import app.vpn.model.AccountSession;
import app.vpn.model.EmailSession;
import app.vpn.model.LoginCredentials;
import app.vpn.client.core.user.UserProfileStore;
import app.vpn.util.HttpClient;
import app.vpn.event.EventBus;

import com.dradatro.app.anyvpn.user.UserProfile;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class DefaultSignInPresenter extends SignInPresenter<SignInView> {

    @Override
    public void login(final int platform, String token, String openId) {
        // The view is null-checked before every use; with no view the request still runs and the
        // profile is still updated, but nothing is shown.
        if (view != null) {
            view.showProgress(true);
        }
        // platform, token and openId are sent unchanged as the request body.
        LoginCredentials account = new LoginCredentials(platform, token, openId);
        disposables.add(
                HttpClient.post("signin", account, AccountSession.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        // doOnSuccess hands what the success step throws to the failure step
                        .doOnSuccess(
                                new Consumer<AccountSession>() {
                                    @Override
                                    public void accept(AccountSession baseSession) throws Exception {
                                        // Only status 1 changes the profile; any other status,
                                        // such as 0, goes straight to showResult without touching
                                        // stored data.
                                        if (baseSession.status == 1) {
                                            // A success without an account, or with a uid of zero
                                            // or less, throws before the profile is touched.
                                            if (TextUtils.isEmpty(baseSession.account) || baseSession.uid <= 0) {
                                                throw new RuntimeException("signin return info fail!");
                                            } else {
                                                // The stored profile is loaded and edited rather
                                                // than replaced, so fields the session does not
                                                // carry keep their saved values.
                                                UserProfile profile =
                                                        UserProfileStore.INSTANCE.loadProfile();
                                                profile.account = baseSession.account;
                                                profile.id = baseSession.uid;
                                                profile.time = baseSession.time;
                                                // The profile is saved before the event is posted,
                                                // so listeners that reload from UserProfileStore see
                                                // the new account and id.
                                                UserProfileStore.INSTANCE.saveProfile(profile);
                                                EventBus.instance.post("login", profile);
                                                CommonUtils.saveToken(baseSession.token);
                                            }
                                        }
                                        if (view != null) {
                                            // For status 1 this line is reached only after the
                                            // profile is saved; a failed check skips it.
                                            view.showResult(baseSession.status);
                                        }
                                    }
                                })
                        .subscribe(session -> { },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // Network and parsing failures and bad sessions report -1.
                                        throwable.printStackTrace();
                                        if (view != null) {
                                            view.showResult(-1);
                                        }
                                    }
                                }));
    }

    /**
     * Reports failure the same way login does: it prints the trace and shows -1.
     */
    public void onError(Throwable t) throws Exception {
        t.printStackTrace();
        if (view != null) {
            view.showResult(-1);
        }
    }

    public void onSignUpResult(EmailSession baseSession) throws Exception {
        // Mirrors the login success step but takes the account from email and posts a signup
        // event. The exception thrown here goes to the caller of this method, and showResult is
        // then skipped.
        if (baseSession.status == 1) {
            if (TextUtils.isEmpty(baseSession.email) || baseSession.uid <= 0) {
                throw new RuntimeException("sign up return info fail!");
            }
            UserProfile profile = UserProfileStore.INSTANCE.loadProfile();
            profile.account = baseSession.email;
            profile.id = baseSession.uid;
            profile.time = baseSession.time;

            UserProfileStore.INSTANCE.saveProfile(profile);
            EventBus.instance.post("signup", profile);
            CommonUtils.saveToken(baseSession.token);
        }
        if (view != null) {
            view.showResult(baseSession.status);
        }
    }
}
