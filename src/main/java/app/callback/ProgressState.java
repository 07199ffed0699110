package app.callback;

/**
 * The stage a progress-reporting task has reached.
 */
public enum ProgressState {
    STARTED, RUNNING, FINISHED, FAILED
}
