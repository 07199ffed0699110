/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender and birthday, plus entry
 * points for changing the password or phone, opening the address list and logging out. onCreate
 * prepares the camera target file, binds the rows and loads the profile; the load goes one of two
 * ways depending on login type and ends in refreshUserInfoViews. Avatar changes chain through
 * activity results: capture (1) or gallery pick (2) leads to crop (3), then save and upload.
 * Profile edits go through updateUserInfo, which only touches the views once the server reports
 * error code 0.
 */
package cn.dradaria.nubiashop.ui.account;

import cn.dradaria.accountsdk.aidl.GetAccountInfoListener;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.result.ApiResponse;
import app.ui2.ToastUtil;
import cn.dradaria.accountsdk.aidl.SystemAccountInfo;
import cn.dradaria.commonui.app.AlertDialog2;
import cn.dradaria.commonui.widget.DatePickerView;
import cn.dradaria.commonui.widget.LunarDatePickerDialog;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import account2.AesCipher;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.AccountInfo;
import cn.dradaria.nubiashop.model.INormalCallback;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.AppInstallChecker;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.ImageCacheManager;
import cn.dradaria.nubiashop.utils.RegionUtils;
import shop.init.ShopInitializer;
import util.ResultCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity handles clicks itself; onClick dispatches on the view id of each row registered in
 * initViews.
 */
