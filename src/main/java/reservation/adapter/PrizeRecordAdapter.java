/*
 * Lists prize records, one row per item with its name and time, reusing rows through a holder
 * stored in the view tag. It takes only the item list, inflater and counts from BaseShareAdapter
 * and keeps its empty release.
 */
package reservation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.nubiashop.gson.PrizeShareItem;

import com.redmagic.shop.R;

import java.util.List;

public class PrizeRecordAdapter extends BaseShareAdapter<PrizeShareItem>{

	static class PrizeRecordHolder {
		TextView prizeName;
		TextView prizeTime;
	}
	
	public PrizeRecordAdapter(Context context, List<PrizeShareItem> items) {
        super(context, items);
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PrizeShareItem receiveGift = getItem(position);
		PrizeRecordHolder holder = null;
		// A new row is inflated and tagged only when none is recycled; otherwise the tagged holder
		// is reused and only the two texts change.
		if (convertView == null) {
			holder = new PrizeRecordHolder();
			convertView = getInflater().inflate(R.layout.prize_record_adapter,
					null);
			holder.prizeName = (TextView) convertView
					.findViewById(R.id.prize_name);
			holder.prizeTime = (TextView) convertView
					.findViewById(R.id.prize_time);
			convertView.setTag(holder);
			
		}else {
            holder = (PrizeRecordHolder) convertView.getTag();
        }
		holder.prizeName.setText(receiveGift.getName());
		holder.prizeTime.setText(receiveGift.getTime());
		return convertView;
	}
	
}
