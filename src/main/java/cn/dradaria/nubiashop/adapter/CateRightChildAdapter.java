/*
 * Binds each exhibit to one row of the right-hand category list, showing its title and its image
 * loaded with Glide, and gives the row a click handler that routes by link. A link containing
 * "http" is opened through AppUtils.openWebPage, and any other non-empty link is posted on the
 * event bus. setExhibits swaps in a new list and asks the RecyclerView to rebind every row.
 */
package cn.dradaria.nubiashop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.utils.AppUtils;
import cn.dradaria.nubiashop.utils.EventBusUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CateRightChildAdapter extends RecyclerView.Adapter<CateRightChildAdapter.RightChildViewHolder> {
    /**
     * Starts empty so getItemCount returns 0 before setExhibits is called; setExhibits replaces
     * this reference and never copies into it.
     */
    List<PhonePage.Exhibit> exhibits = new ArrayList<>();

    /**
     * Context given at construction; rows are not bound when it is null, and it is the context
     * handed to openWebPage on click.
     */
    public Context context;


    /**
     * Reset from the parent on every onCreateViewHolder call and used only to inflate the row
     * layout.
     */
    Context inflateContext;

    public CateRightChildAdapter(Context context){
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RightChildViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        final PhonePage.Exhibit exhibit = exhibits.get(position);

        // When the exhibit or the context is null, a recycled row keeps whatever title, image and
        // click listener it was last bound with.
        if(exhibit != null && context != null){

            holder.title.setText(exhibit.getTitle());
            // Glide is bound to the application context, so the load follows the application's
            // lifecycle rather than that of the screen showing the row.
            Glide.with(AppContext.getContext()).load(exhibit.getImage()).into(holder.image);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(exhibit !=null){
                        StringBuilder sb = new StringBuilder();
                        sb.append("exhibit is:").append(exhibit.toString());

                    }

                    // A null or empty link makes the click do nothing.
                    if(!TextUtils.isEmpty(exhibit.getLink())) {

                        // web links open in a page, other links go through the event bus
                        if(exhibit.getLink().contains("http") || exhibit.getLink().contains("https")){
                            AppUtils.openWebPage(context,exhibit.getLink());
                        }else {
                            // Every other non-empty link goes out as event 9 with the raw link
                            // string as payload.
                            EventBusUtils.post(9,exhibit.getLink());
                        }
                    }
                }
            });
        }


    }

    @Override
    public RightChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflateContext = parent.getContext();
        View convertView = LayoutInflater.from(inflateContext).inflate(R.layout.item_right_cate, parent, false);
        RightChildViewHolder holder = new RightChildViewHolder(convertView);
        return holder;
    }


    /**
     * A null argument becomes a fresh empty list; otherwise the caller's list is kept by
     * reference, so changes made to it later appear only after another notify.
     */
    public void setExhibits(List<PhonePage.Exhibit> exhibits) {
        if(exhibits == null){
            this.exhibits = new ArrayList<>();
        }else {
            this.exhibits = exhibits;
        }

        notifyDataSetChanged();

    }


    @Override
    public int getItemCount() {
        return exhibits.size();
    }


    /**
     * Looks up the container, title and image views once per inflated row, so binding does no view
     * searches.
     */
    class RightChildViewHolder extends RecyclerView.ViewHolder  {

        TextView title;
        ImageView image;
        LinearLayout container;

        public RightChildViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.ll_item_cate);
            title = itemView.findViewById(R.id.tv);
            image = itemView.findViewById(R.id.iv);
        }
    }


}
