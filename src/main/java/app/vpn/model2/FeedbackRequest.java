/*
 * Bundles a user's id, email and message with the aid and the app's package code path. token is
 * never set here and stays null until assigned.
 */
package app.vpn.model2;

import com.dradatro.app.anyvpn.utils.proguard.IMembers;

import app.vpn.util.HttpClient;

public class FeedbackRequest implements IMembers {
    public long userId;
    public String email;
    public String message;
    public String aid;
    public String pkg;
    public String token;

    public FeedbackRequest(long userId, String email, String message) {
        this.userId = userId;
        this.email = email;
        this.message = message;
        aid = HttpClient.getAid();
        pkg = HttpClient.appContext.getPackageCodePath();
    }
}
