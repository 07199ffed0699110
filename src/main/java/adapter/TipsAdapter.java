/*
 * Shows a list of strings one per row, hiding the text view for empty or null entries. setTips
 * stores the caller's list reference, or a fresh empty list for null, so getCount never sees null.
 */
package adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.redmagic.shop.R;

import java.util.ArrayList;
import java.util.List;

public class TipsAdapter extends BaseAdapter {
    List<String> tips = new ArrayList<>();

    /**
     * Goes through setTips so that the null rule applies from the start.
     */
    public TipsAdapter(List<String> tips) {
        setTips(tips);
    }

    public void setTips(List<String> tips) {
        // A null argument gives an empty list rather than a null field.
        if (tips == null) {
            this.tips = new ArrayList<>();
            return;
        }
        this.tips = tips;
    }

    @Override
    public int getCount() {
        return tips.size();
    }

    @Override
    public Object getItem(int position) {
        return tips.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new view on every call and ignores convertView, so no state carries over from
        // earlier rows.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_tips, null);
        String tip = tips.get(position);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        // Empty and null tips both hide the text view instead of showing a blank line.
        if (!TextUtils.isEmpty(tip)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(tip);
        } else {
            tv.setVisibility(View.GONE);
        }
        return view;
    }
}
