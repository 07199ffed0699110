/*
 * Receives session events: integer statuses, Bundle payloads and a start notice.
 */
package app.init;

import android.os.Bundle;

public interface SessionListener {

    void onStatus(int status);

    void onPayload(Bundle payload);

    void onStart();
}
