/*
 * Drives the payment screens against a local StandInServer: SelectPayActivity lists the shop's
 * methods, tapping a row starts PayActivity for a result, and PayActivity hands the order to a
 * channel SDK whose next answer is set by a static setNext call. Each test makes a new
 * ShopStandIn, so the seed order 5001 (RM202406010001, 3999) is unpaid again; it then signs in and
 * installs WeChatAppStandIn. The helpers chain together: payChoice opens the choice and waits for
 * its list, tap clicks a row, payWith starts the pay screen, answer replays the channel's reply,
 * and orderState reads the order's state from OrderDetailActivity. A paid answer must start
 * PaySuccessActivity with result code 1 and move the order to to_receive.
 */
package cn.dradaria.nubiashop;

import static cn.dradaria.nubiashop.Screens.settle;
import static cn.dradaria.nubiashop.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.PaymentItem;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.ui.account.EditAddressActivity;
import cn.dradaria.nubiashop.utils.WebJsBridge;
import cn.dradaria.nubiashop.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.jdpaysdk.author.JDPayAuthor;
import com.redmagic.shop.R;
import com.unionpay.UPPayAssistEx;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import payhandler.NewIntentHandler;
import payment.PayProcessor;
import standin.ShopStandIn;
import standin.StandInServer;
import standin.WeChatAppStandIn;

