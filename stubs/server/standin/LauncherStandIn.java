package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Robolectric;

/**
 * Stand-in for the launcher's provider {@code content://cn.dradaria.launcher.unreadMark}, which the
 * app calls through cn.dradaria.nubiashop.utils.PressKeyboardUtils: "showWidget" shows or hides an
 * app's widget, "fancyIcon" starts an icon's animation (with its message flag, until its time) or,
 * with "end", stops it. It keeps what the calls set, by "package/class"; any other method is
 * refused. {@link #install} registers it on the Robolectric device, where the app's calls reach it.
 */
public class LauncherStandIn extends ContentProvider {

    public static final String AUTHORITY = "cn.dradaria.launcher.unreadMark";

    /** Whether each app's widget is shown. */
    public final Map<String, Boolean> widgets = new ConcurrentHashMap<>();
    /** The icons animating: the message flag each call gave; an ended one is removed. */
    public final Map<String, String> fancyIcons = new ConcurrentHashMap<>();

    public static LauncherStandIn install() {
        return Robolectric.setupContentProvider(LauncherStandIn.class, AUTHORITY);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        String component = extras.getString("packageName") + "/" + extras.getString("className");
        if ("showWidget".equals(method)) {
            widgets.put(component, extras.getBoolean("showWidget"));
        } else if ("fancyIcon".equals(method) && extras.getBoolean("end")) {
            fancyIcons.remove(component);
        } else if ("fancyIcon".equals(method)) {
            fancyIcons.put(component, String.valueOf(extras.getString("flagMsg")));
        } else {
            throw new IllegalArgumentException("launcher stand-in: no method " + method);
        }
        return new Bundle();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        throw new UnsupportedOperationException("launcher stand-in: query");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("launcher stand-in: insert");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException("launcher stand-in: delete");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("launcher stand-in: update");
    }
}
