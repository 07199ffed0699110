/*
 * Lets a user book a phone repair by picking a phone series, walking a province, city and district
 * chain, choosing a service center, a date and a time range, and typing a name, phone number, IMEI
 * and description. Each list comes from DataSourceProxy, whose callback posts a numbered message
 * to ActivityHandler; the handler stores the list on the activity and opens a picker dialog built
 * on one of the inner adapters. Picks are kept in fields such as regionId, centerCode, modelId and
 * the two time indexes, and in the text views that validateInput later reads. Some steps must come
 * in order: centers need a chosen region, and the time picker needs a chosen date. On submit the
 * form is checked and sent, and a returned id leads to onSubmitSuccess, which opens the success
 * screen.
 */
package cn.dradaria.nubiashop.ui.service;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.ServerRegionInfo;
import cn.dradaria.nubiashop.model.PhoneNewModel;
import cn.dradaria.nubiashop.model.RepairAdd;
import cn.dradaria.nubiashop.model.ServiceNewCenter;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.Settings;
import cn.dradaria.nubiashop.view.wheel.WheelView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import app.ui2.ToastUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wheel.WheelAdapter;

/**
 * Serves as the click listener for the five tappable rows and the submit button, which initViews
 * wires up; the date row later gets its own listener from showDatePicker.
 */
