/*
 * Lets a user fill in and submit an after-sale service order, either a new one or an edit of an
 * existing one chosen by intent extras. onCreate wires the views and the option dialog, then loads
 * server data through DataSourceProxy. Replies arrive on orderCallback, which posts numbered
 * messages to ActivityHandler so they are applied to the views on the main looper. Purchase date,
 * channel and insurance are picked from one shared list dialog whose meaning is set by dialogType,
 * and an IMEI lookup refreshes the insurance choices whenever the IMEI field has changed. Photos
 * come from the camera or gallery, are scaled and encoded to strings, and are sent with the text
 * fields by submitOrder once validateInput passes.
 */
package cn.dradaria.nubiashop.ui.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;

import cn.dradaria.commonui.app.AlertDialog2;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.AfterSaleEditOrder;
import cn.dradaria.nubiashop.gson.AfterSaleTipInfo;
import cn.dradaria.nubiashop.gson.CanBuyInsurance;
import cn.dradaria.nubiashop.gson.CanBuyInsuranceList;
import cn.dradaria.nubiashop.ui.account.PrivacyStatementActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.AppInstallChecker;
import cn.dradaria.nubiashop.view.LoadingView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddAfterSaleOrderActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Set from the after_sale_order_state extra. It chooses between loading a stored order for
     * editing and loading blank form data, and it relaxes the photo checks in validateInput.
     */
    private boolean isEditMode;
    private AlertDialog2 dialog;
    private TextView dialogTitleView;
    /**
     * Backing list for OptionAdapter. It is refilled from orderInfo each time the option dialog
     * opens, so its positions line up with the source list used for that dialog.
     */
    private ArrayList<String> dialogItems;
    private Context context;
    private LinearLayout orderItemLayout;
    private EditText userNameEdit;
    private EditText phoneEdit;
    private TextView orderTimeView;
    private TextView buyChannelView;
    private EditText imeiEdit;
    private TextView phoneModelView;
    private TextView photo1View;
    private TextView photo2View;
    private TextView billView;
    /**
     * Fixed file that the camera writes into and onActivityResult reads back. It is built in
     * onCreate under AppInstallChecker.imageDir, so each capture overwrites the previous one.
     */
    private String photoPath;

    /**
     * Which upload field the next chosen photo fills: 1 is the first photo, 2 the second photo and
     * 3 the bill. onClick sets it before the chooser opens.
     */
    private int uploadTarget = 0;

    /**
     * Encoded photo strings sent with the order. They stay empty until a photo is picked, and
     * validateInput requires the first photo and the bill only for new orders.
     */
    private String photo1Data = "";
    private String photo2Data = "";
    private String billData = "";
    private TextView securityServiceView;
    private TextView servicePriceView;
    private CheckBox authorizeBox;
    private TextView agreementView;
    private LoadingView loadingView;
    private ActivityHandler handler;
    private OptionAdapter optionAdapter;
    private LinearLayout tipLayout;
    private LinearLayout incorrectLayout;
    /**
     * Server data for the form, holding the purchase dates, channels and insurance options. It is
     * null until the first load message arrives, and its insurance list is replaced after each
     * IMEI lookup.
     */
    private AfterSaleEditOrder orderInfo;
    /**
     * True when the IMEI field may hold an unchecked value. The focus listener sets it while the
     * field has focus or is empty, and checkImei clears it before starting a lookup.
     */
    private boolean imeiChanged = false;
    private String agreementLink = "";
    /**
     * Sku of the chosen insurance. validateInput requires it, and clearInsuranceIfUnavailable
     * empties it when a new lookup no longer offers it.
     */
    private String insuranceSku = "";
    /**
     * Either doedit or doadd, set in onCreate and passed to the submit call together with orderSn.
     */
    private String editAction = "";
    private String orderSn = "";
    /**
     * Which list the option dialog shows: 1 is purchase dates, 2 purchase channels and 3 insurance
     * options. Both the adapter and the item click handler read it.
     */
    private int dialogType = 0;
    /**
     * Screen width in pixels. showTips sets it before tip views are built, so createTipView can
     * scale images to it.
     */
    long screenWidth = 0;

    /**
     * Drops permissions that are already granted and asks only for the rest, using request code
     * 18, which onRequestPermissionsResult matches. When nothing is left to ask for, it opens the
     * camera at once.
     */
    private void requestCameraPermission() {
        List<String> permissions = new ArrayList<String>() {
            private static final long serialVersionUID = 1L;

            {
                add(Manifest.permission.CAMERA);
            }
        };
        Iterator<String> iterator = permissions.iterator();
        while (iterator.hasNext()) {
            String permission = iterator.next();
            if (PermissionChecker.checkSelfPermission(this, permission) == PermissionChecker.PERMISSION_GRANTED) {
                iterator.remove();
            }
        }
        int length = permissions.size();
        String[] permissionstoObject = new String[length];
        permissions.toArray(permissionstoObject);
        if (length > 0) {
            ActivityCompat.requestPermissions(this, permissionstoObject, 18);
        } else {
            openCamera();
        }
    }

    /**
     * Shared by the three server calls. The version string names the call, and each success or
     * failure maps to its own message code (3/4 edit order, 5/6 new-order data, 7/8 IMEI lookup).
     * A version matching none of these still sends a message with code 0, which the handler
     * ignores.
     */
    private ResponseCallback orderCallback = new ResponseCallback() {

        @Override
        public void onComplete(Object object, String version) {
            Message message = handler.obtainMessage();
            if (version.equals("editAfterSaleOrder")) {
                message.what = 3;
                message.obj = (AfterSaleEditOrder) object;
            } else if (version.equals("normalAfterSaleOrder")) {
                message.what = 5;
                message.obj = (AfterSaleEditOrder) object;
            } else if (version.equals("getOrderDateForImei")) {
                message.what = 7;
                message.obj = object;
            }
            handler.sendMessage(message);
        }

        @Override
        public void onError(AppException exception, String version) {
            Message message = handler.obtainMessage();
            if (version.equals("editAfterSaleOrder")) {
                message.what = 4;
                message.obj = exception.getDescription();
            } else if (version.equals("normalAfterSaleOrder")) {
                message.what = 6;
                message.obj = exception.getDescription();
            } else if (version.equals("getOrderDateForImei")) {
                message.what = 8;
                message.obj = exception.getDescription();
            }
            handler.sendMessage(message);
        }
    };

    /**
     * Returns true when the form is not ready, after a centered toast for the first failing check,
     * so callers stop on true. Checks run in this order: name, phone (exactly 11 characters),
     * purchase date, channel, IMEI, the new-order photos, insurance sku, authorization box.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(userNameEdit.getText().toString())) {
            ToastUtil.showCenterToast("请输入用户名", Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }

        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastUtil.showCenterToast(R.string.bind_phone_hint, Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        } else if (phoneEdit.getText().toString().length() != 11) {
            ToastUtil.showCenterToast(R.string.section_register_by_mobile_number_error, Gravity.CENTER,
                    Toast.LENGTH_SHORT);
            return true;
        }

        if (TextUtils.isEmpty(orderTimeView.getText().toString())) {
            ToastUtil.showCenterToast("购机时间不能为空", Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }

        if (TextUtils.isEmpty(buyChannelView.getText().toString())) {
            ToastUtil.showCenterToast("购机渠道不能为空", Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }

        if (TextUtils.isEmpty(imeiEdit.getText().toString())) {
            ToastUtil.showCenterToast("IMEI不能为空", Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }

        // Only new orders must carry the first photo and the bill. In edit mode, empty photo
        // strings are sent as they are.
        if (!isEditMode) {
            if (TextUtils.isEmpty(photo1Data)) {
                ToastUtil.showCenterToast("请上传主屏照片", Gravity.CENTER, Toast.LENGTH_SHORT);
                return true;
            }
            if (TextUtils.isEmpty(billData)) {
                ToastUtil.showCenterToast("请上传发票照片", Gravity.CENTER, Toast.LENGTH_SHORT);
                return true;
            }
        }

        if (TextUtils.isEmpty(insuranceSku)) {
            ToastUtil.showCenterToast("请选择保障服务", Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }

        if (!authorizeBox.isChecked()) {
            ToastUtil.showCenterToast(R.string.nubia_authorize, Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }

        return false;
    }

    /**
     * Sends every form value in one call, together with the encoded photos, sku, editAction and
     * orderSn. On success it opens the order list and finishes this screen. On failure it only
     * hides the loading view and toasts, so the form stays as entered for another try.
     */
    private void submitOrder() {
        if (validateInput()) {
            return;
        }
        loadingView.showLoading();
        DataSourceProxy.getInstance().submitAfterSaleOrder(new ResponseCallback() {

            @Override
            public void onComplete(Object object, String version) {
                loadingView.hide();
                ToastUtil.showXToast("提交订单成功", Toast.LENGTH_SHORT);
                Intent intent = new Intent(AddAfterSaleOrderActivity.this, AfterSaleOrderListActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(AppException exception, String version) {
                loadingView.hide();
                ToastUtil.showCenterToast("提交订单失败", Gravity.CENTER, Toast.LENGTH_SHORT);
            }
        }, userNameEdit.getText().toString(), phoneEdit.getText().toString(), orderTimeView.getText().toString(),
                buyChannelView.getText().toString(), imeiEdit.getText().toString(), phoneModelView.getText().toString(),
                photo1Data, photo2Data, billData, insuranceSku, editAction, orderSn);
    }

    /**
     * Fetches the stored order for editing, and the reply comes back as message 3 or 4. It does
     * nothing when orderSn is empty.
     */
    private void loadOrderDetail() {
        if (TextUtils.isEmpty(orderSn)) {
            return;
        }
        loadingView.showLoading();
        DataSourceProxy.getInstance().editAfterSaleOrder(orderCallback, orderSn);
    }

    /**
     * Fetches the option data for a new order, and the reply comes back as message 5 or 6.
     */
    private void loadAddData() {
        loadingView.showLoading();
        DataSourceProxy.getInstance().normalAfterSaleOrder(orderCallback);
    }

    /**
     * Looks up insurance options and the phone model for the IMEI, with the reply coming back as
     * message 7 or 8. The flag is cleared before clearFocus because clearing focus fires the
     * field's focus listener; with a non-empty value and the flag already false, that listener
     * starts no second lookup. An empty IMEI clears the flag but sends nothing.
     */
    private void checkImei(String imei) {
        imeiChanged = false;
        imeiEdit.clearFocus();
        if (TextUtils.isEmpty(imei)) {
            return;
        }
        DataSourceProxy.getInstance().getOrderDateForImei(orderCallback, imei, orderSn);
    }

    /**
     * Applies server replies to the activity. It holds the activity weakly and drops messages once
     * the activity has been collected.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<AddAfterSaleOrderActivity> activityRef;

        public ActivityHandler(Looper looper, AddAfterSaleOrderActivity activity) {
            activityRef = new WeakReference<AddAfterSaleOrderActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddAfterSaleOrderActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
            // Edit-order data: store it, start an IMEI lookup if the intent carried an IMEI, then
            // fill every field. fillOrderInfo runs last and writes the stored IMEI into the field.
            case 3:
                activity.loadingView.hide();
                activity.orderInfo = (AfterSaleEditOrder) msg.obj;
                fillImeiFromIntent(activity);
                activity.fillOrderInfo((AfterSaleEditOrder) msg.obj);
                break;
            case 4:
                activity.loadingView.showFailedView();
                break;
            // New-order data: store it and apply an intent IMEI if there is one. Only the form
            // layout and tips are shown, so the fields stay blank.
            case 5:
                activity.loadingView.hide();
                activity.orderInfo = (AfterSaleEditOrder) msg.obj;
                fillImeiFromIntent(activity);
                activity.showEditDetail((AfterSaleEditOrder) msg.obj);
                break;
            case 6:
                activity.loadingView.showFailedView();
                break;
            // Successful IMEI lookup: its list replaces the insurance options, a chosen insurance
            // that is no longer offered is dropped, and the model is taken from the reply.
            case 7:
                CanBuyInsuranceList blis = (CanBuyInsuranceList) msg.obj;
                activity.orderInfo.setCanbuyinsurance(blis.getList());
                activity.clearInsuranceIfUnavailable();
                activity.fillPhoneModel((CanBuyInsuranceList) msg.obj);
                break;
            // Failed IMEI lookup: the model, insurance and price fields are emptied and the option
            // list is cleared, so the insurance dialog refuses to open until a later lookup
            // succeeds. The server's description is shown as a long toast.
            case 8:
                activity.phoneModelView.setText("");
                activity.securityServiceView.setText("");
                activity.agreementView.setText("");
                activity.servicePriceView.setText("");
                activity.orderInfo.getCanbuyinsurance().clear();
                activity.clearInsuranceIfUnavailable();
                ToastUtil.showCenterToast((String) msg.obj, Gravity.CENTER, Toast.LENGTH_LONG);
                break;
            }
        }
    }

    /**
     * Drops the chosen insurance when the current option list no longer offers its sku.
     */
    private void clearInsuranceIfUnavailable() {
        if (orderInfo.getCanbuyinsurance() != null) {
            for (int i = 0; i < orderInfo.getCanbuyinsurance().size(); i++) {
                if (TextUtils.equals(insuranceSku, orderInfo.getCanbuyinsurance().get(i).getInsurance_sku())) {
                    return;
                }
            }
        }
        // Reached when the list is null or no entry carries the chosen sku. Emptying the sku makes
        // validateInput ask for a new insurance choice.
        insuranceSku = "";
        agreementLink = "";
        securityServiceView.setText("");
        servicePriceView.setText("");
        agreementView.setText("");
    }

    /**
     * Builds one tip row from a tip entry and hides any text part that is empty. If the entry has
     * an image, Glide fetches it as a file so its size can be read before it is shown.
     */
    private View createTipView(AfterSaleTipInfo tipInfo) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_after_sale_tip, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.img);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        TextView tvImgDesc = (TextView) view.findViewById(R.id.tv_img_desc);
        String desc = tipInfo.desc;
        // The server text carries literal backslash-n pairs, and this turns them into real line
        // breaks.
        desc = desc.replace("\\n", "\n");
        tvDesc.setText(desc);
        tvTitle.setText(tipInfo.title);
        tvImgDesc.setText(tipInfo.imgdesc);
        setTextOrHide(desc, tvDesc);
        setTextOrHide(tipInfo.title, tvTitle);
        setTextOrHide(tipInfo.imgdesc, tvImgDesc);
        if (!TextUtils.isEmpty(tipInfo.img)) {
            // submit() runs the request without a view target, so this listener is the only place
            // the downloaded file is used. Both callbacks return true to mark the result as
            // handled.
            Glide.with(this).asFile().load(tipInfo.img).listener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target,
                        boolean isFirstResource) {
                    return true;
                }

                @Override
                public boolean onResourceReady(final File resource, Object model, Target<File> target,
                        DataSource dataSource, boolean isFirstResource) {
                    try {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // Reads only the width and height from the file header, without decoding
                        // the pixels.
                        opt.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(resource.getPath(), opt);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long imageHeight = opt.outHeight;
                                long imageWidth = opt.outWidth;
                                // Wide images get a height shrunk in proportion to the screen
                                // width, while narrower ones keep their own height. For example, a
                                // 2160x1080 file on a 1080-pixel screen gets height 1080*1080/2160
                                // = 540. The long arithmetic keeps the product from overflowing an
                                // int.
                                if (imageWidth > screenWidth) {
                                    imageHeight = imageHeight * screenWidth / imageWidth;
                                }
                                Glide.with(context).load(resource).into(imageView);
                                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                layoutParams.height = (int) (imageHeight);
                                imageView.requestLayout();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }).submit();
        } else {
            imageView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Applies an imei extra passed by the caller. It fills the field and starts the lookup at
     * once, so the insurance list matches that device.
     */
    private static void fillImeiFromIntent(AddAfterSaleOrderActivity activity) {
        String imeiFromIntent = activity.getIntent().getStringExtra("imei");
        if (!TextUtils.isEmpty(imeiFromIntent)) {
            activity.imeiEdit.setText(imeiFromIntent);
            activity.checkImei(imeiFromIntent);
        }
    }

    /**
     * With edit_type 2 (the default is 1), this disables the name, phone, channel, IMEI and
     * insurance fields, removes the compound drawables from them and their labels, and greys their
     * text. The purchase date and photo fields stay usable. It must run after initViews, which
     * finds these views.
     */
    private void lockEditFields() {
        int editType = getIntent().getIntExtra("edit_type", 1);
        if (editType != 2) {
            return;
        }
        userNameEdit.setEnabled(false);
        ((TextView) findViewById(R.id.tv_user_name)).setCompoundDrawables(null, null, null, null);
        ((TextView) findViewById(R.id.tv_phone_number)).setCompoundDrawables(null, null, null, null);
        ((TextView) findViewById(R.id.tv_buy_channel)).setCompoundDrawables(null, null, null, null);
        ((TextView) findViewById(R.id.tv_phone_iemi)).setCompoundDrawables(null, null, null, null);
        ((TextView) findViewById(R.id.tv_security_service)).setCompoundDrawables(null, null, null, null);
        phoneEdit.setCompoundDrawables(null, null, null, null);
        userNameEdit.setCompoundDrawables(null, null, null, null);
        phoneEdit.setEnabled(false);
        buyChannelView.setEnabled(false);
        imeiEdit.setEnabled(false);
        securityServiceView.setEnabled(false);
        buyChannelView.setTextColor(getResources().getColor(R.color.disable));
        securityServiceView.setTextColor(getResources().getColor(R.color.disable));
        phoneModelView.setTextColor(getResources().getColor(R.color.disable));
        servicePriceView.setTextColor(getResources().getColor(R.color.disable));
    }

    private void initViews() {
        // The handler must exist before any load call in onCreate, since replies are posted to it.
        handler = new ActivityHandler(getMainLooper(), this);
        dialogItems = new ArrayList<String>();

        orderItemLayout = (LinearLayout) findViewById(R.id.add_sale_order_item);
        userNameEdit = (EditText) findViewById(R.id.ev_user_name);
        phoneEdit = (EditText) findViewById(R.id.ev_phone_number);
        orderTimeView = (TextView) findViewById(R.id.order_time);
        orderTimeView.setOnClickListener(this);
        buyChannelView = (TextView) findViewById(R.id.buy_channel);
        buyChannelView.setOnClickListener(this);
        imeiEdit = (EditText) findViewById(R.id.ev_phone_iemi);
        // Marks the IMEI as changed while it is being edited or left empty. It checks the IMEI as
        // soon as focus leaves a changed, non-empty value.
        imeiEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus || TextUtils.isEmpty(imeiEdit.getText().toString())) {
                    imeiChanged = true;
                } else {
                    if (imeiChanged) {
                        checkImei(imeiEdit.getText().toString());
                    }
                }
            }
        });
        phoneModelView = (TextView) findViewById(R.id.phone_model);
        photo1View = (TextView) findViewById(R.id.upload_photos_1);
        photo1View.setOnClickListener(this);
        photo2View = (TextView) findViewById(R.id.upload_photos_2);
        photo2View.setOnClickListener(this);
        billView = (TextView) findViewById(R.id.upload_bill);
        billView.setOnClickListener(this);
        securityServiceView = (TextView) findViewById(R.id.security_service);
        securityServiceView.setOnClickListener(this);
        servicePriceView = (TextView) findViewById(R.id.service_price);
        authorizeBox = (CheckBox) findViewById(R.id.authorize);
        // Toggling the box also flushes a pending IMEI check, just as the field taps do.
        authorizeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(imeiChanged){
                    checkImei(imeiEdit.getText().toString());
                }
            }
        });
        agreementView = (TextView) findViewById(R.id.service_agreement);
        agreementView.setOnClickListener(this);

        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);

        loadingView = (LoadingView) findViewById(R.id.loading);
        // Retry after a load failure repeats the load that fits the current mode.
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.showLoading();
                if (isEditMode) {
                    loadOrderDetail();
                } else {
                    loadAddData();
                }
            }
        });
        tipLayout = (LinearLayout) findViewById(R.id.ll_tip);
        incorrectLayout = (LinearLayout) findViewById(R.id.ll_incorrect);
    }

    /**
     * Stores the encoded image in the slot chosen by uploadTarget and shows the file name there.
     * Nothing changes when the bitmap or file is null, or when the target is outside 1 to 3.
     */
    private void setUploadedPhoto(Bitmap bitmap, File photoFile) {
        String data = AppInstallChecker.bitmapToString(bitmap);
        if (bitmap == null || photoFile == null) {
            return;
        }
        if (uploadTarget == 1) {
            photo1View.setText(photoFile.getName());
            photo1Data = data;
        } else if (uploadTarget == 2) {
            photo2View.setText(photoFile.getName());
            photo2Data = data;
        } else if (uploadTarget == 3) {
            billView.setText(photoFile.getName());
            billData = data;
        }
    }

    /**
     * Asks a camera app to write to photoPath through a FileProvider URI. The URI authority is the
     * package name plus .FileProvider, so it must match the provider declared for the app. The
     * result returns with request code 1, and failures are only logged.
     */
    private void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File cameraFile = new File(photoPath);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", cameraFile));
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a gallery picker limited to images, whose result returns with request code 2.
     */
    private void pickPhotoFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers the camera or the gallery. The camera path goes through the permission check first,
     * and the gallery path does not.
     */
    private void showPhotoChooser() {
        String[] items = { "拍照", "从相册中选择" };
        new AlertDialog2.AlertDialogBuilder(this).setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    requestCameraPermission();
                } else {
                    pickPhotoFromGallery();
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (requestCode) {
            // Camera result: the image is read back from photoPath, where the camera was told to
            // write it, then scaled with 1000.0 as the size argument and stored.
            case 1:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                File photoFile = new File(photoPath);
                if (photoFile.exists()) {
                    Bitmap bitmap = AppInstallChecker.zoomBitmap(BitmapFactory.decodeFile(photoPath), 1000.0);
                    setUploadedPhoto(bitmap, photoFile);
                }
                break;
            case 2:
                if (data == null) {
                    return;
                }
                Uri selectedImage = data.getData();
                if (selectedImage == null) {
                    return;
                }
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                // The file path is looked up only to get a display name, because the bitmap itself
                // is read from the content URI below. If the lookup finds nothing, the URI string
                // is used as the name.
                Cursor cursor = managedQuery(data.getData(), filePathColumn, null, null, null);
                String filePath = null;
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (columnIndex >= 0 && cursor.moveToFirst()) {
                        filePath = cursor.getString(columnIndex);
                    }
                }
                if (TextUtils.isEmpty(filePath)) {
                    filePath = selectedImage.toString();
                }
                File cacheFile = new File(filePath);
                Bitmap originBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                Bitmap zoomedBitmap = AppInstallChecker.zoomBitmap(originBitmap, 1000.0);
                setUploadedPhoto(zoomedBitmap, cacheFile);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every tap except the agreement link first flushes a pending IMEI check, so an edited IMEI is
     * verified before the user moves on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.order_time:
            if(imeiChanged){
                checkImei(imeiEdit.getText().toString());
            }
            // The dialog opens only after order data with at least one purchase date has loaded.
            if (orderInfo == null || orderInfo.getCanbuydate() == null || orderInfo.getCanbuydate().size() <= 0) {
                return;
            }
            // Clearing and refilling dialogItems in source order keeps each dialog position equal
            // to its index in the orderInfo list, which the item click handler depends on.
            dialogItems.clear();
            dialogTitleView.setText("购机日期");
            dialogType = 1;
            for (int i = 0; i < orderInfo.getCanbuydate().size(); i++) {
                dialogItems.add(orderInfo.getCanbuydate().get(i));
            }
            optionAdapter.notifyDataSetChanged();
            dialog.show();
            break;
        case R.id.buy_channel:
            if(imeiChanged){
                checkImei(imeiEdit.getText().toString());
            }
            if (orderInfo == null || orderInfo.getAllregions() == null || orderInfo.getAllregions().size() <= 0) {
                return;
            }
            dialogItems.clear();
            dialogTitleView.setText("购机渠道");
            dialogType = 2;
            for (int i = 0; i < orderInfo.getAllregions().size(); i++) {
                dialogItems.add(orderInfo.getAllregions().get(i));
            }
            optionAdapter.notifyDataSetChanged();
            dialog.show();
            break;
        case R.id.upload_photos_1:
            if(imeiChanged){
                checkImei(imeiEdit.getText().toString());
            }
            uploadTarget = 1;
            showPhotoChooser();
            break;
        case R.id.upload_photos_2:
            if(imeiChanged){
                checkImei(imeiEdit.getText().toString());
            }
            uploadTarget = 2;
            showPhotoChooser();
            break;
        case R.id.upload_bill:
            if(imeiChanged){
                checkImei(imeiEdit.getText().toString());
            }
            uploadTarget = 3;
            showPhotoChooser();
            break;
        case R.id.security_service:
            // With an unchecked IMEI, this tap only starts the lookup. The insurance dialog opens
            // on a later tap, once the new options have arrived.
            if(imeiChanged){
                checkImei(imeiEdit.getText().toString());
            }else{
                if (orderInfo == null || orderInfo.getCanbuyinsurance() == null
                        || orderInfo.getCanbuyinsurance().size() <= 0) {
                    ToastUtil.showCenterToast("请先输入IMEI，再选择保障服务", Gravity.CENTER, Toast.LENGTH_SHORT);
                    return;
                }
                dialogItems.clear();
                dialogTitleView.setText("保障服务");
                dialogType = 3;
                for (int i = 0; i < orderInfo.getCanbuyinsurance().size(); i++) {
                    dialogItems.add(orderInfo.getCanbuyinsurance().get(i).getInsurance_name());
                }
                optionAdapter.notifyDataSetChanged();
                dialog.show();
            }
            break;
        case R.id.service_agreement:
            // Opens only after an insurance with an agreement has been chosen, and passes the link
            // to PrivacyStatementActivity as the url extra.
            if (!TextUtils.isEmpty(agreementLink)) {
                Intent intent = new Intent(AddAfterSaleOrderActivity.this, PrivacyStatementActivity.class);
                intent.putExtra("url", agreementLink);
                startActivity(intent);
            }
            break;
        case R.id.submit:
            // The check is started but not awaited, so submitOrder goes ahead with the insurance
            // sku held right now.
            if (imeiChanged) {
                checkImei(imeiEdit.getText().toString());
            }
            submitOrder();
            break;
        }
    }

    /**
     * Lists dialogItems for whichever dialog dialogType names. For insurance entries, each
     * position also indexes orderInfo's insurance list, so the two lists must be filled together.
     */
    private class OptionAdapter extends BaseAdapter {
        public OptionAdapter(){}
        @Override
        public int getCount() {
            return (dialogItems.size() > 0 ? dialogItems.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            return dialogItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.center_dialog_adapter_item, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.dialog_adapter_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only purchasable insurance entries (canBuy 1) are shown in black. Every other entry
            // is grey, including all date and channel entries.
            if(dialogType == 3 && orderInfo.getCanbuyinsurance().get(position).getCanBuy()==1){
                holder.titleView.setTextColor(Color.BLACK);
            }else{
                holder.titleView.setTextColor(Color.GRAY);
            }
            holder.titleView.setText(dialogItems.get(position));
            return convertView;
        }

        private class ViewHolder {
            TextView titleView;
        }
    }

    /**
     * Builds the single reusable list dialog. It must run before any onClick sets the dialog title
     * or shows the dialog.
     */
    private void initOptionDialog() {
        View view = getLayoutInflater().inflate(R.layout.shop_dialog, null);
        ListView shopListView = (ListView) view.findViewById(R.id.shop_listview);
        dialogTitleView = (TextView) view.findViewById(R.id.choose);
        optionAdapter = new OptionAdapter();
        shopListView.setAdapter(optionAdapter);
        dialog = new AlertDialog2.AlertDialogBuilder(this).setView(view).create();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dates and channels are copied as picked. An insurance entry is taken only when
                // purchasable, which sets its sku, price, agreement name and link together.
                // Tapping a non-purchasable entry returns before dismiss, so the dialog stays
                // open.
                if(dialogType == 1){
                    orderTimeView.setText(dialogItems.get(position));
                }else if(dialogType == 2){
                    buyChannelView.setText(dialogItems.get(position));
                }else if(dialogType == 3){
                    if(orderInfo.getCanbuyinsurance().get(position).getCanBuy()==1) {
                        securityServiceView.setText(dialogItems.get(position));
                        servicePriceView.setText(orderInfo.getCanbuyinsurance().get(position).getInsurance_price()
                                + "");
                        insuranceSku = orderInfo.getCanbuyinsurance().get(position).getInsurance_sku();
                        agreementLink = orderInfo.getCanbuyinsurance().get(position).getAgreementlink();
                        agreementView
                                .setText(orderInfo.getCanbuyinsurance().get(position).getAgreementname());
                    }else{
                        return;
                    }
                }else{
                    return;
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Copies the stored order into the form for editing. Photos are not reloaded; their fields get
     * a hint instead, and the encoded photo strings stay empty unless new photos are picked.
     */
    private void fillOrderInfo(AfterSaleEditOrder normalOrder) {
        userNameEdit.setText(normalOrder.getInfo().getUsername());
        phoneEdit.setText(normalOrder.getInfo().getMobile());
        orderTimeView.setText(normalOrder.getInfo().getBuydate());
        buyChannelView.setText(normalOrder.getInfo().getBuysource());
        imeiEdit.setText(normalOrder.getInfo().getImei());
        phoneModelView.setText(normalOrder.getInfo().getPhonemodel());
        photo1View.setHint("已上传照片，如需更改请点击");
        billView.setHint("已上传照片，如需更改请点击");
        securityServiceView.setText(normalOrder.getInfo().getInsuranceName());
        insuranceSku = normalOrder.getInfo().getInsuranceSku();
        servicePriceView.setText(normalOrder.getInfo().getProductAmount());
        // The order info holds no agreement link, so the link is looked up from the insurance list
        // by the stored sku.
        applyInsuranceInfo(normalOrder);
        orderItemLayout.setVisibility(View.VISIBLE);
        showTips(normalOrder.getDetail());
    }

    private void showEditDetail(AfterSaleEditOrder normalOrder) {
        orderItemLayout.setVisibility(View.VISIBLE);
        showTips(normalOrder.getDetail());
    }


    /**
     * Finds the insurance entry whose sku equals the order's sku and takes its agreement link and
     * name. If several entries match, the last one wins; with no match, the agreement stays as it
     * was.
     */
    private void applyInsuranceInfo(AfterSaleEditOrder order) {
        if (order != null) {
            if (order.getCanbuyinsurance() != null) {
                if (order.getCanbuyinsurance().size() > 0) {
                    for (int i = 0; i < order.getCanbuyinsurance().size(); i++) {
                        if (order.getInfo().getInsuranceSku()
                                .equals(order.getCanbuyinsurance().get(i).getInsurance_sku())) {
                            agreementLink = order.getCanbuyinsurance().get(i).getAgreementlink();
                            agreementView.setText(order.getCanbuyinsurance().get(i).getAgreementname());
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds both tip lists from scratch, so repeated loads never stack rows. screenWidth is set
     * first because the image callbacks in createTipView read it.
     */
    private void showTips(AfterSaleEditOrder.AfterSaleOrderPostDetail detail) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        tipLayout.removeAllViews();
        incorrectLayout.removeAllViews();
        for (AfterSaleTipInfo info : detail.correct) {
            tipLayout.addView(createTipView(info));
        }
        for (AfterSaleTipInfo info : detail.incorrect) {
            incorrectLayout.addView(createTipView(info));
        }
    }

    /**
     * Empty text hides the view instead of leaving a blank line.
     */
    private void setTextOrHide(String text, TextView textView) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }

    /**
     * Takes the model name from the first entry of the lookup reply.
     */
    private void fillPhoneModel(CanBuyInsuranceList modelInsuranceList) {
        phoneModelView.setText(modelInsuranceList.getList().get(0).getModel());
    }

    /**
     * The order of steps matters: views are set up first, then the field locking and the dialog
     * that use them, then the load whose reply posts to the handler. A missing order_sn becomes an
     * empty string so it can be sent as is.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.add_after_sale_order);
        setTitle(R.string.after_sale_order);
        orderSn = getIntent().getStringExtra("order_sn");
        if(TextUtils.isEmpty(orderSn)){
            orderSn = "";
        }
        isEditMode = getIntent().getBooleanExtra("after_sale_order_state", false);
        initViews();
        lockEditFields();
        initOptionDialog();
        if (isEditMode) {
            editAction = "doedit";
            loadOrderDetail();
        } else {
            editAction = "doadd";
            loadAddData();
        }
        // The image directory is a shared static value that this code fills in, from the app's
        // external files directory, only while it is still empty.
        if (TextUtils.isEmpty(AppInstallChecker.imageDir)) {
            File file = context.getExternalFilesDir("redMagic");
            if (file != null) {
                AppInstallChecker.imageDir = file.toString();
            }
        }
        photoPath = AppInstallChecker.imageDir + File.separator + "shopphoto.jpg";
    }

    /**
     * Drops queued replies so that none are applied after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Opens the camera only when the first result of request 18 is granted, and a denial does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 18) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }
    }
}
