package feedback;

/**
 * Told the HTTP status of a feedback post, or a negative code when it did not complete.
 */
public interface FeedbackListener {
    void onFeedbackResult(int code);
}
