/*
 * Drives the feedback form end to end against the stub backend. Each test builds a fresh
 * FeedbackActivity through submit, which fills both fields and clicks send. It then checks the
 * loading dialog, the latest toast, whether the activity finishes, and what BackendServer logged.
 * The server is shared by the whole run. The last test stops it to force a connection error and
 * starts it again in a finally block, so later tests still find it running.
 */
package com.dradatro.app.anyvpn.ui.feedback;

import static com.dradatro.app.anyvpn.HostApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import stubserver.BackendServer;

/** The feedback form: checks, the post to api/feedbackvpn and its outcomes (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

    /**
     * Each call builds and resumes a new activity, so no field text carries over between cases.
     * Validation toasts are already posted when this returns, while a passing form keeps its
     * dialog up until the backend replies.
     */
    private static FeedbackActivity submit(String text, String email) {
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        form.feedInfoTxt.setText(text);
        form.email.setText(email);
        form.submit.performClick();
        return form;
    }

    /**
     * Matches on path alone, whatever the host, over the whole request log; this method does not
     * clear that log.
     */
    private static boolean posted() {
        return BackendServer.received().stream().anyMatch(r -> r.path.equals("/api/feedbackvpn"));
    }

    @Test
    public void sendsFeedbackAndCloses() {
        FeedbackActivity form = submit("The app is fine", "user@example.com");
        // The dialog is up straight after the click, before any reply can have come back.
        assertTrue(form.loadingDialog.isShowing());
        assertTrue(waitFor(form::isFinishing, 20000));
        assertFalse(form.loadingDialog.isShowing());
        assertEquals("Thank you, your feedback was sent.", ShadowToast.getTextOfLatestToast());
        // findFirst().get() throws when no request reached the feedback path, which fails the
        // test.
        BackendServer.Received r = BackendServer.received().stream().filter(x -> x.path.equals("/api/feedbackvpn")).findFirst().get();
        assertEquals("vpn.host.example", r.host);
        assertTrue("the user's text goes over TLS", r.https);
        // The body is the assertion message, so a failure prints it; substring checks ignore JSON
        // field order and any extra fields.
        assertTrue(r.body, r.body.contains("\"email\":\"user@example.com\"") && r.body.contains("\"message\":\"The app is fine\""));
    }

    @Test
    public void checksTextAndEmailBeforePosting() {
        // Each row holds text, email and the expected toast; the first row's valid email shows
        // that the text is checked first, and "user@" fails for lacking anything after the sign.
        String[][] cases = {{"", "user@example.com", "Please describe the problem or suggestion."},
                {"Slow", "", "Please enter a valid email address."},
                {"Slow", "user@", "Please enter a valid email address."}};
        for (String[] c : cases) {
            FeedbackActivity form = submit(c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // Neither a dialog nor finishing means the checks stop the flow before any network
            // step.
            assertFalse(form.loadingDialog.isShowing() || form.isFinishing());
        }
        // An always-false condition makes waitFor a 300 ms pause, giving a stray background post
        // time to reach the server before posted() looks.
        waitFor(() -> false, 300);
        assertFalse(posted());
        assertNull("no email before the checks pass", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failsOnRefusalOrErrorAndCancelCloses() throws IOException {
        FeedbackActivity form = submit("   ", "user@example.com"); // the server refuses a blank message
        assertTrue(waitFor(() -> !form.loadingDialog.isShowing(), 20000));
        assertEquals("Sending failed, please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // The second failure shows the same text, so the reset makes sure a fresh toast is what
        // gets asserted.
        ShadowToast.reset();
        // With the server down the post fails on connection rather than on a refusal, covering the
        // other failure branch.
        BackendServer.stop();
        try {
            form.submit.performClick();
            assertTrue(waitFor(() -> !form.loadingDialog.isShowing(), 20000));
        } finally {
            BackendServer.start();
        }
        assertEquals("Sending failed, please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // Cancel finishes the form at once, with no wait.
        form.fdCanecle.performClick();
        assertTrue(form.isFinishing());
    }
}
