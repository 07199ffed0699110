/*
 * Static helpers for the shop screens: trimming and filtering lists of Exhibit items, loading
 * remote images into views with Glide, checking the shape and birth date of a 15- or 18-character
 * ID number, and opening WebActivity for a URL. The three helpers that return lists each build a
 * new list and do not modify their input. firstFour, firstSix and findMoreExhibit share one rule:
 * an exhibit titled "更多" is handled apart from the regular items. The only state kept between
 * calls is the public enabled flag, which isEnabled reads.
 */
package cn.dradaria.nubiashop.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.gson.main.PhonePage.Exhibit;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    public static boolean enabled = true;

    /**
     * Collects up to four exhibits in input order, skipping null entries and any titled "更多". For
     * [A, 更多, null, B, C, D, E] it returns [A, B, C, D], and a shorter input simply yields fewer
     * items.
     */
    public static ArrayList<Exhibit> firstFour(
            ArrayList<Exhibit> exhibits) {
        ArrayList<Exhibit> firstFour = new ArrayList<>();
        for (Exhibit exhibit : exhibits) {
            if (exhibit == null || "更多".equals(exhibit.getTitle())) {
                continue;
            }
            firstFour.add(exhibit);
            if (firstFour.size() >= 4) {
                break;
            }
        }

        return firstFour;
    }

    /**
     * Uses the same selection as firstFour, with a cap of six.
     */
    public static ArrayList<Exhibit> firstSix(
            ArrayList<Exhibit> exhibits) {
        ArrayList<Exhibit> firstSix = new ArrayList<>();
        for (Exhibit exhibit : exhibits) {
            if (exhibit == null || "更多".equals(exhibit.getTitle())) {
                continue;
            }
            firstSix.add(exhibit);
            if (firstSix.size() >= 6) {
                break;
            }
        }

        return firstSix;
    }

    /**
     * Keeps every non-null exhibit whose media type is 1 and whose price is non-empty, preserving
     * input order.
     */
    public static ArrayList<Exhibit> filterPurchasable(
            ArrayList<Exhibit> exhibits) {
        ArrayList<Exhibit> purchasableExhibits = new ArrayList<>();
        for (Exhibit exhibit : exhibits) {
            if (exhibit != null) {
                if (1 == exhibit.getMediaType()
                        && !TextUtils.isEmpty(exhibit.getPrice())) {
                    purchasableExhibits.add(exhibit);
                }
            }
        }

        return purchasableExhibits;
    }

    /**
     * Returns the first exhibit titled "更多". When there is none it returns a freshly constructed
     * Exhibit rather than null.
     */
    public static Exhibit findMoreExhibit(
            ArrayList<Exhibit> exhibits) {
        Exhibit more = new Exhibit();
        for (Exhibit exhibit : exhibits) {
            if ("更多".equals(exhibit.getTitle())) {
                more = exhibit;
                break;
            }
        }

        return more;
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * The 16 dp corner radius is converted to pixels first, so the rounding is the same physical
     * size on every screen density.
     */
    public static void loadRoundedImage(Context context, String url, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .transform(new RoundedCorners(DisplayUtils.dpToPx(16.0F)));
        Glide.with(context).load(url).apply(options).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * The regex admits only 14 digits plus one letter or digit (15 characters) or 17 digits plus
     * one (18 characters). The birth date is then read from the characters that follow the first
     * six digits and checked against the calendar.
     */
    public static boolean isValidIdCard(String idCard) {
        String regex = "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";
        boolean matches = Pattern.compile(regex).matcher(idCard).matches();
        if (!matches) {
            return false;
        }

        int year = 0;
        int month = 0;
        int day = 0;
        // The shape check above guarantees that one of these two branches runs and that its find()
        // succeeds, because the leading 12 or 14 characters are digits.
        if (idCard.length() == 15) {
            Pattern pattern = Pattern.compile("\\d{6}(\\d{2})(\\d{2})(\\d{2}).*");
            Matcher matcher = pattern.matcher(idCard);
            if (matcher.find()) {
                // The 15-character form stores only a two-digit year, so the digits 85 become
                // 1985.
                year = Integer.valueOf("19" + matcher.group(1));
                month = Integer.valueOf(matcher.group(2));
                day = Integer.valueOf(matcher.group(3));
            }
        } else if (idCard.length() == 18) {
            Pattern pattern = Pattern.compile("\\d{6}(\\d{4})(\\d{2})(\\d{2}).*");
            Matcher matcher = pattern.matcher(idCard);
            if (matcher.find()) {
                year = Integer.valueOf(matcher.group(1));
                month = Integer.valueOf(matcher.group(2));
                day = Integer.valueOf(matcher.group(3));
            }
        }

        boolean valid = true;
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(calendar.YEAR);
        // Accepted years run from currentYear minus 99 up to currentYear inclusive, so a birth
        // year exactly 100 years back is rejected.
        if (year <= currentYear - 100 || year > currentYear) {
            valid = false;
        } else if(month < 1 || month > 12) {
            valid = false;
        } else {
            int maxDay = 31;
            switch(month) {
                case 4:
                case 6:
                case 9:
                case 11:
                    maxDay = 30;
                    break;
                case 2:
                    maxDay = 28;
                    // This is the Gregorian leap rule: divisible by 4 but not by 100, or divisible
                    // by 400. February of 1900 therefore stays at 28 days, while 2000 allows 29.
                    if(year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                        maxDay = 29;
                    }
                    break;
            }

            if(day < 1 || day > maxDay) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Returns the static enabled field, which starts true. The tablet check's return value does
     * not affect the result.
     */
    public static boolean isEnabled() {
        DisplayUtils.isTablet(AppContext.getContext());
        return enabled;
    }

    /**
     * A null or empty URL is ignored. Otherwise WebActivity is started with the URL under the
     * "load_url" extra.
     */
    public static void openWebPage(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, WebActivity.class);
        intent.putExtra("load_url", url);
        context.startActivity(intent);
    }
}
