package cn.dradaria.nubiashop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.AccountInfo;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shop.init.ShopInitializer;
import standin.AccountStandIn;
import standin.ShopStandIn;
import standin.StandInServer;

/** What the screen tests share: opening screens, letting answers arrive, reading texts, signing in and out. */
public final class Screens {

    /** The screens opened since the last {@link #closeAll}. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private Screens() {
    }

    /** Opens a screen as the system would start it with this intent (null: none). */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return start(screen, intent).get();
    }

    /** Opens a screen as {@link #open} does; its controller takes it through later steps of its life. */
    public static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** The fragment of this class that the screen holds (null: none yet). */
    public static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The intent of the screen of this class that the activity started, or null (the started screens are used up). */
    public static Intent started(Activity activity, Class<?> screen) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * Destroys the screens opened, so that no timer or receiver of theirs outlives the test, signs
     * out and forgets the last tap.
     */
    public static void closeAll() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // the screen finished itself
            }
        }
        opened.clear();
        AccountInfo.clearAccountInfo(RuntimeEnvironment.getApplication());
        Account.INSTANCE.emptyAccount();
        // the next test's first tap is no double tap of this test's last (the app drops those within 1 s)
        ReflectionHelpers.setStaticField(CommonUtils.class, "lastCallTime", 0L);
    }

    /** Lets the servers' answers arrive and the main looper run what they post, until done or 10 s. */
    public static void settle(BooleanSupplier done) throws Exception {
        settle(done, 10000);
    }

    public static void settle(BooleanSupplier done, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
    }

    /** The text of the text view with this id under the view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the screen's text view with this id. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The visible texts under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The latest toast's texts, joined by "|" ("" when none was shown). */
    public static String toastText() {
        if (ShadowToast.getLatestToast() == null) {
            return "";
        }
        if (ShadowToast.getLatestToast().getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return String.join("|", texts(ShadowToast.getLatestToast().getView()));
    }

    /** The form of the last call of this method that the shop stand-in received (null: none). */
    public static Map<String, String> lastCall(ShopStandIn shop, String method) {
        Map<String, String> last = null;
        for (Map.Entry<String, Map<String, String>> call : shop.calls) {
            if (method.equals(call.getKey())) {
                last = call.getValue();
            }
        }
        return last;
    }

    /** The test member's number and password, registered with the account stand-in by {@link #logIn}. */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "secret-123";

    /**
     * Signs the test member in to the shop as the login screen does, with the number and password
     * that the account stand-in serving the stand-in server holds (one is made if none serves it).
     */
    public static void logIn() throws Exception {
        logIn(PHONE);
    }

    /** Signs in the member of this number instead (registered first, with {@link #PASSWORD}). */
    public static void logIn(String phone) throws Exception {
        StandInServer server = StandInServer.start(0);
        AccountStandIn accounts = server.accounts() != null ? server.accounts()
                : new AccountStandIn(server, ShopInitializer.CLIENT_ID, ShopInitializer.CLIENT_SECRET);
        accounts.register(phone, PASSWORD);
        Account.INSTANCE.emptyAccount();
        DataSourceProxy.getInstance().signIn(new ResponseCallback() {
            @Override
            public void onComplete(Object token, String requestType) {
                Account.INSTANCE.onLoginSuccess(token, 1);
            }

            @Override
            public void onError(AppException e, String requestType) {
            }
        }, phone, PASSWORD, "");
        settle(Account.INSTANCE::getLoginStatus);
        assertTrue(Account.INSTANCE.getLoginStatus());
    }
}