public class AccountUserCenterActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * Appended after a millisecond timestamp, so each generated file name is unique, for example
     * 1712345678901image.png.
     */
    public static String IMAGE_FILE_NAME = "image.png";
    public static String IMAGE_DIR_NAME = "IMAGE_PATH";
    /**
     * Rewritten by both prepareImageFile and saveBitmapToFile, so it holds whichever path was
     * built last; imageFile keeps the camera target.
     */
    public String imagePath;
    /**
     * Camera output target, created once in onCreate; case 1 of onActivityResult reads it back, so
     * it must be set before captureImage runs.
     */
    public File imageFile;
    private SystemAccountInfo systemAccountInfo;
    private AccountInfo accountInfo;
    private TextView birthdayTextView;
    /**
     * Kept as year-month-day; the default matches the picker's lower year bound, and
     * showBirthdayPicker splits it on "-" to preselect a date.
     */
    private String birthday = "1900-01-01";
    private TextView getCodeTextView;
    private TextView nickNameTextView;
    private TextView sexTextView;
    private EditText verifyCodeEditText;
    private Bitmap headBitmap;
    private ImageView headImageView;
    /**
     * Only one countdown is meant to run; requestVerifyCode cancels the previous one before
     * starting a new one, and onDestroy cancels it.
     */
    private VerifyCodeTimer countDownTimer;
    /**
     * Indices 0 and 1 are both checked before a gallery pick on API 23 and above;
     * cameraPermissions holds the single permission checked before capture.
     */
    String[] storagePermissions = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    String[] cameraPermissions = {
        Manifest.permission.CAMERA
    };

    /**
     * Passed to the account logout call from the confirm button of the logout dialog.
     */
    private INormalCallback logoutCallback = new INormalCallback() {

        @Override
        public void onSuccess() {
            // Result code 1 is also set from case 4 of onActivityResult when the user is no longer
            // logged in, so the caller receives the same code on both logout paths.
            AccountUserCenterActivity.this.setResult(1);
            Intent intent = new Intent(AccountUserCenterActivity.this,
                    InitActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onError(String message) {
        }
    };

    /**
     * Order matters: the image file must exist before any capture, and the views must be bound
     * before loadUserInfo's callbacks call refreshUserInfoViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_manage);
        setContentView(R.layout.account_user_center);
        prepareImageFile();
        initViews();
        loadUserInfo();
        RegionUtils.fetchAllRegions(0);
    }

    /**
     * Login type 0 uses the system account path (fetchSystemAccountInfo then fetchSignedUserInfo);
     * any other type asks the data source directly. Exceptions from either start are swallowed,
     * leaving the views empty.
     */
    private void loadUserInfo() {
        try {
            int type = Account.INSTANCE.getLoginType(AppContext.getContext());
            if (type == 0) {
                fetchSystemAccountInfo();
            } else {
                fetchAccountInfo();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both the secret key and token id are required because buildSignedToken takes a 16-character
     * prefix from each.
     */
    private boolean isSystemAccountValid(SystemAccountInfo accountInfo) {
        return accountInfo != null
                && !TextUtils.isEmpty(accountInfo.getSecretKey())
                && !TextUtils.isEmpty(accountInfo.getTokenId());
    }



    /**
     * Drives the get-code button of the phone verification dialog while a sent code is still
     * valid.
     */
    class VerifyCodeTimer extends CountDownTimer {
        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the button that requestVerifyCode disabled, so another code can be
            // requested.
            getCodeTextView.setEnabled(true);
            getCodeTextView.setText(R.string.next);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds, for example 59400 ms becomes 59 followed by
            // the seconds suffix.
            getCodeTextView.setText((millisUntilFinished / 1000) + "秒");
        }
    }

    /**
     * The tick interval is fixed at one second; for 60 the timer runs 60000 ms.
     */
    private void startCountDown(int second) {
        countDownTimer = new VerifyCodeTimer(second * 1000L, 1000);
        countDownTimer.start();
    }

    /**
     * Profile load for non-system logins; on success it handles the result exactly as
     * fetchSignedUserInfo does.
     */
    private void fetchAccountInfo() {
        DataSourceProxy.getInstance().getAccountInfo(new ResponseCallback() {
            @Override
            public void onComplete(Object o, String msg) {
                if (o != null) {
                    accountInfo = (AccountInfo) o;
                    // The uid comes from the local Account rather than the response, then the info
                    // is persisted and pushed back into Account before the views are refreshed.
                    accountInfo.setUid(Account.INSTANCE.getUid());
                    accountInfo.saveAccountInfo(AppContext.getContext());
                    Account.INSTANCE.updateAccountInfo(accountInfo);
                    refreshUserInfoViews();
                }
            }

            @Override
            public void onError(AppException e, String msg) {
                int errorCode = e.getCode();
                ToastUtil.showXToast(e.getDescription(), Toast.LENGTH_SHORT);
                // For error code 2102 the user is sent into the system account login flow after
                // the toast is shown.
                if (errorCode == 2102) {
                    ShopInitializer.getClient(AccountUserCenterActivity.this).startSystemAccountLogin(
                            AccountUserCenterActivity.this);
                }
            }
        });
    }

    /**
     * The listener is an AIDL stub, so onAccountInfo is delivered through the binder; errors from
     * the service are ignored and the profile is not loaded.
     */
    private void fetchSystemAccountInfo() {
        try {
            ShopInitializer.getClient(AccountUserCenterActivity.this)
                    .getSystemAccountInfo(new GetAccountInfoListener.Stub() {

                        @Override
                        public void onError(int errCode, String desc) {
                        }

                        @Override
                        public void onAccountInfo(SystemAccountInfo account) {
                            // Stored first because fetchSignedUserInfo reads the field rather than
                            // a parameter.
                            systemAccountInfo = account;
                            fetchSignedUserInfo();
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Produces the signed token for getSsoUserInfo: the plain text is
     * token_id=<tokenId>&time=<unix seconds>, encrypted as hex with AesCipher.
     */
    private String buildSignedToken(String tokenId, String signKey) {
        // Milliseconds are divided by 1000, so 1700000000123 ms gives time=1700000000.
        String text = "token_id=" + tokenId + "&time="
                + System.currentTimeMillis() / 1000;
        // The key is the first 16 characters of the secret key and the IV the first 16 of the
        // token id; substring throws StringIndexOutOfBoundsException if either is shorter than 16.
        String key = signKey.substring(0, 16);
        String iv = tokenId.substring(0, 16);
        return AesCipher.encryptToHex(key, iv, text);
    }

    /**
     * Every row uses this activity as its click listener; the four text and image views are kept
     * for refreshUserInfoViews and updateUserInfo.
     */
    private void initViews() {
        RelativeLayout currentItem = (RelativeLayout) findViewById(R.id.head_img_item);
        currentItem.setOnClickListener(this);

        currentItem = (RelativeLayout) findViewById(R.id.nickname_item);
        currentItem.setOnClickListener(this);

        currentItem = (RelativeLayout) findViewById(R.id.sex_item);
        currentItem.setOnClickListener(this);

        currentItem = (RelativeLayout) findViewById(R.id.user_birthday_item);
        currentItem.setOnClickListener(this);

        currentItem = (RelativeLayout) findViewById(R.id.change_password_item);
        currentItem.setOnClickListener(this);

        currentItem = (RelativeLayout) findViewById(R.id.change_phone_item);
        currentItem.setOnClickListener(this);

        currentItem = (RelativeLayout) findViewById(R.id.accept_address_item);
        currentItem.setOnClickListener(this);

        currentItem = (RelativeLayout) findViewById(R.id.logout_item);
        currentItem.setOnClickListener(this);
        headImageView = (ImageView) findViewById(R.id.iv_head_img);
        birthdayTextView = (TextView) findViewById(R.id.tv_user_birthday);
        sexTextView = (TextView) findViewById(R.id.tv_sex);
        nickNameTextView = (TextView) findViewById(R.id.tv_nick_name);
    }

    /**
     * Reuses the password input layout: its password field becomes the verification code field and
     * its forgot-password text becomes the get-code button.
     */
    private void showVerifyPhoneDialog() {
        View view = getLayoutInflater().inflate(
                R.layout.common_ui_input_password, null);
        TextView tipsTextView = (TextView) view.findViewById(R.id.tv_passwd_tip);
        // Reads accountInfo directly, so it throws if the profile has not loaded yet; the caller
        // in onClick catches and prints that.
        tipsTextView.setText("编辑账户信息需要输入原手机验证码验证\n\t"
                + "            手机号：" + accountInfo.getMobile());
        // Assigned to fields because verifyCodeAndNext, requestVerifyCode and the countdown timer
        // read them after this method returns.
        verifyCodeEditText = (EditText) view.findViewById(R.id.ev_passwd);
        verifyCodeEditText.setHint(R.string.input_verifycode);
        // Starts with the same text the countdown restores in onFinish.
        getCodeTextView = (TextView) view.findViewById(R.id.tv_forget_passwd);
        getCodeTextView.setText(R.string.next);
        new AlertDialog2.AlertDialogBuilder(this).setView(view)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                try {
                                    verifyCodeAndNext();
                                } catch (Exception e) {

                                }

                            }
                        }).show();
        // Called after show so the focus and keyboard request apply to the dialog's field.
        showKeyboard(verifyCodeEditText);
        getCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });
    }

    /**
     * Checks network and a non-empty code locally before sending; on success the server's
     * verify_code is handed to ModifyPhoneNumberActivity.
     */
    private void verifyCodeAndNext() {
        if (CommonUtils.isNetworkConnected(this) == false) {
            ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
            return;
        }
        if (verifyCodeEditText.getText().toString().length() == 0) {
            ToastUtil.showXToast(R.string.verification_code_empty, Toast.LENGTH_SHORT);
            return;
        }
        // Uses the stored token id and the typed code; the response's error code decides between
        // moving on and showing the server message.
        ShopInitializer.getClient(this).verifyOldPhone(Account.INSTANCE.getTokenId(),
                verifyCodeEditText.getText().toString(), new ResultCallback<ApiResponse>() {
                    @Override
                    public void onResult(ApiResponse response) {
                        if (response.getErrorCode() == 0) {
                            Intent in = new Intent(AccountUserCenterActivity.this,
                                    ModifyPhoneNumberActivity.class);
                            // Request code 4 brings control back to case 4 of onActivityResult,
                            // which finishes this screen if the user is no longer logged in.
                            String verifyCode = (String) response.getResponseField("verify_code");
                            in.putExtra("account_verify_code", verifyCode);
                            startActivityForResult(in, 4);
                        } else {
                            ToastUtil.showCenterToast(response.getErrorMessage(),
                                    Gravity.CENTER, Toast.LENGTH_LONG);
                        }
                    }
                });

    }

    /**
     * Logout happens only after confirmation; the result arrives in logoutCallback.
     */
    private void showLogoutDialog() {
        new AlertDialog2.AlertDialogBuilder(this)
                .setTitle(R.string.sure_to_logout)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Account.INSTANCE.logoutNubiaShop(
                                        logoutCallback);
                            }
                        }).show();
    }

    /**
     * Sends the image to the system crop action with a 1:1 frame and 150 by 150 output; the result
     * comes back as request code 3.
     */
    @SuppressLint("NewApi")
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");

        // 设置文件类型
        intent.setDataAndType(uri, "image/*");

        // 设置裁剪
        intent.putExtra("crop", "true");

        // aspectX、aspectY裁剪框的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // 定义输出图片的大小
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);

        // return-data asks for the cropped bitmap in the result Intent's "data" extra, which case
        // 3 of onActivityResult reads.
        intent.putExtra("return-data", true);

        startActivityForResult(intent, 3);
    }

    /**
     * The camera writes the full photo to imageFile rather than returning it, so case 1 checks
     * that the file exists.
     */
    private void captureImage() {
        // 调用系统的拍照功能
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(imageFile));
        startActivityForResult(intent, 1);
    }

    /**
     * The signed token stays empty when the system account lacks a key or token id; the request is
     * still sent with the stored token id.
     */
    private void fetchSignedUserInfo() {
        String signedToken = "";
        if (isSystemAccountValid(systemAccountInfo)) {
            signedToken = buildSignedToken(systemAccountInfo.getTokenId(),
                    systemAccountInfo.getSecretKey());
        }

        // The success and error handling mirror fetchAccountInfo: same persistence steps and the
        // same 2102 login redirect.
        DataSourceProxy.getInstance().getSsoUserInfo(new ResponseCallback() {

            @Override
            public void onComplete(Object o, String msg) {
                if (o != null) {
                    accountInfo = (AccountInfo) o;
                    accountInfo.setUid(Account.INSTANCE.getUid());
                    accountInfo.saveAccountInfo(AppContext.getContext());
                    Account.INSTANCE.updateAccountInfo(accountInfo);
                    refreshUserInfoViews();
                }
            }

            @Override
            public void onError(AppException e, String msg) {
                int errorCode = e.getCode();
                ToastUtil.showXToast(e.getDescription(), Toast.LENGTH_SHORT);
                if (errorCode == 2102) {
                    ShopInitializer.getClient(AccountUserCenterActivity.this).startSystemAccountLogin(
                            AccountUserCenterActivity.this);
                }
            }
        }, Account.INSTANCE.getTokenId(), signedToken);
    }

    /**
     * Result arrives as request code 2 with the picked image's Uri in the Intent data.
     */
    private void pickImageFromGallery() {
        // 调用ACTION_PICK，选择手机里面的图片或者照片
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * The date array starts at 1900-1-1, and the parsed birthday overwrites as many entries as it
     * has parts; a non-number throws NumberFormatException, which onClick catches.
     */
    private void showBirthdayPicker() {
        int month = 1;
        int day = 1;
        int year = 1900;
        int[] date = {
                year, month, day
        };
        // A stored birthday with more than three parts would overflow the three-element array;
        // onClick's try also covers that case.
        String[] birthdays = birthday.split("-");
        for (int i = 0; i < birthdays.length; i++) {
            date[i] = Integer.parseInt(birthdays[i]);
        }
        // The dialog takes a zero-based month, hence date[1] - 1; for "1990-05-07" it opens at
        // year 1990, month 4, day 7.
        LunarDatePickerDialog pickerDialog = new LunarDatePickerDialog(
                AccountUserCenterActivity.this,
                new LunarDatePickerDialog.DateSetListener() {

                    @Override
                    public void onDateSet(DatePickerView view, int year,
                            int month, int day) {
                        // Compares the picked date with today field by field, all months
                        // zero-based: an earlier year passes, the same year with an earlier month
                        // passes, the same year and month with a day up to today passes, and
                        // anything later is refused.
                        long current = System.currentTimeMillis();
                        Calendar mCalendar;
                        mCalendar = Calendar.getInstance();
                        mCalendar.setTimeInMillis(current);

                        int presentYear = mCalendar.get(Calendar.YEAR);
                        int presentMonth = mCalendar.get(Calendar.MONTH);
                        int presentDay = mCalendar.get(Calendar.DAY_OF_MONTH);
                        // The saved string adds one to the month and does no zero padding, so
                        // picking year 1990, month 4, day 7 sends "1990-5-7".
                        if (year < presentYear) {
                            updateUserInfo(3,
                                    (year + "-" + (month + 1) + "-" + day));

                        } else if (year == presentYear && month < presentMonth) {
                            updateUserInfo(3,
                                    (year + "-" + (month + 1) + "-" + day));
                        } else if (year == presentYear
                                && month == presentMonth && day <= presentDay) {
                            updateUserInfo(3,
                                    (year + "-" + (month + 1) + "-" + day));
                        } else {
                            ToastUtil.showCenterToast("不能设置未来时间",
                                    Gravity.CENTER, Toast.LENGTH_SHORT);
                        }

                    }
                }, date[0], date[1] - 1, date[2]);
        // Opens in the solar calendar; 2037 is the upper year the picker offers.
        pickerDialog.setLunarChecked(false);
        pickerDialog.setYearRange(1900, 2037);
        pickerDialog.show();
    }

    /**
     * On success it restarts the 60-second countdown and disables the button so no second request
     * is sent while it runs.
     */
    private void requestVerifyCode() {
        ShopInitializer.getClient(this).sendVerificationCode(Account.INSTANCE
                .getTokenId(), new ResultCallback<ApiResponse>() {
                    @Override
                    public void onResult(ApiResponse response) {
                        if (response.getErrorCode() == 0) {
                            ToastUtil.showCenterToast(R.string.verification_code_success,
                                    Gravity.CENTER, Toast.LENGTH_LONG);
                            // Cancelled first so an old timer cannot keep changing the button text
                            // alongside the new one.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            startCountDown(60);
                            getCodeTextView.setEnabled(false);
                        } else {
                            ToastUtil.showCenterToast(response.getErrorMessage(),
                                    Gravity.CENTER, Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * Item 0 takes a photo and item 1 picks from the gallery; on API 23 and above a missing
     * permission is requested instead, and onRequestPermissionsResult resumes the action with
     * request code 203 or 202.
     */
    private void showAvatarPicker() {
        final String items[] = {
                "拍照", "从相册中选择"
        };
        new AlertDialog2.AlertDialogBuilder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        int sdkVersion = Build.VERSION.SDK_INT;
                        if (which == 0) {
                            // Before API 23 permissions are granted at install, so the check is
                            // skipped there.
                            if (sdkVersion >= Build.VERSION_CODES.M) {
                                if (checkSelfPermission(cameraPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(cameraPermissions, 203);
                                    return;
                                }
                            }
                            captureImage();
                        } else {
                            if (sdkVersion >= Build.VERSION_CODES.M) {
                                if (checkSelfPermission(storagePermissions[0]) != PackageManager.PERMISSION_GRANTED
                                    || checkSelfPermission(storagePermissions[1]) != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(storagePermissions, 202);
                                    return;
                                }
                            }
                            pickImageFromGallery();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).show();

    }

    /**
     * Gender is sent as the code "1" for the first item and "2" for the second; updateUserInfo
     * maps the code back to the label once the server accepts it.
     */
    private void showGenderPicker() {
        final String items[] = {
                "男", "女"
        };
        new AlertDialog2.AlertDialogBuilder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            // Type 2 in updateUserInfo is the gender field.
                            updateUserInfo(2, "1");
                        } else {
                            updateUserInfo(2, "2");
                        }
                    }
                })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).show();

    }

    /**
     * Type 1 is the nickname, 2 the gender code and 3 the birthday string; on error code 0 only
     * the matching view changes, otherwise the server message is shown.
     */
    private void updateUserInfo(final int type, final String value) {

            ShopInitializer.getClient(this).modifyUserInfo(Account.INSTANCE.getTokenId(),
                    value, type, new ResultCallback<ApiResponse>() {
                        @Override
                        public void onResult(ApiResponse response) {
                            if (response.getErrorCode() == 0) {
                                // Other type values still show the success toast but change no
                                // view.
                                switch (type) {
                                    case 1:
                                        nickNameTextView.setText(value);
                                        break;
                                    case 2:
                                        if ((value).equals("1")) {
                                            sexTextView.setText("男");
                                        } else if ((value).equals("2")) {
                                            sexTextView.setText("女");
                                        }
                                        break;
                                    case 3:
                                        birthdayTextView.setText(value);
                                        // Keeping the field in step means the next birthday picker
                                        // opens on the date just saved.
                                        birthday = value;
                                        break;
                                    default:
                                        break;
                                }
                                ToastUtil.showCenterToast(R.string.update_info_success,
                                        Gravity.CENTER, Toast.LENGTH_SHORT);
                            } else {
                                ToastUtil.showCenterToast(response.getErrorMessage(),
                                        Gravity.CENTER, Toast.LENGTH_LONG);
                            }
                        }
                    });
    }

    /**
     * Used for every denied permission result; the positive button opens this app's system
     * settings page so the user can grant it there.
     */
    private void showCameraPermissionDenied() {
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(
                AccountUserCenterActivity.this)
                .setTitle(R.string.open_camera_permissions)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.to_setting,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package scheme Uri names this app for the details settings
                                // action.
                                intent.setData(Uri.fromParts("package", AccountUserCenterActivity.this.getPackageName(),
                                        null));
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Request codes: 1 camera capture, 2 gallery pick, 3 crop result, 4 return from the password
     * or phone change screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // 如果是直接从相册获取
            case 2:
                // Only the Intent is checked here, not the result code; a cancelled pick normally
                // returns no data and stops here.
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                cropImage(uri);
                break;

            // 如果是调用相机拍照时
            case 1:
                // The camera returns no data when EXTRA_OUTPUT is set, so success is judged by the
                // result code and then by the file on disk.
                if (resultCode != RESULT_OK) {
                    return;
                }
                File file = imageFile;
                // Guards against the camera reporting OK without writing the file.
                if (!file.exists()) {
                    return;
                }
                Uri imageUri = Uri.fromFile(file);
                cropImage(imageUri);
                break;

            // 取得裁剪后的图片
            case 3:
                // Each level can be missing when the crop is cancelled, so the upload only starts
                // with a real bitmap.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap croppedBitmap = (Bitmap) extras.getParcelable("data");
                        if (croppedBitmap == null) {
                            return;
                        }
                        // The result is kept in headBitmap so uploadAvatar can show it after a
                        // successful upload and onDestroy can recycle it.
                        headBitmap = AppInstallChecker.scaleBitmap(croppedBitmap,
                                500);
                        uploadAvatar(saveBitmapToFile(headBitmap));

                    }
                }
                break;
            // The password and phone change screens can leave the user logged out; in that case
            // this screen reports result 1 and closes.
            case 4:
                if (!Account.INSTANCE.getLoginStatus()) {
                    setResult(1);
                    finish();
                }
                break;
        }
    }

    /**
     * Only non-empty fields overwrite the views, so missing values leave whatever was shown
     * before; the birthday also updates the field the picker reads.
     */
    private void refreshUserInfoViews() {

        // Memory and disk caching are off and the disk entry for this URL is removed first, so a
        // new avatar at an unchanged URL is fetched again instead of served from cache.
        if (!TextUtils.isEmpty(accountInfo.getAvatar())) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ns_account_head_white)
            .showImageOnFail(R.drawable.ns_account_head_white)
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .delayBeforeLoading(50)
            .build();
            ImageCacheManager.getInstance().getDiscCache().remove(accountInfo.getAvatar());
            ImageCacheManager.getInstance().displayImage(accountInfo.getAvatar(), headImageView, options);
        }
        if (!TextUtils.isEmpty(accountInfo.getNickName())) {
            nickNameTextView.setText(accountInfo.getNickName());
        }
        // Shown as the server returns it, unlike updateUserInfo, which maps the codes "1" and "2"
        // to labels.
        if (!TextUtils.isEmpty(accountInfo.getGender())) {
            sexTextView.setText(accountInfo.getGender());

        }
        if (!TextUtils.isEmpty(accountInfo.getBirthday())) {
            birthday = accountInfo.getBirthday();
            birthdayTextView.setText(accountInfo.getBirthday());

        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to a fresh timestamped path under the app's
     * external IMAGE_PATH directory.
     */
    public File saveBitmapToFile(Bitmap bitmap) {

        // getExternalFilesDir returns null when external storage is unavailable, and toString on
        // it would then throw.
        imagePath = getExternalFilesDir(IMAGE_DIR_NAME).toString() + File.separator
                + System.currentTimeMillis() + IMAGE_FILE_NAME;
        File file = new File(imagePath);
        // A file at the same millisecond-based path is deleted and recreated so the write starts
        // from an empty file.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The File is returned whether or not the write succeeded; an IOException is only printed.
        return file;
    }

    /**
     * Only builds the path and File object; nothing is written until the camera saves its photo
     * there.
     */
    public void prepareImageFile() {
        this.imagePath = getExternalFilesDir(IMAGE_DIR_NAME).toString() + File.separator
                + System.currentTimeMillis() + IMAGE_FILE_NAME;
        imageFile = new File(imagePath);
    }

    /**
     * Needs both a file and a non-empty token id; if either is missing it returns without a
     * request or message.
     */
    private void uploadAvatar(File file) {
        if (file == null) {
            return;
        }
        String tokenId = Account.INSTANCE.getTokenId();
        if (TextUtils.isEmpty(tokenId)) {
            return;
        }

        ShopInitializer.getClient(this).uploadHeadImage(tokenId, file, new ResultCallback<ApiResponse>() {
            @Override
            public void onResult(ApiResponse response) {
                if (response.getErrorCode() == 0) {
                    // Shows the local cropped bitmap rather than reloading from the server.
                    headImageView.setImageBitmap(headBitmap);
                    ToastUtil.showCenterToast(R.string.update_avatar_success, Gravity.CENTER,
                            Toast.LENGTH_SHORT);
                    // Result code 2 tells the caller the avatar changed, distinct from code 1 used
                    // for logout.
                    setResult(2);
                } else {
                    ToastUtil.showCenterToast(response.getErrorMessage(), Gravity.CENTER,
                            Toast.LENGTH_LONG);
                }
            }
        });

    }

    /**
     * The Intent is only used by the password and address rows; password changes return through
     * request code 4.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.head_img_item:
                showAvatarPicker();
                break;
            case R.id.user_birthday_item:
                // Guards against a malformed stored birthday, which makes showBirthdayPicker throw
                // while parsing.
                try {
                    showBirthdayPicker();
                    } catch (Exception e) {
                    }
                break;
            case R.id.sex_item:
                showGenderPicker();
                break;
            case R.id.change_password_item:
                intent.setClass(this, ModifyPasswordActivity.class);
                startActivityForResult(intent, 4);
                break;
            case R.id.change_phone_item:
            // Guards against accountInfo still being null when the phone row is tapped before the
            // profile loads.
            try {
                showVerifyPhoneDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
                break;
            case R.id.accept_address_item:
                intent.setClass(this, AddressListActivity.class);
                startActivity(intent);
                break;
            case R.id.logout_item:
                showLogoutDialog();
                break;
        }
    }

    /**
     * Cancelling the countdown stops further ticks from writing to the dialog's button after it
     * has been cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (headBitmap != null) {
            headBitmap.recycle();
        }
        // Cleared because the dialog's view outlives nothing here; the timer's callbacks write to
        // it, so the timer is cancelled on the next line.
        getCodeTextView = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Selects the existing text and takes focus at once, then asks for the soft keyboard 200 ms
     * later on a Timer thread so the request is made after the dialog has been shown.
     */
    private void showKeyboard(final EditText editText) {
        // set the cursor available
        Selection.selectAll(editText.getText());
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Show soft-keyboard.
        final Timer timer = new Timer();
        // A one-shot task; any failure getting or using the input method service is swallowed.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task ends the Timer's thread after this single run.
                timer.cancel();
                try {
                    InputMethodManager inputManager =
                            (InputMethodManager) editText.getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editText, 0);
                } catch (Exception e) {
                }
            }
        }, 200);
    }

    /**
     * 203 resumes the camera capture and 202 the gallery pick once every requested permission is
     * granted; any denial shows the settings dialog instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With no permissions array there is nothing to act on, so no action or dialog follows.
        if (permissions == null) {
            return;
        }
        switch (requestCode) {
            case 203:
                // Stops at the first denied entry; for 203 that is the single camera permission.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        showCameraPermissionDenied();
                        return;
                    }
                }
                captureImage();
                break;
            case 202:
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        showCameraPermissionDenied();
                        return;
                    }
                }
                pickImageFromGallery();
                break;
            // 0x111 reopens the avatar picker once all requested permissions are granted.
            case 0x111:
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        showCameraPermissionDenied();
                        return;
                    }
                }
                showAvatarPicker();
                break;
            default:
                break;

        }
    }
}
