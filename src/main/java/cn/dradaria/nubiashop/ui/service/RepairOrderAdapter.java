/*
 * Shows repair orders as list rows, putting each order's appointment status, phone model and
 * appointment date string into three text views. Rows are recycled: a holder with the three views
 * is made when a row is first inflated, kept as the row's tag, and fetched back when the list
 * hands that row in again.
 */
package cn.dradaria.nubiashop.ui.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.RepairNewOrder;

import java.util.List;

public class RepairOrderAdapter extends BaseAdapter {
    private Context context;
    private List<RepairNewOrder> orders;
    public RepairOrderAdapter(Context context, List<RepairNewOrder> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list has no position to ask getView for.
        return orders == null?0:orders.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflating and the three findViewById lookups happen only for a fresh row; a recycled row
        // reuses the holder saved in its tag, which relies on every row coming from this same
        // layout.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.repair_order_list_item, null);
            holder = new ViewHolder();
            holder.conditionView = (TextView) convertView.findViewById(R.id.condition);
            holder.typeView = (TextView) convertView.findViewById(R.id.type);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Text is read from orders by position, so the row shows whatever order sits at that index
        // in the list given to the constructor.
        if(orders.size() > 0) {
            holder.conditionView.setText(orders.get(position).getAppointmentstatus());
            holder.typeView.setText(orders.get(position).getPhoneModel());
            holder.timeView.setText(orders.get(position).getAppointmentdatestr());
        }
        return convertView;
    }
    
    private class ViewHolder {
        TextView conditionView;
        TextView typeView;
        TextView timeView;
    }
}