/**
 * Payment: the pay choice lists the shop's payment methods; paying goes through the channel's
 * stand-in, which answers unpaid unless the test itself sets the payment paid, and a paid answer
 * pays the order at the shop.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectPayActivityTest {

    /**
     * Started once for the class; its accounts() sessions let endSessionElsewhere see a logout
     * take effect.
     */
    private static StandInServer server;
    private static ShopStandIn shop;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    /** A signed-in member, with WeChat on the device. */
    @Before
    public void loggedIn() throws Exception {
        shop = new ShopStandIn(server); // each test starts from the seed
        Screens.logIn();
        WeChatAppStandIn.install(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /** The pay choice for the seed's unpaid order, as the order screen opens it. */
    private static SelectPayActivity openPayChoice() throws Exception {
        return payChoice().get();
    }

    /**
     * Order type 0, seed order 5001 priced 3999; the controller is returned so that a test can
     * pause and resume the choice. The method returns once the adapter has rows, that is, once the
     * method list has arrived.
     */
    private static ActivityController<SelectPayActivity> payChoice() throws Exception {
        Intent toPay = new Intent(RuntimeEnvironment.getApplication(), SelectPayActivity.class);
        toPay.putExtra("order_type", 0);
        toPay.putExtra("order_sn", "RM202406010001");
        toPay.putExtra("order_id", "5001");
        toPay.putExtra("price", 3999f);
        ActivityController<SelectPayActivity> select = Screens.start(SelectPayActivity.class, toPay);
        ListView methods = select.get().findViewById(R.id.select_pay_list);
        settle(() -> methods.getAdapter().getCount() > 0);
        return select;
    }

    /** Taps the row of a payment channel. */
    private static void tap(SelectPayActivity select, String code) {
        ListView methods = select.findViewById(R.id.select_pay_list);
        ListAdapter rows = methods.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (code.equals(((PaymentItem) rows.getItem(i)).getPaymentCode())) {
                // Clicks every row whose payment code matches; performItemClick needs the row
                // view, which getView builds here with no view to reuse.
                methods.performItemClick(rows.getView(i, null, methods), i, i);
            }
        }
    }

    /** Confirms the staging picker's first choice. */
    private static void confirmStages(SelectPayActivity select) throws Exception {
        View root = select.getWindow().getDecorView();
        // The staging picker is a dialog in the decor view; the presence of confirm shows it is
        // up.
        settle(() -> root.findViewById(R.id.confirm) != null);
        root.findViewById(R.id.confirm).performClick();
    }

    /** Taps the Alipay row and starts the pay screen it opens. */
    private static PayActivity payWithAlipay(SelectPayActivity select) {
        tap(select, "alipay");
        // Robolectric does not start the requested screen, so the test checks the PayActivity
        // intent (PayType alipay) and opens it itself.
        ShadowActivity.IntentForResult toPay = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), toPay.intent.getComponent().getClassName());
        assertEquals("alipay", toPay.intent.getStringExtra("PayType"));
        return Screens.open(PayActivity.class, toPay.intent);
    }

    @Test
    public void paidAlipayPaymentOpensPaySuccess() throws Exception {
        SelectPayActivity select = openPayChoice();
        ListView methods = select.findViewById(R.id.select_pay_list);
        // The seed lists nine methods with 支付宝 first; the price extra 3999f is shown as ¥3999.00.
        assertEquals(9, methods.getAdapter().getCount());
        TextView first = methods.getAdapter().getView(0, null, methods).findViewById(R.id.pay_name);
        assertEquals("支付宝", first.getText().toString());
        assertEquals("¥3999.00", ((TextView) select.findViewById(R.id.pay_money)).getText().toString());

        // The next PayTask answers with status 9000, which this test expects to count as paid.
        PayTask.setNextResultStatus("9000");
        PayActivity pay = payWithAlipay(select);
        settle(pay::isFinishing);
        assertNotNull(started(pay, PaySuccessActivity.class));
        assertTrue(pay.isFinishing());
        // A paid answer finishes the pay screen with result code 1 after starting
        // PaySuccessActivity.
        assertEquals(1, shadowOf(pay).getResultCode());
    }

    @Test
    public void aPaidAlipayAnswerTakesATradeFromTheShop() throws Exception {
        SelectPayActivity select = openPayChoice();
        // Ends the session on the server, so the shop refuses the pay screen's calls.
        endSessionElsewhere();
        PayTask.setNextResultStatus("9000");
        PayActivity pay = payWithAlipay(select); // the shop refuses the payment: Alipay gets no order info
        settle(pay::isFinishing);
        // Despite status 9000, the refused order closes the pay screen with RESULT_CANCELED and
        // the pay_fail toast.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertEquals(pay.getString(R.string.pay_fail), Screens.toastText());
        assertNull(started(pay, PaySuccessActivity.class));
    }

    /** The member's session ends elsewhere: the shop refuses the app's next calls. */
    private static void endSessionElsewhere() throws Exception {
        // The token is read first because logout is sent with it; settle then waits until the
        // server holds no session for that token.
        String token = Account.INSTANCE.getTokenId();
        DataSourceProxy.getInstance().logout(new ResponseCallback() {
            @Override
            public void onComplete(Object result, String requestType) {
            }

            @Override
            public void onError(AppException e, String requestType) {
            }
        }, token);
        settle(() -> server.accounts().session(token) == null);
    }

    @Test
    public void aRefusedWeChatPrepayClosesThePayScreen() throws Exception {
        SelectPayActivity select = openPayChoice();
        endSessionElsewhere(); // the shop refuses the WeChat prepay
        tap(select, "wxapppay");
        PayActivity pay = Screens.open(PayActivity.class, shadowOf(select).getNextStartedActivityForResult().intent);
        settle(pay::isFinishing);
        assertTrue(pay.isFinishing());
        // After the refusal, the loading view is hidden again.
        assertEquals(View.GONE, pay.findViewById(R.id.loading).getVisibility());
        assertEquals(pay.getString(R.string.pay_fail), Screens.toastText());
    }

    @Test
    public void aRefusedSuningPaymentOpensNoCashierPage() throws Exception {
        SelectPayActivity select = openPayChoice();
        endSessionElsewhere(); // the shop refuses the Suning payment
        tap(select, "snpay");
        PayActivity pay = Screens.open(PayActivity.class, shadowOf(select).getNextStartedActivityForResult().intent);
        settle(pay::isFinishing);
        // A refused Suning payment starts no WebActivity, so no cashier page opens.
        assertNull(started(pay, WebActivity.class));
        assertEquals(pay.getString(R.string.pay_fail), Screens.toastText());
    }

    /** The pay screen for a channel of the pay choice, as the pay choice starts it. */
    private static ActivityController<PayActivity> payWith(String code) throws Exception {
        SelectPayActivity select = openPayChoice();
        tap(select, code);
        // alipayhb first shows the staging picker; its pay screen is requested only after confirm.
        if ("alipayhb".equals(code)) {
            confirmStages(select);
        }
        Intent toPay = shadowOf(select).getNextStartedActivityForResult().intent;
        // answer() waits for the channel's start: the starts so far are let go
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Started through Screens.start, so that answer can pause, newIntent and resume this
        // controller for cmblifepay.
        return Screens.start(PayActivity.class, toPay);
    }

    /** The channel's own app or page (its stand-in) answers, and the system hands the answer back to the pay screen. */
    private static void answer(ActivityController<PayActivity> pay, String code) throws Exception {
        ShadowActivity screen = shadowOf(pay.get());
        if ("wxapppay".equals(code)) { // WeChat answers the request the pay screen sent it through the app's WXPayEntryActivity
            settle(() -> screen.peekNextStartedActivity() != null);
            Intent toWeChat = screen.getNextStartedActivity();
            assertEquals(WeChatAppStandIn.PACKAGE, toWeChat.getComponent().getPackageName());
            Intent answer = shadowOf(Screens.open(WeChatAppStandIn.class, toWeChat)).getNextStartedActivity();
            // WeChat answers the app's package name plus .wxapi.WXPayEntryActivity; opening that
            // screen delivers the payment result.
            assertEquals(pay.get().getPackageName() + ".wxapi.WXPayEntryActivity", answer.getComponent().getClassName());
            Screens.open(WXPayEntryActivity.class, answer);
            return;
        }
        if ("cmblifepay".equals(code)) { // CMB Life comes in front, then back to the pay screen with a new intent
            settle(() -> screen.peekNextStartedActivity() != null);
            // Pause, newIntent and resume act out the app coming back to the front, so the intent
            // CMB Life started reaches the pay screen as a new intent.
            pay.pause().newIntent(screen.getNextStartedActivity()).resume();
            return;
        }
        // Every other channel starts its screen for a result.
        settle(() -> screen.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = screen.getNextStartedActivityForResult();
        Activity answering = Screens.open(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent);
        if ("snpay".equals(code)) { // the Suning cashier page calls the page bridge with its result
            // Loads the cashier page the WebActivity was told to open and takes the single word
            // passed to suningWebPayCallback in it; the test fails if the page holds no such call.
            String page = new String(new URL(started.intent.getStringExtra("load_url")).openStream().readAllBytes(), "UTF-8");
            Matcher result = Pattern.compile("suningWebPayCallback\\(\"(\\w+)\"\\)").matcher(page);
            assertTrue(result.find());
            ((WebJsBridge) shadowOf(webView(answering.getWindow().getDecorView())).getJavascriptInterface("shopClient"))
                    .suningWebPayCallback(result.group(1));
        }
        // The result is returned after the bridge call, so the pay screen has both by the time it
        // handles the result.
        screen.receiveResult(started.intent, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
    }

    /**
     * Depth-first search for the first WebView under the view, or null; the instanceof test in the
     * loop ends the search at once for a leaf that is not a group.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void everyChannelLeavesTheOrderUnpaidByDefault() throws Exception {
        // the UnionPay app, which the quick payment asks for, is on the device
        PackageInfo unionPay = new PackageInfo();
        unionPay.packageName = "com.unionpay";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(unionPay);
        // No setNext call precedes the loop, so each of the eight channels gets its default
        // answer.
        for (String code : new String[] {"alipay", "alipayhb", "unionpayapp", "unionpayquick", "cmblifepay", "snpay", "jdpay", "wxapppay"}) {
            ActivityController<PayActivity> pay = payWith(code);
            if (!code.startsWith("alipay")) { // Alipay answers the pay screen itself
                answer(pay, code);
            }
            settle(pay.get()::isFinishing);
            assertTrue(code, pay.get().isFinishing());
            // Each channel must end canceled, with the pay_fail toast and no PaySuccessActivity.
            assertEquals(code, Activity.RESULT_CANCELED, shadowOf(pay.get()).getResultCode());
            assertEquals(code, pay.get().getString(R.string.pay_fail), Screens.toastText());
            assertNull(code, started(pay.get(), PaySuccessActivity.class));
        }
        // After all eight tries, the seed order still shows to_pay.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.to_pay), orderState());
    }

    /** The state that the seed's order's detail shows. */
    private static String orderState() throws Exception {
        // order_sn is passed so that the helper can tell when the detail screen shows this order.
        return orderState(new Intent().putExtra("order_id", "5001").putExtra("order_sn", "RM202406010001"));
    }

    /** The state that the detail of the order of this pay choice shows. */
    private static String orderState(Intent toPay) throws Exception {
        // The detail is opened with the order id only; the wait below holds until the shown
        // order_sn matches, so the state is read only after the detail's answer has arrived.
        View detail = Screens.open(OrderDetailActivity.class, new Intent().putExtra("order_id", toPay.getStringExtra("order_id")))
                .getWindow().getDecorView();
        settle(() -> toPay.getStringExtra("order_sn").equals(Screens.text(detail, R.id.order_sn)));
        return Screens.text(detail, R.id.order_state);
    }

    /** Places an order of one 红魔游戏手柄 on the order screen, as the cart starts it; gives the pay choice that it opens. */
    private static Intent placeOrder() throws Exception {
        // One item 2001, quantity 1, ordered from the cart (buyFrom 1, is_cart 1).
        Intent fromCart = new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class)
                .putExtra("cartParam", "[{\"item_id\":2001,\"num\":1,\"type\":0,\"preferential_type\":0}]")
                .putExtra("buyFrom", 1).putExtra("is_cart", 1);
        SubmitOrderActivity order = Screens.open(SubmitOrderActivity.class, fromCart);
        // total_money is filled once the order's price has arrived, so submit is clicked only
        // after that.
        settle(() -> !Screens.text(order, R.id.total_money).isEmpty());
        order.findViewById(R.id.submit_order).performClick();
        // Submitting finishes the order screen; the SelectPayActivity intent it started carries
        // the new order's id and sn.
        settle(order::isFinishing);
        return started(order, SelectPayActivity.class);
    }

    @Test
    public void aMembersPaymentPaysItsOwnOrderOnly() throws Exception {
        Intent seedMembers = placeOrder();
        Screens.logIn("13900139000"); // a second member, who adds an address
        EditAddressActivity editor = Screens.open(EditAddressActivity.class, null);
        ((TextView) editor.findViewById(R.id.consignee)).setText("王小明");
        ((TextView) editor.findViewById(R.id.phone)).setText("13900139000");
        ((TextView) editor.findViewById(R.id.address)).setText("深南大道 100 号");
        editor.findViewById(R.id.region).performClick(); // the region, as the locator answers
        // The locator's answer comes back with result code 8 and the region JSON under
        // auto_locate_result_date.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, 8, new Intent().putExtra("auto_locate_result_date",
                "{\"data\":[{\"address\":\"广东省 深圳市 福田区 华富街道\",\"region_id\":440304001}]}"));
        editor.findViewById(R.id.save).performClick();
        settle(editor::isFinishing);
        Intent members = null;
        for (int i = 0; i < 4; i++) { // as many orders as the seed member has
            members = placeOrder();
        }
        // The second member's last order must have a different sn from the seed member's order.
        assertNotEquals(seedMembers.getStringExtra("order_sn"), members.getStringExtra("order_sn"));

        PayTask.setNextResultStatus("9000");
        SelectPayActivity select = Screens.open(SelectPayActivity.class, members);
        settle(() -> ((ListView) select.findViewById(R.id.select_pay_list)).getAdapter().getCount() > 0);
        PayActivity pay = payWithAlipay(select);
        settle(pay::isFinishing);
        assertNotNull(started(pay, PaySuccessActivity.class));
        // The second member's order turns to_receive; once the seed member is signed back in,
        // their own order still shows to_pay.
        assertEquals(pay.getString(R.string.to_receive), orderState(members));
        Screens.logIn();
        assertEquals(pay.getString(R.string.to_pay), orderState(seedMembers));
    }

    @Test
    public void aPaidAnswerOfEachChannelOpensPaySuccessAndPaysTheOrder() throws Exception {
        // LinkedHashMap keeps the channels in order; each runnable makes that channel's next
        // answer paid before its pay screen starts.
        Map<String, Runnable> paidNext = new LinkedHashMap<>();
        paidNext.put("wxapppay", () -> WeChatAppStandIn.setNextErrCode(0));
        paidNext.put("cmblifepay", () -> NewIntentHandler.setNextRespCode(PayProcessor.SUCCESS_CODE));
        paidNext.put("unionpayapp", () -> UPPayAssistEx.setNextPayResult("success"));
        paidNext.put("jdpay", () -> JDPayAuthor.setNextPayStatus(JDPayAuthor.STATUS_SUCCESS));
        paidNext.put("snpay", () -> ShopStandIn.setNextSuningPayResult("success"));
        for (Map.Entry<String, Runnable> channel : paidNext.entrySet()) {
            shop = new ShopStandIn(server); // the seed's order unpaid again
            channel.getValue().run();
            ActivityController<PayActivity> pay = payWith(channel.getKey());
            answer(pay, channel.getKey());
            // (CMB: resumed, the pay screen closes at once; the paid answer then opens PaySuccess)
            Intent[] success = {null};
            // started uses up the started screens, so the found intent is kept in the one-element
            // array that the lambda can write.
            settle(() -> (success[0] = started(pay.get(), PaySuccessActivity.class)) != null);
            assertNotNull(channel.getKey(), success[0]);
            // Result code 1 is expected, as for Alipay, and the seed order turns to_receive.
            assertEquals(channel.getKey(), 1, shadowOf(pay.get()).getResultCode());
            assertEquals(channel.getKey(), pay.get().getString(R.string.to_receive), orderState());
        }
    }

    @Test
    public void anInstalmentPaymentOfTheOrdersAmountWaitsWhileUnpaid() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<SelectPayActivity> choice = payChoice();
        SelectPayActivity select = choice.get();
        // unionpayjfq shows the staging picker, whose total line is total_detail1 formatted with
        // 3999.0 and 0.0.
        tap(select, "unionpayjfq");
        settle(() -> select.getWindow().getDecorView().findViewById(R.id.confirm) != null);
        assertTrue(Screens.texts(select.getWindow().getDecorView()).contains(select.getString(R.string.total_detail1, 3999.0, 0.0)));
        confirmStages(select);
        settle(() -> shadowOf(select).peekNextStartedActivity() != null);
        // Confirming the stages starts a WebActivity straight from the pay choice instead of a
        // PayActivity.
        assertEquals(WebActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        choice.pause().resume(); // back from the QR page, the pay choice asks the shop every second
        // Returns once a queryPayStatus call has been logged.
        settle(() -> Screens.lastCall(shop, "queryPayStatus") != null);
        // 1.5 s more allows further polls; while the order is unpaid, the choice neither finishes
        // nor starts PaySuccessActivity.
        settle(() -> false, 1500);
        assertFalse(select.isFinishing());
        assertNull(started(select, PaySuccessActivity.class));
    }
}
