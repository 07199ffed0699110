/*
 * Collects the consignee, mobile number, detail address and region for one Address, then saves it
 * through that Address's own add or submit call. onCreate chooses add or edit mode from the
 * "address" extra and fills the form. Tapping the region opens LocateAddressActivity, and its JSON
 * reply sets the region name and id on the held Address. save validates the input, copies the
 * fields in and shows the loading view; addressCallback forwards the outcome to handler, which
 * either closes the screen with result 16 or shows the error.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Address;
import cn.dradaria.nubiashop.model.IAddressCallback;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.view.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Address editor. With the "address" extra it edits that address, otherwise it adds a new one.
 * The region comes from LocateAddressActivity (result 8). A saved address closes the screen with
 * result 16, on which AddressListActivity reloads its list.
 */
public class EditAddressActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Request code for the region picker; onActivityResult ignores replies that carry any other
     * code.
     */
    private static final int REQUEST_REGION = 1;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText detailEdit;
    private TextView regionText;
    private CheckBox defaultCheck;
    private LoadingView loadingView;
    /**
     * Never null after onCreate: either the address being edited or a new empty one. save and
     * onActivityResult change it in place.
     */
    private Address address;
    /**
     * Set once in onCreate; it picks the title and whether save adds or submits.
     */
    private boolean isNew;

    /**
     * Codes: 0 saved, 1 failed with the error text in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both outcomes clear the spinner; on failure the form stays filled for another try.
            loadingView.hide();
            switch (msg.what) {
                case 0:
                    // setResult has to come before finish for the caller to receive 16.
                    setResult(16);
                    finish();
                    break;
                case 1:
                    ToastUtil.showXToast((String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only success and error are used; the info and list callbacks are empty. Posting to handler
     * moves the UI work onto the thread that created the activity.
     */
    private final IAddressCallback addressCallback = new IAddressCallback() {
        @Override
        public void onAddressInfoCallback(Address address) {
        }

        @Override
        public void onAddressListCallback(List<Address> addressList) {
        }

        @Override
        public void onSuccess(AddressOperationType type) {
            // The operation type is not checked, so add and submit end the same way on success.
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onError(AddressOperationType type, String msg) {
            handler.obtainMessage(1, msg).sendToTarget();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_address_layout);
        // getParcelableExtra returns null when the extra is missing, and that selects add mode.
        address = getIntent().getParcelableExtra("address");
        isNew = address == null;
        if (isNew) {
            address = new Address();
        }
        setTitle(isNew ? R.string.add_address : R.string.accept_address);
        nameEdit = (EditText) findViewById(R.id.consignee);
        phoneEdit = (EditText) findViewById(R.id.phone);
        detailEdit = (EditText) findViewById(R.id.address);
        regionText = (TextView) findViewById(R.id.region);
        defaultCheck = (CheckBox) findViewById(R.id.default_address);
        loadingView = (LoadingView) findViewById(R.id.loading);
        regionText.setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        // Only edit mode pre-fills the form; in add mode the fields and the default box keep their
        // layout state.
        if (!isNew) {
            nameEdit.setText(address.getConsignee());
            phoneEdit.setText(address.getMobile());
            detailEdit.setText(address.getAddress());
            regionText.setText(address.getRegionName());
            // isDefault is stored as an int, and only 1 counts as checked.
            defaultCheck.setChecked(address.getIsDefault() == 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops replies that are still queued when the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.region:
                startActivityForResult(new Intent(this, LocateAddressActivity.class), REQUEST_REGION);
                break;
            case R.id.save:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * LocateAddressActivity answers {"data":[{"address":"P C A S","region_id":42}]} under
     * "auto_locate_result_date"; an empty answer leaves the region as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, any other result code or a missing intent leaves the region unchanged.
        if (requestCode != REQUEST_REGION || resultCode != 8 || data == null) {
            return;
        }
        String result = data.getStringExtra("auto_locate_result_date");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            // Only the first element of "data" is read; a missing key or an empty array throws
            // JSONException, which is caught below.
            JSONObject region = new JSONObject(result).getJSONArray("data").getJSONObject(0);
            address.setRegionName(region.getString("address"));
            address.setRegionId(region.getInt("region_id"));
            // The label is updated only after both the name and the id have parsed.
            regionText.setText(address.getRegionName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void save() {
        // Values are trimmed, so input made only of spaces counts as empty.
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String detail = detailEdit.getText().toString().trim();
        // 0 means no error. The checks run in order and the first failing one picks the message;
        // for example, an empty name is reported even when the phone number is also wrong.
        int errorId = 0;
        if (TextUtils.isEmpty(name)) {
            errorId = R.string.name_error;
        } else if (!CommonUtils.isMobileNumber(phone)) {
            errorId = R.string.phone_number_error;
        } else if (address.getRegionId() <= 0 || TextUtils.isEmpty(detail)) {
            errorId = R.string.address_error;
        }
        if (errorId != 0) {
            ToastUtil.showXToast(errorId, Toast.LENGTH_SHORT);
            return;
        }
        // The form values are written into address only after every check passes, so a rejected
        // save leaves these fields of the held Address unchanged.
        address.setConsignee(name);
        address.setMobile(phone);
        address.setAddress(detail);
        // The flag is both stored on the address and passed to the add or submit call.
        int isDefault = defaultCheck.isChecked() ? 1 : 0;
        address.setIsDefault(isDefault);
        // The loading view covers the form until handler hides it on either reply.
        loadingView.showLoading();
        if (isNew) {
            // A new address is sent with add and an existing one with submit; both report to
            // addressCallback.
            address.addAddress(addressCallback, Account.INSTANCE.getTokenId(), isDefault);
        } else {
            address.submitAddress(addressCallback, Account.INSTANCE.getTokenId(), isDefault);
        }
    }
}