public class RepairAppointMentActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = RepairAppointMentActivity.class.getSimpleName();
    /**
     * typeText shows the chosen series, centerText the region label built by the region walk, and
     * serverCenterText the chosen service center name.
     */
    private TextView typeText, centerText, serverCenterText, dateText, timeText;
    private RelativeLayout mobileTypeLayout, centerLayout, centerAddressLayout;
    private RelativeLayout dateLayout, timeLayout;
    private EditText nameEdit, phoneEdit, imeiEdit, contentEdit;
    private Button nextStepButton;
    /**
     * Filled in stages: the center address on a center pick, the id from message 7, and the
     * remaining display fields in onSubmitSuccess, before it is handed to the success screen.
     */
    private RepairAdd repairAdd;
    /**
     * Last lists received from the server; each load replaces them, and each dialog indexes into
     * the list it was given.
     */
    private List<PhoneNewModel> phoneModels;
    private List<ServerRegionInfo> regions;
    private List<ServiceNewCenter> centers;
    private Calendar calendar;
    private WheelView startWheel;
    private WheelView endWheel;
    /**
     * Time slot labels from the server_time_select array; the wheels, the time text and the
     * submitted begin and end values all index into it.
     */
    private String[] timeOptions;
    private TimeWheelAdapter startTimeAdapter, endTimeAdapter;
    /**
     * Id of the most recently chosen region at any level; after a full walk it is the deepest
     * region, which loadCenterAddress sends.
     */
    private String regionId = "";
    /**
     * Indexes into timeOptions of the last confirmed start and end slots; both begin at 0 and
     * reopen the wheels where the user left them.
     */
    private int startTimeIndex = 0;
    private int endTimeIndex = 0;
    /**
     * Code of the chosen service center, sent as the first field of the appointment.
     */
    private String centerCode = "";
    private String modelId = "";
    /**
     * Names chosen during the region walk, joined into the region label shown in centerText.
     */
    private String provinceName = "";
    private String cityName = "";
    private String districtName = "";
    /**
     * Local midnight of the chosen date in epoch milliseconds; 0 means no date has been picked
     * yet, which keeps the time row closed.
     */
    private long selectedDateMillis = 0L;
    /**
     * Last description text that passed the character check, restored when an edit adds a rejected
     * character.
     */
    private String lastContent = "";
    /**
     * Name length cap used by the name watcher, 16 characters.
     */
    private int maxNameLength = 10 + 6;
    /**
     * Created in onCreate on the main thread, so messages posted from network callbacks are
     * handled there.
     */
    private Handler handler;

    @Override
    public void onClick(View v) {
        // Taps are routed by view id. The three rows that start a network load ignore a tap that
        // CommonUtils reports as a rapid repeat, so one tap opens one dialog.
        switch (v.getId()) {
        case R.id.mobile_type:
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            loadPhoneModels();
            break;
        case R.id.re_center:
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            // A new region walk makes the old region and service center invalid, so their names
            // are cleared. validateInput then rejects the form until both are chosen again.
            serverCenterText.setText("");
            centerText.setText("");
            // An empty parent id asks for the top level; each pick in showRegionDialog then loads
            // the next level down.
            loadRegions("");
            break;
        case R.id.re_center_address:
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            // The region label in centerText must be set first, because centers are loaded for the
            // region held in regionId.
            String text = centerText.getText().toString();
            if (TextUtils.isEmpty(text)) {
                ToastUtil.showXToast(R.string.center_error, Toast.LENGTH_SHORT);
                break;
            }
            loadCenterAddress(regionId);
            break;
        case R.id.next_step_btn:
            // The button stays disabled while a request is in flight, so a second tap cannot send
            // a duplicate. It is enabled again when validation fails, when the request errors, or
            // in onSubmitSuccess.
            nextStepButton.setEnabled(false);
            if (validateInput()) {
                submitAppointment();
            } else {
                nextStepButton.setEnabled(true);
            }
            break;
        case R.id.rl_reservation_date:
            // After the first call, showDatePicker has replaced this row's listener, so later taps
            // on the date row go straight to that listener rather than through here.
            showDatePicker();
            break;
        case R.id.rl_reservation_time:
            // A time can only be checked against a chosen date, so the time picker waits until
            // selectedDateMillis is set; otherwise a toast is shown instead.
            if (selectedDateMillis != 0L) {
                showTimePicker();
            } else {
                ToastUtil.showXToast("请先选择预约日期", Toast.LENGTH_SHORT);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Panning keeps the focused field visible above the keyboard without resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.repair_appointment);
        setTitle(R.string.pre_repair);
        initViews();
        // The handler and repairAdd are created after the views; no click reaches onClick before
        // onCreate returns, so both exist before any load or submit can use them.
        handler = new ActivityHandler(this);
        repairAdd = new RepairAdd();
    }

    @Override
    protected void onDestroy() {
        // Dropping queued messages keeps a late network result from opening a dialog after the
        // screen is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Fetches the children of parentId. The result is posted as message 3 and an error as message
     * 5, and ActivityHandler handles both on the main thread.
     */
    private void loadRegions(String parentId) {
        DataSourceProxy.getInstance().getServerRegions(new ResponseCallback() {

            @Override
            public void onComplete(Object result, String message) {
                Message msg = new Message();
                msg.obj = result;
                msg.what = 3;
                handler.sendMessage(msg);

            }

            @Override
            public void onError(AppException error, String message) {
                handler.sendEmptyMessage(5);
            }

        }, parentId);
    }

    /**
     * Fetches the phone series list; message 2 carries the result to showPhoneModelDialog, and
     * message 1 reports a failure.
     */
    private void loadPhoneModels() {
        DataSourceProxy.getInstance().getTelephoneSeries(new ResponseCallback() {

            @Override
            public void onComplete(Object result, String message) {
                Message msg = new Message();
                msg.obj = result;
                msg.what = 2;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(AppException error, String message) {
                handler.sendEmptyMessage(1);
            }

        });
    }

    /**
     * Fetches the service centers for a region id; message 4 carries them to showCenterDialog, and
     * message 6 reports a failure.
     */
    private void loadCenterAddress(String id) {
        DataSourceProxy.getInstance().getServiceNewCenters(new ResponseCallback() {

            @Override
            public void onComplete(Object result, String msg) {
                Message message = new Message();
                message.obj = result;
                message.what = 4;
                handler.sendMessage(message);
            }

            @Override
            public void onError(AppException error, String msg) {
                handler.sendEmptyMessage(6);

            }

        }, id);
    }

    /**
     * Reads every field at call time, after validateInput has passed. Because a non-empty timeText
     * means the picker accepted the range, the labels at the two indexes are the confirmed begin
     * and end.
     */
    private void submitAppointment() {
        String typeId = modelId;
        String imei = imeiEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String day = dateText.getText().toString();
        String begin = timeOptions[startTimeIndex];
        String end = timeOptions[endTimeIndex];
        String description = contentEdit.getText().toString();
        // On success the result is posted as message 7, and ActivityHandler casts its object to
        // String to get the new appointment id.
        DataSourceProxy.getInstance().addRepairAppointment(new ResponseCallback() {

            @Override
            public void onComplete(Object result, String msg) {
                Message message = new Message();
                message.obj = result;
                message.what = 7;
                handler.sendMessage(message);
            }

            @Override
            public void onError(AppException error, String msg) {

                // An error only re-enables the button so the user can try again; this callback
                // shows no message.
                nextStepButton.setEnabled(true);
            }

        }, centerCode, typeId, imei, name, phone, day, begin, end, description);
    }

    /**
     * Runs after message 7 has stored the id in repairAdd. It logs an appointment event with the
     * entered name under key_appointment, copies the displayed picks and contact data into
     * repairAdd, and passes it to RepairAppointSuccessActivity under the extra key zz.
     */
    private void onSubmitSuccess() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("key_appointment", nameEdit.getText().toString());
        AnalyticsHelper.trackEvent(AppContext.getContext(), "appointment", map);

        String typeName = typeText.getText().toString();
        String centerName = serverCenterText.getText().toString();
        String phone = phoneEdit.getText().toString();
        String description = contentEdit.getText().toString();
        String date = dateText.getText().toString();

        repairAdd.setTypeName(typeName);
        repairAdd.setCenterName(centerName);
        repairAdd.setMobileNum(phone);
        repairAdd.setDescription(description);
        // The commit time is set from the chosen appointment date text, not from the moment of
        // submission.
        repairAdd.setCommitTime(date);

        nextStepButton.setEnabled(true);
        Intent intent = new Intent(this, RepairAppointSuccessActivity.class);
        intent.putExtra("zz", repairAdd);
        startActivity(intent);
    }

    /**
     * Turns numbered messages into work on the activity. Messages 2, 3 and 4 store a list and open
     * its dialog, message 7 records the returned id and finishes the submit, and messages 1, 5 and
     * 6 show an error toast for series, regions and centers. Because it holds the activity weakly,
     * a pending message does not keep the activity in memory.
     */
    static class ActivityHandler extends Handler {
        WeakReference<RepairAppointMentActivity> activityRef;

        public ActivityHandler(RepairAppointMentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message that arrives after the activity is gone or finishing is logged and
            // dropped, so no dialog is opened on a dead window.
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                LogUtils.warnWithTag(TAG, "activity is finish");
                return;
            }
            int errorId = 0;
            switch (msg.what) {
            case 1:
                errorId = R.string.get_type_error;
                ToastUtil.showXToast(errorId, Toast.LENGTH_SHORT);
                break;
            case 2:
                // The casts assume the proxy delivers the list type that matches each message
                // number.
                activityRef.get().phoneModels = (List<PhoneNewModel>) msg.obj;
                activityRef.get().showPhoneModelDialog(activityRef.get().phoneModels);
                break;
            case 3:
                activityRef.get().regions = (List<ServerRegionInfo>) msg.obj;
                activityRef.get().showRegionDialog(activityRef.get().regions);
                break;
            case 4:
                activityRef.get().centers = (List<ServiceNewCenter>) msg.obj;
                activityRef.get().showCenterDialog(activityRef.get().centers);
                break;
            case 5:
                errorId = R.string.get_pro_error;
                ToastUtil.showXToast(errorId, Toast.LENGTH_SHORT);
                break;
            case 6: {
                errorId = R.string.get_center_error;
                ToastUtil.showXToast(errorId, Toast.LENGTH_SHORT);
                break;
            }
            case 7: {
                String appointmentId = (String)msg.obj;
                activityRef.get().repairAdd.setId(appointmentId);
                activityRef.get().onSubmitSuccess();
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Checks the fields in a fixed order and shows the toast for the first one that fails, so the
     * user sees one problem at a time. It returns true only when every check passes.
     */
    private boolean validateInput() {
        String imei = imeiEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String date = dateText.getText().toString();
        String time = timeText.getText().toString();
        String serviceType = typeText.getText().toString();
        String serviceLocation = centerText.getText().toString();
        String serviceAddress = serverCenterText.getText().toString();

        int errorId = 0;
        if (TextUtils.isEmpty(serviceType)) {
            errorId = R.string.type_error;
        } else if (TextUtils.isEmpty(serviceLocation)) {
            errorId =  R.string.center_error;
        } else if (TextUtils.isEmpty(serviceAddress)) {
            errorId =  R.string.address_error;
        } else if (TextUtils.isEmpty(name)) {
            errorId =  R.string.name_error;
        } else if (TextUtils.isEmpty(phone) || !CommonUtils.isValidPhoneLength(phone)) {
            errorId = R.string.phone_number_error;
        } else if (TextUtils.isEmpty(imei) || imei.length() != 15) {
            errorId = R.string.imei_error;
        } else if (TextUtils.isEmpty(date)) {
            errorId =  R.string.selete_data_error;
        } else if (TextUtils.isEmpty(time)) {
            errorId = R.string.selete_time_error;
        } else if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            errorId = R.string.content_error;
        } else {
            return true;
        }
        ToastUtil.showXToast(errorId, Toast.LENGTH_SHORT);
        return false;
    }

    private void initViews() {
        calendar = Calendar.getInstance();
        nextStepButton = (Button) findViewById(R.id.next_step_btn);
        nextStepButton.setOnClickListener(this);

        mobileTypeLayout = (RelativeLayout) findViewById(R.id.mobile_type);
        mobileTypeLayout.setOnClickListener(this);

        centerLayout = (RelativeLayout) findViewById(R.id.re_center);
        centerLayout.setOnClickListener(this);

        centerAddressLayout = (RelativeLayout) findViewById(R.id.re_center_address);
        centerAddressLayout.setOnClickListener(this);

        dateLayout = (RelativeLayout) findViewById(R.id.rl_reservation_date);
        dateLayout.setOnClickListener(this);

        timeLayout = (RelativeLayout) findViewById(R.id.rl_reservation_time);
        timeLayout.setOnClickListener(this);

        serverCenterText = (TextView) findViewById(R.id.server_center);
        dateText = (TextView) findViewById(R.id.tv_reservation_date);
        timeText = (TextView) findViewById(R.id.tv_reservation_time);
        typeText = (TextView) findViewById(R.id.txt_type2);
        centerText = (TextView) findViewById(R.id.txt_center);

        // Loaded before any wheel exists; TimeWheelAdapter reads this shared array.
        timeOptions = getResources().getStringArray(R.array.server_time_select);

        nameEdit = (EditText) findViewById(R.id.edt_name);
        phoneEdit = (EditText) findViewById(R.id.edt_num);
        imeiEdit = (EditText) findViewById(R.id.edt_imei);
        contentEdit = (EditText) findViewById(R.id.content_edit);

        // Reverts any edit that adds a character flagged by isAllowedChar. The setText call fires
        // this watcher again with lastContent, which passes the check and leaves lastContent
        // unchanged, so the revert does not loop.
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole text is scanned on every change, not just the inserted part, so pasted
                // text is checked too.
                String content = contentEdit.getText().toString();
                int length = content.length();
                for (int i = 0; i < length; i++) {
                    char charAt = content.charAt(i);
                    if (isAllowedChar(charAt)) {
                        contentEdit.setText(lastContent);
                        // Puts the cursor at the end of the restored text.
                        contentEdit.setSelection(lastContent.length());
                        ToastUtil.showXToast(R.string.emoji_error, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                lastContent = content;
            }
        });

        // Strips symbols and digits from the name as it is typed and caps its length at
        // maxNameLength. lastLength and selectionEnd belong to this watcher and carry state
        // between its callbacks.
        nameEdit.addTextChangedListener( new TextWatcher() {
            int lastLength = 0;
            int selectionEnd = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastLength = before + count;
                String nameStr = nameEdit.getText().toString();
                String filtrationNameTxt = stripSymbols(nameStr); //去除特殊字符
                // setText is called only when filtering changed something. It re-enters this
                // watcher with text that already filters to itself, so the recursion stops there.
                if (!nameStr.equals(filtrationNameTxt)) {
                    nameEdit.setText(filtrationNameTxt);
                }
                // The cursor is moved to the end after every change, so the selectionEnd read in
                // afterTextChanged is normally the text length.
                nameEdit.setSelection(nameEdit.length());
                lastLength = nameEdit.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with 18 characters and the cursor at the end, the characters at indexes
                // 16 and 17 are deleted, which leaves the first 16.
                if (lastLength > maxNameLength) {
                    selectionEnd = nameEdit.getSelectionEnd();
                    s.delete(maxNameLength, selectionEnd);
                    nameEdit.setText(s.toString());
                }
            }
        });
    }

    /**
     * Removes every character matched by the bracketed class, then trims leading and trailing
     * whitespace. The class lists ASCII and full-width punctuation, the digits 0-9 and a plain
     * space, so spaces inside a name are removed as well. The pattern is compiled again on each
     * call, which happens on every change to the name field.
     */
    private String stripSymbols(String name) {
        String regEx = "[`~!@#$%^&*()+-=|{}':;',\\[\\].<>/?~！@#￥%……& ;*（）——+|{}【】‘；：”“’。，、？^0-9]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(name);
        return matcher.replaceAll("").trim();
    }

    // True for characters the content field rejects, such as emoji.
    private static boolean isAllowedChar(char charAt) {
        // True when the character is none of the listed full-width marks and is either a control
        // character other than NUL, tab, line feed or carriage return, or lies above 0xD7FF. For
        // example, 'a' (0x61) and CJK ideographs below 0xD800 return false and are kept. A UTF-16
        // surrogate half such as 0xD83D, which every emoji outside the basic plane contains,
        // returns true. Full-width '？' (0xFF1F) lies above 0xD7FF but is listed, so it returns
        // false.
        return charAt != '？' && charAt != '！' && charAt != '，' && charAt != '；' && charAt != '：'
                && charAt != '（' && charAt != '）' && charAt != '｛' && charAt != '｝' && charAt != '＃'
                && charAt != '％' && charAt != '＆' && (charAt != 0x0 && charAt != 0x9 && charAt != 0xA && charAt != 0xD
                && (charAt < 0x20 || charAt > 0xD7FF) || charAt >= 0xE000 && charAt <= 0xFFFD
                || charAt >= 0x10000 && charAt <= 0x10FFFF);
    }

    /**
     * Opens a date picker and makes it the date row's click listener. The picker starts at the
     * date held in calendar, which is set when the views are built.
     */
    private void showDatePicker() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(RepairAppointMentActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String month = "";
                        String monthDay = "";
                        // monthOfYear counts from 0, so 2 becomes "03" and 9 becomes "10"; days
                        // below 10 get a leading zero in the same way. The result is the
                        // yyyy-MM-dd form that the parse below expects.
                        if (monthOfYear < 9) {
                            month = "0" + (monthOfYear + 1);
                        } else {
                            month = (monthOfYear + 1) + "";
                        }
                        if (dayOfMonth < 10) {
                            monthDay = "0" + dayOfMonth;
                        } else {
                            monthDay = dayOfMonth + "";
                        }
                        dateText.setText(year + "-" + month + "-" + monthDay);
                        // A new date needs the time picked again so it is checked against it.
                        timeText.setText("");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        String s = dateText.getText().toString();
                        Date yd = null;
                        try {
                            // Parsing the text back gives local midnight of the chosen day.
                            yd = format.parse(s);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        selectedDateMillis = yd.getTime();
                        long currentTimeMillis = System.currentTimeMillis();
                        // A date is rejected when its midnight plus one day has already passed.
                        // Today's midnight plus a day is still ahead, so today is allowed;
                        // yesterday's midnight plus a day is today's midnight, so yesterday is
                        // cleared.
                        if (selectedDateMillis + 86400000 < currentTimeMillis) {
                            dateText.setText("");
                            ToastUtil.showXToast("预约日期选择错误(不能为过去的时间)", Toast.LENGTH_SHORT);
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        };
        // Replacing the row's listener means the date case in onClick runs only for the first tap.
        // The new listener is called at once so that this first tap still opens the picker.
        dateLayout.setOnClickListener(listener);
        listener.onClick(dateLayout);
    }

    private void showTimePicker() {
        // A fresh wheel view and fresh adapters are built on every open; both wheels wrap around
        // and start at the last confirmed indexes.
        View view = getLayoutInflater().inflate(R.layout.server_time_layout, null);
        startWheel = (WheelView) view.findViewById(R.id.server_start_select_time);
        startWheel.setCyclic(true);
        endWheel = (WheelView) view.findViewById(R.id.server_end_select_time);
        endWheel.setCyclic(true);
        startTimeAdapter = new TimeWheelAdapter();
        endTimeAdapter = new TimeWheelAdapter();
        startWheel.setAdapter(startTimeAdapter);
        startWheel.setCurrentItem(startTimeIndex);
        endWheel.setAdapter(endTimeAdapter);
        endWheel.setCurrentItem(endTimeIndex);
        DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(view))
                .setHeader(R.layout.repair_time_head)
                .setCancelable(true)
                .setOnCancelListener(new com.orhanobut.dialogplus.OnCancelListener() {

                    @Override
                    public void onCancel(DialogPlus dialog) {
                    }
                })
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {

                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        // Only the footer's confirm button commits; any other click reaching this
                        // listener leaves the picks and the dialog as they are.
                        if (view.getId() == R.id.footer_confirm_button) {
                            startTimeIndex = startWheel.getCurrentItem();
                            // The indexes are also written to Settings.INSTANCE; this class only
                            // writes them and never reads them back.
                            Settings.INSTANCE.setStartTime(startTimeIndex);
                            endTimeIndex = endWheel.getCurrentItem();
                            Settings.INSTANCE.setEndTime(endTimeIndex);
                            // The end slot must come strictly after the start. An equal or earlier
                            // end clears the time and shows time_error.
                            if (endTimeIndex > startTimeIndex) {
                                timeText.setText(timeOptions[startTimeIndex] + " - " + timeOptions[endTimeIndex]);
                            } else {
                                timeText.setText("");
                                ToastUtil.showXToast(R.string.time_error, Toast.LENGTH_SHORT);
                            }
                            long currentTimeMillis = System.currentTimeMillis();
                            Calendar currentTimeCalendar = Calendar.getInstance();
                            currentTimeCalendar.setTimeInMillis(currentTimeMillis);
                            int currentTimeHour = currentTimeCalendar.get(Calendar.HOUR_OF_DAY);
                            // The chosen midnight lies within the last 24 hours only when the
                            // chosen date is today, so only today's slots are checked against the
                            // clock.
                            if (selectedDateMillis < currentTimeMillis && selectedDateMillis >= currentTimeMillis - 86400000) {
                                try {
                                    // The first two characters of the start label are read as an
                                    // hour. Example: at 14:30, a start hour of 14 or less is
                                    // cleared and 15 is kept. A label that does not start with two
                                    // digits lands in the catch and is not checked.
                                    String hourStr = timeOptions[startTimeIndex].substring(0, 2);
                                    int hour = Integer.parseInt(hourStr);
                                    if (hour <= currentTimeHour) {
                                        timeText.setText("");
                                        ToastUtil.showXToast("预约到店时间选择错误(不能为过去的时间)", Toast.LENGTH_SHORT);
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The dialog closes after a confirm even when the range was cleared,
                            // so the user reopens the time row to try again.
                            dialog.dismiss();
                        }
                    }
                })
                .setFooter(R.layout.choose_area_footer).create().show();
    }

    /**
     * Lists centers by name. A pick stores the code for submission, shows the name in
     * serverCenterText, makes the address row visible and puts the center's legal address in
     * repairAdd.
     */
    private void showCenterDialog(final List<ServiceNewCenter> centers) {
        View centerView = getLayoutInflater().inflate(R.layout.shop_dialog, null);
        ListView listView = (ListView) centerView.findViewById(R.id.shop_listview);
        TextView title = (TextView) centerView.findViewById(R.id.choose);
        title.setText("选择网点");
        ServiceCenterAdapter rAdapter = new ServiceCenterAdapter(centers);
        listView.setAdapter(rAdapter);
        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(centerView).create();
        // A tap outside does not close these dialogs; they close on a pick or through the back
        // key.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        if (!isFinishing()) {
            alertDialog.show();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServiceNewCenter center = centers.get(position);
                alertDialog.dismiss();
                centerCode = center.getCode();
                centerAddressLayout.setVisibility(View.VISIBLE);
                serverCenterText.setText(center.getName());
                repairAdd.setCenterAddress(center.getLegaladdress());
            }
        });
    }

    /**
     * Shows one level of the region chain. A pick either loads the next level or, at level 3,
     * writes the combined label. A null or empty list ends the walk early with only the province
     * and city names, so a region without lower levels still gets a label. The level of the first
     * entry sets the title and the branch for the whole list.
     */
    private void showRegionDialog(final List<ServerRegionInfo> regions) {
        if (regions == null || regions.isEmpty()) {
            centerText.setText(provinceName + cityName);
            return;
        }
        View proView = getLayoutInflater().inflate(R.layout.shop_dialog, null);
        ListView proListView = (ListView) proView.findViewById(R.id.shop_listview);
        final TextView title = (TextView) proView.findViewById(R.id.choose);
        if (regions.get(0).getLevel().equals("1")) {
            title.setText("选择省");
        }
        if (regions.get(0).getLevel().equals("2")) {
            title.setText("选择市");
        }
        if (regions.get(0).getLevel().equals("3")) {
            title.setText("选择区");
        }

        RegionAdapter rAdapter = new RegionAdapter(regions);
        proListView.setAdapter(rAdapter);
        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(proView).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        if (!isFinishing()) {
            alertDialog.show();
        }
        proListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServerRegionInfo info = regions.get(position);
                alertDialog.dismiss();
                // regionId follows each pick, so it ends as the deepest region chosen.
                regionId = regions.get(position).getId();

                if (regions.get(0).getLevel().equals("1")) {
                    provinceName = regions.get(position).getName();
                }
                if (regions.get(0).getLevel().equals("2")) {
                    // A city with the same name as the chosen province is left out of the label so
                    // that the name is not shown twice.
                    if (!provinceName.equals(regions.get(position).getName())) {
                        cityName = regions.get(position).getName();
                    } else {
                        cityName = "";
                    }
                }
                if (regions.get(0).getLevel().equals("3")) {
                    districtName = regions.get(position).getName();
                    centerText.setText(provinceName + cityName + districtName);
                } else {
                    // At levels 1 and 2 the pick's children are loaded; they come back as message
                    // 3 and reopen this dialog one level down.
                    loadRegions(info.getId());
                }
            }
        });
    }

    /**
     * A pick shows the series name in typeText and keeps its id in modelId, which
     * submitAppointment sends as the type id.
     */
    private void showPhoneModelDialog(final List<PhoneNewModel> models) {
        View modelView = getLayoutInflater().inflate(R.layout.shop_dialog, null);
        ListView listView = (ListView) modelView.findViewById(R.id.shop_listview);
        TextView title = (TextView) modelView.findViewById(R.id.choose);
        title.setText("选择系列");
        PhoneModelAdapter mAdapter = new PhoneModelAdapter(models);
        listView.setAdapter(mAdapter);
        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(modelView).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        if (!isFinishing()) {
            alertDialog.show();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhoneNewModel model = models.get(position);
                alertDialog.dismiss();
                typeText.setText(model.getModel());
                modelId = model.getId();
            }
        });
    }

    /**
     * Feeds both wheels from the shared timeOptions array and reports zero items while the array
     * is null.
     */
    private class TimeWheelAdapter implements WheelAdapter {

        @Override
        public int getItemsCount() {
            if (timeOptions == null) {
                return 0;
            }
            return timeOptions.length;
        }

        @Override
        public String getItem(int index) {
            if (timeOptions == null) {
                return null;
            }
            return timeOptions[index];
        }

        @Override
        public int getMaximumLength() {
            return -1;
        }
    }

    private class PhoneModelHolder {
        TextView nameText;
    }

    /**
     * The three list adapters follow one holder pattern. A row view is inflated once, its text
     * view is kept in a holder stored as the view's tag, and recycled rows reuse that holder. Item
     * ids are simply positions.
     */
    private class PhoneModelAdapter extends BaseAdapter {
        private List<PhoneNewModel> models;

        public PhoneModelAdapter(List<PhoneNewModel> models) {
            this.models = models;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhoneModelHolder holder;
            // A null convertView means there is no row to recycle, so a new one is inflated and
            // its holder attached.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.province_list_item, null);
                holder = new PhoneModelHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.provice_id);
                convertView.setTag(holder);
            } else {
                holder = (PhoneModelHolder) convertView.getTag();
            }
            PhoneNewModel model = models.get(position);
            holder.nameText.setText(model.getModel());
            return convertView;
        }
    }

    private class RegionHolder {
        TextView nameText;
    }

    /**
     * Region rows show each entry's name, using the same row layout as the series list.
     */
    private class RegionAdapter extends BaseAdapter {
        private List<ServerRegionInfo> regions;

        public RegionAdapter(List<ServerRegionInfo> infos) {
            regions = infos;
        }

        @Override
        public int getCount() {
            return regions.size();
        }

        @Override
        public Object getItem(int position) {
            return regions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RegionHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.province_list_item, null);
                holder = new RegionHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.provice_id);
                convertView.setTag(holder);
            } else {
                holder = (RegionHolder) convertView.getTag();
            }
            ServerRegionInfo info = regions.get(position);
            holder.nameText.setText(info.getName());
            return convertView;
        }
    }

    private class ServiceCenterHolder {
        TextView nameText;
    }

    /**
     * Center rows use their own row layout, province_list_item2, and show each center's name.
     */
    private class ServiceCenterAdapter extends BaseAdapter {
        private List<ServiceNewCenter> centers;

        public ServiceCenterAdapter(List<ServiceNewCenter> infos) {
            centers = infos;
        }

        @Override
        public int getCount() {
            return centers.size();
        }

        @Override
        public Object getItem(int position) {
            return centers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ServiceCenterHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.province_list_item2, null);
                holder = new ServiceCenterHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.provice_id2);
                convertView.setTag(holder);
            } else {
                holder = (ServiceCenterHolder) convertView.getTag();
            }
            ServiceNewCenter center = centers.get(position);
            holder.nameText.setText(center.getName());
            return convertView;
        }
    }

}
