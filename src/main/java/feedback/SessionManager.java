/*
 * A lazily created singleton holds one listener. submit serializes the payload on the caller's
 * thread, then posts it on a new thread named "feedback". The result goes to whichever listener is
 * registered when the post ends, and it is called on that background thread.
 */
package feedback;

import android.content.Context;

/**
 * Posts feedback payloads off the main thread and reports each result to the registered listener.
 */
public class SessionManager {

    private static SessionManager instance;

    private FeedbackListener listener;

    private SessionManager() {
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void register(FeedbackListener listener) {
        this.listener = listener;
    }

    public void submit(final FeedbackPayload payload) {
        final String json = payload.toJsonString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = new FeedbackSender().postFeedback(json);
                // Read once into a local, so a concurrent register(null) between the check and the
                // call cannot cause a NullPointerException.
                FeedbackListener current = listener;
                if (current != null) {
                    current.onFeedbackResult(code);
                }
            }
        }, "feedback").start();
    }
}
