/*
 * Shows the signed-in account's shipping addresses in a list with edit, delete and set-default
 * actions on each row; in choose mode, tapping a row copies that address into the order parameters
 * and closes the screen. Requests go to BrowseService or to the Address object, always with the
 * account token and addressCallback. The callback turns each result into a numbered message for
 * mHandler, which updates mAddresses, redraws through AddressAdapter and shows a toast. mAddresses
 * is the one list shared by the adapter, the listeners and the handler, and the row positions
 * stored in view tags index into it.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.SaleService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Address;
import cn.dradaria.nubiashop.model.IAddressCallback;
import cn.dradaria.nubiashop.model.OrderDataManager;
import cn.dradaria.nubiashop.utils.RegionUtils;
import cn.dradaria.nubiashop.utils.ResourceUtil;
import cn.dradaria.nubiashop.view.LoadingView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.ui2.ToastUtil;

/**
 * function  : 我的地址列表界面
 */
public class AddressListActivity extends BaseFragmentActivity {
    private Context mContext;
    private OrderDataManager mDataManager;
    private AddressAdapter mAdapter;
    private List<Address> mAddresses = new ArrayList<>();
    private LoadingView mLoadingView;
    /**
     * Index of the row whose delete request is in flight, or -1 when none is. Handler case 1
     * removes that entry, and case 4 resets it.
     */
    private int mPendingDeletePosition = -1;
    /**
     * Read once from the "choose_address" extra in onCreate. When true, row taps are enabled and
     * the default radio is hidden.
     */
    private boolean mChooseMode = false;

