/*
 * Static helpers for the rest of the app: device and app information, input checks based on
 * regular expressions, price and date formatting, building navigation intents, and throttling
 * repeated clicks. Nearly every method is stateless and reads only its arguments, the platform, or
 * the application context from AppContext.getContext(). Two fields carry state between calls.
 * isFastDoubleClick keeps the time of the last accepted click in lastCallTime. getVersionName
 * caches the looked-up version name in versionNameCache.
 */
package cn.dradaria.nubiashop.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.CartActivity;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.NewCartActivity;
import cn.dradaria.nubiashop.OrderListActivity;
import cn.dradaria.nubiashop.SelectPayActivity;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.ApiParams;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Address;
import cn.dradaria.nubiashop.model.Order;
import cn.dradaria.nubiashop.ui.account.AddressListActivity;
import cn.dradaria.nubiashop.ui.account.ExclusiveMedalActivity;
import cn.dradaria.nubiashop.ui.account.MyCollectionActivity;
import cn.dradaria.nubiashop.ui.account.MyCouponActivity;
import cn.dradaria.nubiashop.ui.account.MyCowBeansActivity;
import cn.dradaria.nubiashop.ui.account.MyNbCodeActivity;
import cn.dradaria.nubiashop.ui.account.MyVochersActivity;
import cn.dradaria.nubiashop.ui.account.collageshop.CollageShopListActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.ui.homepage.IntelligentEcologyActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    public static String cachedSource = "";
    /**
     * Time in milliseconds of the last click that isFastDoubleClick accepted. It starts at 0, so
     * the first call is never treated as a double click.
     */
    private static long lastCallTime = 0;
    /**
     * Set by getVersionName after a lookup. Later calls return it without asking the package
     * manager again, as long as it is non-empty.
     */
    public static String versionNameCache = "";

    public static int counter = 0;

    static {
        new Rect();
        getApplyMethod();
    }

    /**
     * Returns the hardware address of the interface named "wlan0" (case-insensitive) as upper-case
     * hex pairs joined by colons. It returns "" if no such interface exists, if the address is
     * null, or if enumerating interfaces throws.
     */
    public static String getWlanMacAddress() {
        String default_result = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = new byte[0];
                // Below this API level the array stays empty, so the loop appends nothing and the
                // method returns "".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    mac = intf.getHardwareAddress();
                }
                if (mac == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // For a negative byte, %02X prints it as unsigned, so the bytes 0xA4, 0x5E
                    // give "A4:5E:" before the trailing colon is removed.
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception e) {
        }
        return default_result;
    }

    /**
     * The year comes from the default Calendar, so it follows the device's time zone and locale.
     */
    public static int getCurrentYear() {
        long time = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        return year;
    }

    /**
     * Puts "_" plus the lower-case letter in place of each upper-case ASCII letter. For example,
     * "UserName" becomes "_user_name" and then, after the first character is dropped, "user_name".
     */
    public static String toUnderlineCase(String str) {
        Matcher matcher = Pattern.compile("[A-Z]").matcher(str);

        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {
            matcher.appendReplacement(sb, "_" + matcher.group(0).toLowerCase());
        }

        matcher.appendTail(sb);
        // This always drops the first character, whether or not it is the underscore added for an
        // initial capital. An empty input makes deleteCharAt throw
        // StringIndexOutOfBoundsException.
        sb.deleteCharAt(0);
        return sb.toString();
    }

    /**
     * Returns true as soon as any network the ConnectivityManager reports is in the CONNECTED
     * state. It returns false if the service or the list is null.
     */
    public static boolean isNetworkConnected(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;

    }

    public static boolean isEmailValid(String email_address) {
        String check = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email_address);
        return matcher.matches();
    }

    /**
     * Reports a click as a double click if it comes less than 1000 ms after the last accepted one.
     * Rejected clicks do not move lastCallTime. For example, clicks at 5000, 5600 and 6100 ms give
     * false, true, false: 6100 is measured against 5000, not 5600.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastCallTime;
        // The lower bound is strict, so a click at the same millisecond, or one after the clock
        // went backwards, counts as accepted and resets lastCallTime.
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastCallTime = time;
        return false;
    }

    public static boolean isMonkeyRunning() {
        try {
            return ActivityManager.isUserAMonkey();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks only that the length is 11, not the characters. isMobileNumber also requires all of
     * them to be digits.
     */
    public static boolean isValidPhoneLength(String phone) {
        return phone.length() == 11;
    }

    /**
     * Free external space must exceed both a reserve and fileSize. The reserve is 10% of total
     * space capped at 500 MiB. For example, on 64 GB total, 10% is about 6.4 GB, which is capped
     * to 524288000 bytes.
     */
    @SuppressLint("NewApi")
    public static boolean isStorageEnough(long fileSize) {
        boolean result = false;
        long avaiableSize = Environment.getExternalStorageDirectory().getFreeSpace();
        long tempLimit = (Environment.getExternalStorageDirectory().getTotalSpace() * 10) / 100;
        tempLimit = Math.min(tempLimit, 500L * 1024 * 1024);

        LogUtils.infoWithTag("CommonUtils", "isStorageEnough aviableSize: " + avaiableSize + " limit size: " + tempLimit);
        if (avaiableSize > tempLimit) {
            if (avaiableSize > fileSize) {
                result = true;
            }
        }
        LogUtils.infoWithTag("CommonUtils", "storage is enough:" + result);
        return result;
    }

    /**
     * The argument is in seconds, so it is multiplied by 1000 for Date. Formatting uses the
     * device's default time zone.
     */
    public static String formatDateTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        return formatter.format(new Date(time * 1000));
    }

    public static String formatDate(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd");
        return formatter.format(new Date(time * 1000));
    }

    /**
     * Copies the params into a TreeMap so keys come out in natural String order, then joins
     * key=value pairs with no separator. For example, {b=2, a=1} gives "a=1b=2".
     */
    public static String buildSortedParamString(ApiParams params) {
        TreeMap<String, String> tree = new TreeMap<String, String>(params);

        Set<String> keys = tree.keySet();
        StringBuffer sb = new StringBuffer();
        for (String key : keys) {
            sb.append(key);
            sb.append("=");
            sb.append(tree.get(key));
        }
        return sb.toString();
    }

    /**
     * Images are cached in memory and on disk, rotated according to EXIF data, and decoded as
     * RGB_565 (2 bytes per pixel, no alpha). Each load starts after a 50 ms delay.
     */
    public static DisplayImageOptions getImageOptions(Context context) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(50).build();
    }

    /**
     * Opens a fixed page in WebActivity through the application context. Any exception while
     * starting it is printed and swallowed.
     */
    public static void openWeibo() {
        try {
            Intent intent = new Intent();
            intent.setClass(AppContext.getContext(), WebActivity.class);
            intent.putExtra("load_url", "https://www.weibo.com/p/0000000000000000");
            AppContext.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order must have a non-null address and merchandise list, because both are read without
     * checks. "productName" is set only when the list has at least one entry, and then comes from
     * the first item.
     */
    public static void startSelectPay(Context context, Order mOrder) {
        Intent intent = new Intent();
        intent.setClass(context, SelectPayActivity.class);
        intent.putExtra("order_sn", mOrder.getOrderSn());
        intent.putExtra("order_id", mOrder.getOrderId());
        Address address = mOrder.getAddress();
        intent.putExtra("Consignee", mOrder.getAddress().getConsignee());
        intent.putExtra("Time", mOrder.getShippingTime());
        intent.putExtra("Bill", mOrder.getReceiptTitle());
        intent.putExtra("PayType", mOrder.getOrderPayName());
        intent.putExtra("phone", address.getMobile());
        if (mOrder.getMerchandiseList().size() > 0) {
            intent.putExtra("productName", mOrder.getMerchandiseList().get(0).getName());
        }
        intent.putExtra("PayTypeCode", mOrder.getOrderPayCode());
        intent.putExtra("address", address.getRegionName() + address.getAddress());
        intent.putExtra("price", mOrder.getOrdeAmount());
        intent.putExtra("source", "order");
        context.startActivity(intent);
    }

    /**
     * Type 1 and any unknown type both open MainActivity with the "continue_buy" action. Type 2
     * picks one of the two cart screens depending on AppUtils.isEnabled(). Types 3–12 open their
     * account screen only when logged in, and InitActivity otherwise.
     */
    public static Intent getJumpIntent(int type) {
        Intent intent = null;
        switch (type) {
            case 1:
                intent = new Intent(AppContext.getContext(), MainActivity.class);
                intent.setAction("continue_buy");
                break;
            case 2:
                if (AppUtils.isEnabled()) {
                    intent = new Intent(AppContext.getContext(), NewCartActivity.class);
                } else {
                    intent = new Intent(AppContext.getContext(), CartActivity.class);
                }
                break;
            case 3:
                if (Account.INSTANCE.getLoginStatus()) {
                    intent = new Intent(AppContext.getContext(), MyCouponActivity.class);
                } else {
                    intent = new Intent(AppContext.getContext(), InitActivity.class);
                }
                break;
            case 4:
                if (Account.INSTANCE.getLoginStatus()) {
                    intent = new Intent(AppContext.getContext(), MyCowBeansActivity.class);
                } else {
                    intent = new Intent(AppContext.getContext(), InitActivity.class);
                }
                break;
            case 5:
                if (Account.INSTANCE.getLoginStatus()) {
                    intent = new Intent(AppContext.getContext(), MyVochersActivity.class);
                } else {
                    intent = new Intent(AppContext.getContext(), InitActivity.class);
                }
                break;
            case 6:
                if (Account.INSTANCE.getLoginStatus()) {
                    intent = new Intent(AppContext.getContext(), MyCollectionActivity.class);
                } else {
                    intent = new Intent(AppContext.getContext(), InitActivity.class);
                }
                break;
            case 7:
                if (Account.INSTANCE.getLoginStatus()) {
                    intent = new Intent(AppContext.getContext(), OrderListActivity.class);
                } else {
                    intent = new Intent(AppContext.getContext(), InitActivity.class);
                }
                break;
            case 8:
                if (Account.INSTANCE.getLoginStatus()) {
                    intent = new Intent(AppContext.getContext(), AddressListActivity.class);
                } else {
                    intent = new Intent(AppContext.getContext(), InitActivity.class);
                }
                break;
            case 9:
                if (Account.INSTANCE.getLoginStatus()) {
                    intent = new Intent(AppContext.getContext(), MyNbCodeActivity.class);
                } else {
                    intent = new Intent(AppContext.getContext(), InitActivity.class);
                }
                break;
            case 10:
                if (Account.INSTANCE.getLoginStatus()) {
                    intent = new Intent(AppContext.getContext(), ExclusiveMedalActivity.class);
                } else {
                    intent = new Intent(AppContext.getContext(), InitActivity.class);
                }
                break;
            case 11:
                if (Account.INSTANCE.getLoginStatus()) {
                    intent = new Intent(AppContext.getContext(), CollageShopListActivity.class);
                } else {
                    intent = new Intent(AppContext.getContext(), InitActivity.class);
                }
                break;
            case 12:
                if (Account.INSTANCE.getLoginStatus()) {
                    intent = new Intent(AppContext.getContext(), IntelligentEcologyActivity.class);
                } else {
                    intent = new Intent(AppContext.getContext(), InitActivity.class);
                }
                break;
            default:
                intent = new Intent(AppContext.getContext(), MainActivity.class);
                intent.setAction("continue_buy");
                break;
        }
        return intent;
    }

    /**
     * Replaces the characters in [from, to) with exactly four asterisks, whatever the range
     * length. For example, maskString(3, 7, "13812345678") gives "138****5678". An out-of-range
     * index throws StringIndexOutOfBoundsException.
     */
    public static String maskString(int from, int to, String str) {
        StringBuilder sb = new StringBuilder(str);
        sb.replace(from, to, "****");
        return sb.toString();
    }

    /**
     * Writes each byte as two lower-case hex digits, padding with "0" when toHexString returns one
     * digit, so 0x0A becomes "0a".
     */
    private static String bytesToHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            String hex = Integer.toHexString(0xFF & digest[i]);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }

        return sb.toString();
    }

    /**
     * Rounds half-up to 2 decimals using the exact binary value of the double. Whole values print
     * without decimals: 20.0 gives "20" and 19.9 gives "19.9". String.valueOf does not pad, so
     * 19.5 gives "19.5", not "19.50".
     */
    public static String formatPrice(double price) {
        BigDecimal bigPrice = new BigDecimal(price);
        double roundPrice = bigPrice.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // The comparison uses floor of the unrounded price, so 12.001 rounds to 12.0, the
        // difference is 0, and the result is "12".
        if (roundPrice - Math.floor(price) > 0) {
            return String.valueOf(roundPrice);
        } else {
            return String.valueOf((int) Math.floor(price));
        }
    }

    /**
     * The whole string must be one or more characters from the class: ASCII letters and digits,
     * CJK ideographs U+4E00–U+9FA5, parentheses, and the other symbols listed. An empty string
     * fails.
     */
    public static boolean isValidName(String name) {
        String pattern = "^[0-9a-zA-Z-#\u4e00-\u9fa5\\(\\)]+$";
        return Pattern.compile(pattern).matcher(name).matches();
    }

    /**
     * Accepts only ASCII letters and CJK ideographs U+4E00–U+9FA5, with at least one character.
     */
    public static boolean isValidLetterName(String name) {
        String pattern = "^[a-zA-Z\u4e00-\u9fa5]+$";
        return Pattern.compile(pattern).matcher(name).matches();
    }

    /**
     * Requires 6–16 characters. The three lookaheads reject strings made only of digits, only of
     * letters, or only of other characters. For example, "123456" and "abcdef" fail, while
     * "abc123" passes.
     */
    public static boolean isValidPassword(String password) {
        String pattern = "^(?![\\d]+$)(?![a-zA-Z]+$)(?![^\\da-zA-Z]+$).{6,16}$";
        return Pattern.compile(pattern).matcher(password).matches();
    }

    /**
     * matches() requires the whole string to be exactly 11 digits, so "1381234567a" and 12-digit
     * strings fail.
     */
    public static boolean isMobileNumber(String number) {
        String pattern = "\\d{11}";
        return Pattern.compile(pattern).matcher(number).matches();
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density 1.5
     * is 4.5, plus 0.5 is 5.0, which gives 5.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Looks up Editor.apply by reflection and returns null if the method does not exist.
     */
    private static Method getApplyMethod() {
        try {
            Class SharedPrefsEditorCls = SharedPreferences.Editor.class;
            return SharedPrefsEditorCls.getMethod("apply");
        } catch (NoSuchMethodException unused) {
        }
        return null;
    }


    /**
     * Formats to two decimals. Only an exact ".00" ending is removed: 5.0 gives "5", 5.5 stays
     * "5.50", and 0.004 gives "0".
     */
    public static String formatPriceNoZeros(double data) {
        String result = "";
        DecimalFormat df = new DecimalFormat("#0.00");
        result = df.format(data);
        if (result.endsWith(".00")) {
            result = result.substring(0, result.length() - 3);
        }
        return result;
    }

    /**
     * Removes ".00" or ".0" from the end. "5.0" and "5.00" both give "5", while "5.50" is returned
     * unchanged.
     */
    public static String trimZeroSuffix(String price) {
        String result = price;
        if (price.endsWith(".00")) {
            result = price.substring(0, result.length() - 3);
        } else if (price.endsWith(".0")) {
            result = price.substring(0, result.length() - 2);
        }

        return result;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns -1 if the package lookup throws.
     */
    public static int getVersionCode(Context mContext) {
        int mVersionCode = -1;
        try {
            mVersionCode = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mVersionCode;
    }

    /**
     * The version name is queried only while the cache is empty. If the lookup throws, the method
     * returns whatever the cache held before, which is "" on the first call.
     */
    public static String getVersionName(Context mContext) {

        if (!TextUtils.isEmpty(versionNameCache)) {
            return versionNameCache;
        }
        try {
            versionNameCache = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            // A null or empty versionName is stored in the cache but reported as "", so the next
            // call queries again.
            if (TextUtils.isEmpty(versionNameCache)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionNameCache;
    }

    /**
     * Null input throws UnsupportedOperationException. Otherwise the method returns the
     * 40-character lower-case hex SHA-1, or null if the digest cannot be computed.
     */
    public static String sha1(String input) {
        if (null == input) throw new UnsupportedOperationException();
        MessageDigest mDigest;
        try {
            mDigest = MessageDigest.getInstance("SHA-1");
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that encoding.
            mDigest.update(input.getBytes());
            byte[] result = mDigest.digest();
            return bytesToHex(result);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The path ends with a separator, so callers can append a file name directly.
     */
    public static String getCacheDirPath() {
        return AppContext.getContext().getCacheDir() + File.separator;
    }

    /**
     * Returns null if reading the secure setting throws.
     */
    public static String getAndroidId() {
        String result = null;
        try {
            result = Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * From API 23 the address comes from the wlan0 interface. Older versions get the fixed value
     * from getDefaultMacAddress.
     */
    public static String getMacAddress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getWlanMacAddress();
        } else {
            return getDefaultMacAddress();
        }
    }


    /**
     * Returns "latitude_longitude" from the last known fix of the best enabled provider that meets
     * coarse accuracy at no cost. It returns "" when there is no provider or no fix, or when
     * reading the fix throws, for example without location permission.
     */
    public static String getLocationString() {
        String locationString = "";
        LocationManager mLocationManager = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setCostAllowed(false);
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // The true argument restricts the choice to enabled providers, so null means none of them
        // matches.
        String strLocationProvider = mLocationManager.getBestProvider(criteria, true);

        if (null != strLocationProvider) {
            Location location = null;
            try {
                location = mLocationManager.getLastKnownLocation(strLocationProvider);
            } catch (Exception e) {
            }
            if (null != location) {
                // Concatenating the two doubles gives a value such as "31.2_121.5".
                locationString = location.getLatitude() + "_" + location.getLongitude();
            }
        }
        return locationString;
    }

    public static String getDefaultMacAddress() {
        return "0";
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDisplayVersion() {
        return Build.DISPLAY;
    }

    /**
     * Returns the content of the first half-width or full-width parenthesised group with its
     * brackets removed, or the whole input if there is none. For example, "Phone (Black)" gives
     * "Black".
     */
    public static String extractBracketContent(String content) {
        String regex = "\\([^\\(]+\\)|\\（[^\\（]+\\）";
        Matcher m = Pattern.compile(regex).matcher(content);
        if (m.find()) {
            String con = m.group(0);
            con = con.replace("(", "");
            con = con.replace(")", "");
            con = con.replace("（", "");
            con = con.replace("）", "");
            return con;
        }
        return content;
    }

    /**
     * Removes every bracketed group and leaves the surrounding spaces, so "Phone (Black) 8GB"
     * becomes "Phone  8GB".
     */
    public static String removeBracketContent(String content) {
        String regex = "\\([^\\(]+\\)|\\（[^\\（]+\\）";
        return content.replaceAll(regex, "");
    }
}
