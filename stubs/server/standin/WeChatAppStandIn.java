package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Robolectric;

import paynotice.PaymentNotice;

/**
 * Stand-in for the WeChat app ({@code com.tencent.mm}), to which the OpenSDK sends the app's
 * payments, sign-ins and shares. {@link #install} puts it on the Robolectric device as the OpenSDK
 * looks for it: the package signed with the certificate the SDK compares against (the SDK's own copy
 * of it), its API level and pay entry in the package's meta-data, and its providers:
 * {@code com.tencent.mm.sdk.comm.provider} hands out the token the SDK puts in each request, and the
 * shared preferences of {@code com.tencent.mm.sdk.plugin.provider} hold no value, so the SDK reads
 * the meta-data. This activity is WeChat's entry: started with the request the SDK sent, it answers
 * it through the OpenSDK's message channel, as WeChat, to the sender's
 * {@code <package>.wxapi.WXPayEntryActivity} (a payment) or {@code <package>.wxapi.WXEntryActivity}
 * (a sign-in or a share), and closes. A payment or a share answers errCode -2 (cancelled: unpaid,
 * not sent) unless a test has set the next errCode ({@link #setNextErrCode}, 0 = paid, sent); a
 * sign-in answers -2 unless a test has granted the next code ({@link #grantNextCode}). A request
 * without a token it handed out answers -4 (denied); any other request type is refused. A paid
 * answer is first told to the shop, as WeChat Pay's server notifies it: the prepay id the shop
 * issued ({@link PaymentNotice}).
 */
public class WeChatAppStandIn extends Activity {

    public static final String PACKAGE = "com.tencent.mm";

    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static Integer nextErrCode;
    private static String nextCode;

    public static void install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        try {
            Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                    .getDeclaredField("WX_APP_SIGNATURE");
            certificate.setAccessible(true);
            info.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the OpenSDK holds no WeChat certificate", e);
        }
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                MMessageActV2.MM_MSG_ENTRY_CLASS_NAME);
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(Providers.class, "com.tencent.mm.sdk.comm.provider");
        Robolectric.setupContentProvider(Providers.class, "com.tencent.mm.sdk.plugin.provider");
    }

    /** Test hook: the next payment or share answers with this errCode. */
    public static synchronized void setNextErrCode(int errCode) {
        nextErrCode = errCode;
    }

    /** Test hook: the next sign-in answers with this code. */
    public static synchronized void grantNextCode(String code) {
        nextCode = code;
    }

    private static synchronized int takeErrCode() {
        int errCode = nextErrCode != null ? nextErrCode : BaseResp.ErrCode.ERR_USER_CANCEL;
        nextErrCode = null;
        return errCode;
    }

    private static synchronized String takeCode() {
        String code = nextCode;
        nextCode = null;
        return code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle request = getIntent().getExtras();
        int type = request.getInt("_wxapi_command_type");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = request.getString(ConstantsAPI.APP_PACKAGE);
        BaseReq req;
        BaseResp resp;
        if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayReq pay = new PayReq();
            pay.fromBundle(request);
            PayResp paid = new PayResp();
            paid.prepayId = pay.prepayId;
            paid.extData = pay.extData;
            paid.errCode = takeErrCode();
            req = pay;
            resp = paid;
            args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
        } else if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Req auth = new SendAuth.Req(request);
            SendAuth.Resp granted = new SendAuth.Resp();
            granted.state = auth.state;
            granted.code = takeCode();
            granted.errCode = granted.code != null ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            req = auth;
            resp = granted;
        } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            req = new SendMessageToWX.Req(request);
            resp = new SendMessageToWX.Resp();
            resp.errCode = takeErrCode();
        } else {
            throw new UnsupportedOperationException("WeChat stand-in: request type " + type);
        }
        if (!tokens.contains(request.getString(ConstantsAPI.TOKEN))) {
            resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        }
        if (resp instanceof PayResp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            PaymentNotice.paid(((PayResp) resp).prepayId);
        }
        resp.transaction = req.transaction;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.send(new ContextWrapper(this) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        }, args);
        finish();
    }

    /** WeChat's providers: a token for each request (genTokenForOpenSdk), shared preferences without values. */
    public static class Providers extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if ("genTokenForOpenSdk".equals(uri.getLastPathSegment())) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                MatrixCursor cursor = new MatrixCursor(new String[] {"token"});
                cursor.addRow(new Object[] {token});
                return cursor;
            }
            if ("sharedpref".equals(uri.getLastPathSegment())) {
                return new MatrixCursor(projection);
            }
            throw new UnsupportedOperationException("WeChat stand-in: query " + uri);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException("WeChat stand-in: insert " + uri);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException("WeChat stand-in: delete " + uri);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException("WeChat stand-in: update " + uri);
        }
    }
}
