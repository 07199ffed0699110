/*
 * Contract for loading a list of names, starting initialization with a session listener, and
 * attaching a Handler.
 */
package app.init;

import android.content.Context;
import android.os.Handler;

import java.util.List;

public interface AppInitializer {

    void loadNames(Context ctx, List<String> names);

    void initialize(Context ctx, SessionListener listener);

    void attachHandler(AppInitializer initializer, Handler handler);

}
