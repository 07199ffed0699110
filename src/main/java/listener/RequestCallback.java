package listener;

/**
 * Hears the stages of a request: its start, its end, and its response or its failure (an error
 * code and message).
 */
public interface RequestCallback {
    void onStart();

    void onFinish();

    void onSuccess(String response);

    void onFailure(String code, String message);
}
