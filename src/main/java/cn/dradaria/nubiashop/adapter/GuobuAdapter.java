/*
 * Lists subsidy entries, each shown as an optional plain text line and an optional underlined blue
 * link label. Tapping the label starts WebActivity with the entry's URL in the "load_url" extra
 * and then calls the OnLinkClickListener, if one is set. A view whose data is empty is hidden
 * rather than left blank.
 */
package cn.dradaria.nubiashop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.model.SubsidyModel;

import java.util.List;

public class GuobuAdapter extends RecyclerView.Adapter<GuobuAdapter.GuobuViewHolder> {

    /**
     * Reset from the parent in onCreateViewHolder and used only to inflate rows.
     */
    Context viewContext;

    /**
     * Constructor context, used to start WebActivity and to read the link colour.
     */
    private Context context;

    /**
     * Kept by reference; getItemCount reads its size directly, so it has to be non-null.
     */
    private List<SubsidyModel> subsidies;

    /**
     * Optional callback run after the web page has been started; when null the click only opens
     * the page.
     */
    public OnLinkClickListener listener;

    public GuobuAdapter(Context context, List<SubsidyModel> subsidies) {
        this.context = context;
        this.subsidies = subsidies;
    }


    @Override
    public GuobuAdapter.GuobuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        viewContext = parent.getContext();
        View convertView = LayoutInflater.from(viewContext).inflate(R.layout.guobu_item, parent, false);
        return new GuobuAdapter.GuobuViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(GuobuAdapter.GuobuViewHolder holder, int position) {
        final SubsidyModel subsidy = subsidies.get(position);
        if (subsidy != null) {
            // The text view is hidden when the text is empty, so no blank line is left.
            if (!TextUtils.isEmpty(subsidy.text)) {
                holder.text.setText(subsidy.text);
                holder.text.setVisibility(View.VISIBLE);
            } else {
                holder.text.setVisibility(View.GONE);
            }

            // The link shows only when both the label and the URL are non-empty; if either is
            // missing the view is hidden.
            if (!TextUtils.isEmpty(subsidy.link_text) && !TextUtils.isEmpty(subsidy.link)) {
                // LinkMovementMethod is what lets the ClickableSpan receive taps in a plain
                // TextView.
                holder.linkText.setMovementMethod(LinkMovementMethod.getInstance());
                SpannableString sp = new SpannableString(subsidy.link_text);
                sp.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent ii = new Intent(context, WebActivity.class);
                        ii.putExtra("load_url", subsidy.link);
                        context.startActivity(ii);
                        if(listener != null){
                            listener.onLinkClick();
                        }

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Colour and underline are applied each time the span is drawn, and the
                        // span covers the whole label, from 0 to its length.
                        ds.setColor(context.getResources().getColor(R.color.nubia_blue1));
                        ds.setUnderlineText(true);
                    }
                }, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The span replaces whatever text the view already holds.
                holder.linkText.setText(sp);
                holder.linkText.setVisibility(View.VISIBLE);
            } else {
                holder.linkText.setVisibility(View.GONE);
            }
        }
    }

    public void setListener(OnLinkClickListener listener) {
        this.listener = listener;
    }

    class GuobuViewHolder extends RecyclerView.ViewHolder {

        private TextView text;
        private TextView linkText;

        public GuobuViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv1);
            linkText = itemView.findViewById(R.id.tv2);
        }
    }

    @Override
    public int getItemCount() {
        return subsidies.size();
    }

    /**
     * The id is the position, so an item's id follows its place in the list, not its content.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Callback fired after a subsidy link has opened the web page.
     */
    public interface OnLinkClickListener{
        void onLinkClick();
    }
}