    /**
     * Caches a row's child views and is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    private class AddressViewHolder {
        TextView mEdit;
        TextView mDelete;
        TextView mName;
        TextView mPhone;
        TextView mAddress;
        ImageView mImageView;
        RadioButton mDefault;
    }

    /**
     * Message codes: 0 list loaded, 1 delete succeeded, 2 set-default succeeded, 3 list failed, 4
     * delete failed, 5 set-default failed. Every code first hides the loading view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            switch (msg.what) {
                case 0:
                    List<Address> addresses = (List<Address>) msg.obj;

                    // A null or empty list only shows the no-address message and image, and
                    // mAddresses is left as it was.
                    if (addresses == null || addresses.size() < 1) {
                        mLoadingView.showFailedMessageRes(R.string.no_address);

                        // 暂无地址展示图片
                        mLoadingView.setFailedImage(R.drawable.ns_no_coupon);

                    } else {
                        mAddresses.clear();
                        mAddresses.addAll(addresses);
                        // AddressComparator moves the default address to the top before the
                        // adapter redraws.
                        Collections.sort(mAddresses, new AddressComparator());
                        mAdapter.notifyDataSetChanged();
                    }

                    break;
                case 1:
                    // Removes the deleted entry at once, so the row disappears before the reload
                    // started below answers.
                    if (mPendingDeletePosition >= 0) {
                        mAddresses.remove(mPendingDeletePosition);
                        mPendingDeletePosition = -1;
                    }
                    mAdapter.notifyDataSetChanged();
                    requestAddressList();
                    ToastUtil.showXToast(R.string.del_address_suc, Toast.LENGTH_SHORT);
                    break;
                case 2:
                    // Reloads rather than editing flags locally, so the new default and the order
                    // come from the returned list.
                    requestAddressList();
                    ToastUtil.showXToast(R.string.set_default_address_suc, Toast.LENGTH_SHORT);
                    break;
                case 3:
                    // Invalidating makes every row rebind, and bindItemView sets each radio from
                    // the stored isDefault flag.
                    mAdapter.notifyDataSetInvalidated();
                    ToastUtil.showXToast(R.string.get_address_fail, Toast.LENGTH_SHORT);
                    break;
                case 4:
                    ToastUtil.showXToast(R.string.get_address_fail, Toast.LENGTH_SHORT);
                    // Clearing the index keeps a later delete success from removing a row that was
                    // never deleted.
                    mPendingDeletePosition = -1;
                    break;
                case 5:
                    mAdapter.notifyDataSetInvalidated();
                    ToastUtil.showXToast(R.string.set_default_address_fail, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Attached only in choose mode. The detail text joins region name and address, the same text
     * the row shows. Result code 1 is returned even when there is no data manager or parameter
     * object.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mDataManager != null && mDataManager.getParam() != null) {
                mDataManager.getParam().setAddressPhone(mAddresses.get(position).getMobile());
                mDataManager.getParam().setAddressName(mAddresses.get(position).getConsignee());
                mDataManager.getParam().setAddressDetail(mAddresses.get(position).getRegionName() + mAddresses.get(position).getAddress());
                mDataManager.getParam().setShippingAddress(mAddresses.get(position).getID());
                mDataManager.getParam().setRegionId(mAddresses.get(position).getRegionId());
            }
            AddressListActivity.this.setResult(1);
            finish();
        }
    };

    /**
     * New addresses use request code 1 and edits use request code 0. onActivityResult ignores both
     * and looks only at the result code.
     */
    private final View.OnClickListener mNewAddressListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(AddressListActivity.this, EditAddressActivity.class);
            startActivityForResult(intent, 1);
        }
    };

    /**
     * Each callback becomes a handler message, so list and view changes run on the handler's
     * thread. Single-address callbacks are ignored.
     */
    private final IAddressCallback addressCallback = new IAddressCallback() {
        @Override
        public void onAddressInfoCallback(Address address) {

        }

        @Override
        public void onAddressListCallback(List<Address> addresses) {
            Message msg = mHandler.obtainMessage();
            msg.what = 0;
            msg.obj = addresses;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onSuccess(AddressOperationType type) {
            if (type == AddressOperationType.DELETE_ADDRESS) {
                mHandler.sendEmptyMessage(1);
            } else if (type == AddressOperationType.SET_DEFAULT) {
                mHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onError(AddressOperationType type, String errorMsg) {
            // Maps the failed operation to handler codes 3, 4 or 5. The error text is attached as
            // obj, but the handler does not read it.
            Message msg = mHandler.obtainMessage();
            if (type == AddressOperationType.GET_ADDRESS_LIST) {
                msg.what = 3;
            } else if (type == AddressOperationType.DELETE_ADDRESS) {
                msg.what = 4;
            } else if (type == AddressOperationType.SET_DEFAULT) {
                msg.what = 5;
            }
            msg.obj = errorMsg;
            mHandler.sendMessage(msg);
        }
    };

    private final View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit:
                    // bindItemView stores the row position in the tag, and that position indexes
                    // mAddresses.
                    int position = (Integer) v.getTag();
                    Intent intent = new Intent();
                    intent.setClass(AddressListActivity.this, EditAddressActivity.class);
                    // The address is passed as a Parcelable extra under "address", with request
                    // code 0.
                    intent.putExtra("address", (Parcelable) mAddresses.get(position));
                    startActivityForResult(intent, 0);
                    break;
                case R.id.delete:
                    int posToDelete = (Integer) v.getTag();
                    showDeleteConfirm(posToDelete);
                    break;
            }
        }
    };

    /**
     * 显示确认删除的dialog
     */
    private void showDeleteConfirm(final int posToDelete) {
        // Confirmation dialog with an empty TextView as content and header and footer layouts.
        // Only the footer's close and confirm buttons are handled.
        DialogPlus.newDialog(this).setContentHolder(new ViewHolder(new TextView(this))).setHeader(R.layout.header).setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                switch (view.getId()) {
                    case R.id.footer_close_button:
                        dialog.dismiss();
                        break;
                    case R.id.footer_confirm_button:
                        dialog.dismiss();
                        showLoading();
                        mAddresses.get(posToDelete).deleteAddress(addressCallback, Account.INSTANCE.getTokenId());
                        // The position is recorded so that handler case 1 knows which entry to
                        // remove on success.
                        mPendingDeletePosition = posToDelete;
                        break;
                    default:
                        break;
                }

            }
        }).setFooter(R.layout.footer).create().show();
    }

    /**
     * Acts only when a radio becomes checked, that is, the user picks a new default.
     */
    private final CompoundButton.OnCheckedChangeListener mDefaultCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked == true) {
                int position = (Integer) buttonView.getTag();
                Address address = mAddresses.get(position);
                // The isDefault check matters because bindItemView calls setChecked(true) on
                // recycled rows that still carry this listener. For a row that is already default,
                // this check stops a redundant request.
                if (null != address && address.getIsDefault() != 1) {
                    showLoading();
                    address.setMyDefaultAddress(addressCallback, Account.INSTANCE.getTokenId());
                }
            }
        }
    };

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        return super.getLastCustomNonConfigurationInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 16 triggers a reload. The request code and the returned data are not
        // examined.
        if (resultCode == 16) {
            requestAddressList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mChooseMode = intent.getBooleanExtra("choose_address", false);

        setContentView(R.layout.address_list_layout);
        initViews();
        setTitle(getText(R.string.accept_address));
        // Must follow initViews, because requestAddressList shows mLoadingView.
        requestAddressList();

        RegionUtils.ensureRegionsLoaded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops queued messages so that no callback result touches views after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        hideLoading();
    }

    private synchronized void hideLoading() {
        mLoadingView.hide();
    }

    private void initViews() {
        mContext = this;
        ListView listView = (ListView) findViewById(R.id.address_list);
        Button button = (Button) findViewById(R.id.new_address);
        button.setOnClickListener(mNewAddressListener);
        mAdapter = new AddressAdapter(mContext);
        listView.setAdapter(mAdapter);
        mLoadingView = (LoadingView) findViewById(R.id.loading);

        // mDataManager stays null outside choose mode. getView and the item listener both test it.
        if (mChooseMode) {
            listView.setOnItemClickListener(mItemClickListener);
            mDataManager = SaleService.INSTANCE.getDataManager();
        }
    }

    /**
     * 获取地址列表
     */
    private void requestAddressList() {
        // Loading is shown after the call is issued, and the next handler message hides it.
        BrowseService.INSTANCE.getAddressList(addressCallback, Account.INSTANCE.getTokenId());
        showLoading();
    }

    private class AddressAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public AddressAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (null == mAddresses) {
                return 0;
            }
            return mAddresses.size();
        }

        @Override
        public Object getItem(int position) {
            return mAddresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions and carry no address identity.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AddressViewHolder holder;
            View view = convertView;
            if (null == convertView) {
                holder = new AddressViewHolder();
                view = mInflater.inflate(R.layout.address_list_item, null);

                holder.mEdit = (TextView) view.findViewById(R.id.edit);
                holder.mDelete = (TextView) view.findViewById(R.id.delete);
                holder.mName = (TextView) view.findViewById(R.id.name);
                holder.mPhone = (TextView) view.findViewById(R.id.phone);
                holder.mAddress = (TextView) view.findViewById(R.id.address);
                holder.mDefault = (RadioButton) view.findViewById(R.id.select);
                holder.mImageView = (ImageView) view.findViewById(R.id.address_img);
                view.setTag(holder);
            } else {
                holder = (AddressViewHolder) convertView.getTag();
            }

            // In choose mode the set-default radio is hidden, so a tap on the row only selects the
            // address.
            if (mChooseMode && mDataManager != null) {
                holder.mDefault.setVisibility(View.GONE);
            } else {
                holder.mDefault.setVisibility(View.VISIBLE);
            }

            bindItemView(position, mAddresses.get(position), holder);
            return view;
        }
    }

    public class AddressComparator implements Comparator<Address> {

        @Override
        public int compare(Address addr1, Address addr2) {
            // Sorts by isDefault in descending order. For example, with addr1 at 1 and addr2 at 0
            // the result is 0-1 = -1, so addr1 comes first. Collections.sort is stable, so the
            // other addresses keep their received order.
            return addr2.getIsDefault() - addr1.getIsDefault();
        }
    }

    /**
     * 更新列表项的选中状态
     */
    private void updateSelectStyle(AddressViewHolder viewHolder, boolean selected) {
        // Both branches set the same text colours and differ only in the radio drawable and the
        // image. The image is hidden at the end in either case.
        if (selected) {
            viewHolder.mDefault.setButtonDrawable(getResources().getDrawable(R.drawable.ns_address_select));
            viewHolder.mDefault.setTextColor(ResourceUtil.getColor(mContext, R.color.default_text_color));
            viewHolder.mName.setTextColor(ResourceUtil.getColor(mContext, R.color.default_text_color));
            viewHolder.mPhone.setTextColor(ResourceUtil.getColor(mContext, R.color.default_text_color));
            viewHolder.mAddress.setTextColor(ResourceUtil.getColor(mContext, R.color.precent_54_black));
            viewHolder.mImageView.setImageResource(R.drawable.icon_address_on);
        } else {
            viewHolder.mDefault.setButtonDrawable(getResources().getDrawable(R.drawable.ns_address_normal));
            viewHolder.mDefault.setTextColor(ResourceUtil.getColor(mContext, R.color.default_text_color));
            viewHolder.mName.setTextColor(ResourceUtil.getColor(mContext, R.color.default_text_color));
            viewHolder.mPhone.setTextColor(ResourceUtil.getColor(mContext, R.color.default_text_color));
            viewHolder.mAddress.setTextColor(ResourceUtil.getColor(mContext, R.color.precent_54_black));
            viewHolder.mImageView.setImageResource(R.drawable.icon_address_off);
        }

        viewHolder.mImageView.setVisibility(View.GONE);
    }

    private void bindItemView(int position, Address address, AddressViewHolder viewHolder) {
        if (address == null) {
            return;
        }
        // An address counts as default only when its flag equals exactly 1.
        boolean isDefault = address.getIsDefault() == 1;
        viewHolder.mDefault.setText("   " + (isDefault ?
                mContext.getText(R.string.string_default) : mContext.getText(R.string.set_default)));
        // The tag is set before setChecked, so a listener fired during binding reads this row's
        // position.
        viewHolder.mDefault.setTag(position);
        RadioButton radio = viewHolder.mDefault;
        // The default row stays checked and disabled so it cannot be toggled off. All other rows
        // stay clickable to become the default.
        if (isDefault) {
            radio.setChecked(true);
            viewHolder.mDefault.setClickable(false);
            viewHolder.mDefault.setEnabled(false);
        } else {
            radio.setChecked(false);
            viewHolder.mDefault.setClickable(true);
            viewHolder.mDefault.setEnabled(true);
        }

        // On a fresh row, setChecked above runs before a listener exists. A recycled row already
        // has one, which is why mDefaultCheckListener checks the flag.
        viewHolder.mDefault.setOnCheckedChangeListener(mDefaultCheckListener);

        viewHolder.mName.setText(address.getConsignee());
        viewHolder.mPhone.setText(address.getMobile());
        viewHolder.mAddress.setText(address.getRegionName() + address.getAddress());

        // Edit and delete buttons share one listener and find their address through these position
        // tags.
        viewHolder.mEdit.setTag(position);
        viewHolder.mDelete.setTag(position);

        viewHolder.mEdit.setOnClickListener(mButtonListener);
        viewHolder.mDelete.setOnClickListener(mButtonListener);

        updateSelectStyle(viewHolder, isDefault);
    }

    private void showLoading() {
        mLoadingView.showLoading();
    }
}
