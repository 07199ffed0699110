package upload.callback;

import android.content.Context;

/**
 * The owner of upload requests; its context is used to describe their failures.
 */
class Uploader {
    final Context context;

    Uploader(Context context) {
        this.context = context.getApplicationContext();
    }
}
