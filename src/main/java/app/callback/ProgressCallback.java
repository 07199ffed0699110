/*
 * Callback contract for reporting progress values, error codes and state changes.
 */
package app.callback;

public interface ProgressCallback {

    void notifyProgress(int progress);

    void notifyError(int error);

    void notifyStateChanged(ProgressState state, int msg);
}
