/*
 * Supplies shared list-adapter plumbing for reservation lists. It wraps a list of items, answers
 * count and item lookups, uses each position as its id, and keeps a layout inflater plus, when the
 * context is a MyReservationActivity, that activity for subclasses. Subclasses inflate and tag
 * each row themselves, then may delegate to getView here, which reads the ReservationHolder from
 * the row's tag and fills the product name and add time from the item viewed as a
 * BaseReservationInfo.
 */
package reservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.model.BaseReservationInfo;
import cn.dradaria.nubiashop.ui.account.reservation.MyReservationActivity;

import java.util.List;

public abstract class BaseReservationAdapter<T> extends BaseAdapter {

    /**
     * Stays null unless the constructor received a MyReservationActivity, so subclasses that call
     * into it need that context.
     */
    protected MyReservationActivity activity;

    protected List<T> items;

    private LayoutInflater inflater;

    protected LayoutInflater getInflater() {
        return inflater;
    }

    public BaseReservationAdapter(Context context, List<T> items) {
        if (context instanceof MyReservationActivity) {
            activity = (MyReservationActivity) context;
        }
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T reservationItem = getItem(position);
        // Expects convertView to already carry a ReservationHolder tag and the item to be a
        // BaseReservationInfo, so this can only run after a subclass has inflated and tagged the
        // row.
        ReservationHolder holder = (ReservationHolder) convertView.getTag();
        holder.goodsName.setText(((BaseReservationInfo) reservationItem).getProductName());
        holder.reservationTime.setText(((BaseReservationInfo) reservationItem).getAddTime());
        return convertView;
    }

    protected class ReservationHolder {
        public TextView goodsName;

        public TextView goodsStatus;

        public TextView reservationTime;

        public TextView reservationDeposit;

        public TextView expandMoney;

        public TextView separatorLine;

        public LinearLayout payLayout;

        public Button payButton;

        public Button refundButton;
    }
}
