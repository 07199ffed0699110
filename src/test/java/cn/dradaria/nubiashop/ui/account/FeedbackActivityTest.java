package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.redmagic.shop.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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

    private FeedbackActivity open(String email, String content) {
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.email_edit)).setText(email);
        ((EditText) activity.findViewById(R.id.content_edit)).setText(content);
        return activity;
    }

    @Test
    public void sendPostsEmailAndTextToTheServer() throws Exception {
        FeedbackActivity activity = open("user@example.com", "屏幕偶尔闪烁");
        Button send = activity.findViewById(R.id.send);
        assertTrue(send.isEnabled());
        send.performClick();

        long deadline = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, feedback.received.size());
        Map<String, String> form = feedback.received.get(0);
        assertEquals("user@example.com", form.get("email"));
        assertEquals("屏幕偶尔闪烁", form.get("content"));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.pribelia_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void malformedEmailKeepsSendFromPosting() throws Exception {
        FeedbackActivity activity = open("not-an-email", "内容");
        activity.findViewById(R.id.send).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, feedback.received.size());
        assertEquals(activity.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
    }
}
