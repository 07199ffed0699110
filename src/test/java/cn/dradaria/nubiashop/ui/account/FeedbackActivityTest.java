/*
 * Tests that the feedback screen posts the typed email and text as one form to the server, shows a
 * success toast and closes, and that a malformed email stops the post with an error toast. Each
 * test starts its own server and feedback wrapper, whose received list holds the forms that
 * arrived. openWith fills both fields before the send button is used.
 */
package cn.dradaria.nubiashop.ui.account;

import static cn.dradaria.nubiashop.Screens.open;
import static cn.dradaria.nubiashop.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import cn.dradaria.nubiashop.Screens;

import com.redmagic.shop.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.FeedbackStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private StandInServer server;
    private FeedbackStandIn feedback;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        feedback = new FeedbackStandIn(server);
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    private FeedbackActivity openWith(String email, String content) {
        FeedbackActivity activity = open(FeedbackActivity.class, null);
        ((EditText) activity.findViewById(R.id.email_edit)).setText(email);
        ((EditText) activity.findViewById(R.id.content_edit)).setText(content);
        return activity;
    }

    @Test
    public void sendPostsEmailAndTextToTheServer() throws Exception {
        FeedbackActivity activity = openWith("user@example.com", "屏幕偶尔闪烁");
        Button send = activity.findViewById(R.id.send);
        // With both fields filled, the send button must be enabled.
        assertTrue(send.isEnabled());
        send.performClick();

        settle(activity::isFinishing);
        // Exactly one form arrives, so a single click posts once.
        assertEquals(1, feedback.received.size());
        Map<String, String> form = feedback.received.get(0);
        assertEquals("user@example.com", form.get("email"));
        assertEquals("屏幕偶尔闪烁", form.get("content"));
        assertTrue(activity.isFinishing());
        // Success is reported by the pribelia_success toast once the screen finishes.
        assertEquals(activity.getString(R.string.pribelia_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void malformedEmailKeepsSendFromPosting() throws Exception {
        FeedbackActivity activity = openWith("not-an-email", "内容");
        activity.findViewById(R.id.send).performClick();
        // The condition never holds, so settle runs to its 300 limit, which leaves time for a post
        // that must not happen.
        settle(() -> false, 300);
        // No form reached the server, and the latest toast carries email_error.
        assertEquals(0, feedback.received.size());
        assertEquals(activity.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
    }
}
