/*
 * Shows the signed-in member's rank, growth progress and rank-gated benefits. Each onResume asks
 * DataSourceProxy for a MemberCenter, and the callback posts the result or the error text to
 * UpdateHandler. On success, the handler passes the data to bindMemberCenter on the handler's
 * thread. bindMemberCenter stores the data, shows or hides the banner message, builds a
 * rank-to-name map and sorts the benefits. It then calls refreshRankInfo to draw the progress line
 * and labels, and refreshes BenefitAdapter. The adapter reads the memberCenter field and its map,
 * greys out benefits above the member's rank and opens PrivilegeDetailActivity on click.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.Benefits;
import cn.dradaria.nubiashop.gson.MemberCenter;
import cn.dradaria.nubiashop.gson.MemberRanks;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.PointLineView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class MemberCenterActivity extends BaseFragmentActivity {

    private PointLineView pointLineView;
    private TextView rankNameView;
    private TextView cowNumberView;
    private TextView cowUpgradeView;
    private ImageView memberCardView;
    private ListView privilegeList;

    /**
     * Null until the first successful response, so BenefitAdapter reports zero rows before then.
     */
    private MemberCenter memberCenter;
    private BenefitAdapter benefitAdapter;
    private ImageView closeLoopView;
    private TextView loopTextView;

    /**
     * Created in initViews during onCreate on the main thread, so its messages, and the view
     * updates they trigger, run on the main thread.
     */
    private UpdateHandler handler;

    private void bindMemberCenter(MemberCenter memberCenter) {
        this.memberCenter = memberCenter;
        // An empty message fires the close button's listener, which hides the banner and its close
        // icon the same way a tap would.
        if (!TextUtils.isEmpty(memberCenter.getMessage())) {
            loopTextView.setText(this.memberCenter.getMessage());
        } else {
            closeLoopView.performClick();
        }

        // Keys are rank numbers turned into strings, e.g. rank 3 becomes "3"; BenefitAdapter looks
        // up a benefit's rankid the same way. If two entries share a rank, the later one's name
        // wins.
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < this.memberCenter.getMemberRanks().size(); i++) {
            map.put(this.memberCenter.getMemberRanks().get(i).getRank() + "", this.memberCenter.getMemberRanks().get(i)
                    .getRankName());
        }

        memberCenter.setMap(map);

        // Sorted in place, so BenefitAdapter lists benefits in ascending sortNum order.
        Collections.sort(memberCenter.getBenefits(), new Comparator<Benefits>() {
            @Override
            public int compare(Benefits lhs, Benefits rhs) {
                return Integer.compare(lhs.getSortNum(), rhs.getSortNum());
            }
        });

        // Any exception from refreshRankInfo ends in a long centered toast, for example a
        // non-numeric credit in parseInt or a background that is not a GradientDrawable; the
        // benefit list below is refreshed either way.
        try {
            refreshRankInfo();
        } catch (Exception e) {
            ToastUtil.showCenterToast("请升级版本", Gravity.CENTER, Toast.LENGTH_LONG);
        }
        benefitAdapter.notifyDataSetChanged();
    }

    private void refreshRankInfo() {
        // Ascending by rank number, so index iTemp + 1 is the next rank up.
        Collections.sort(memberCenter.getMemberRanks(), new Comparator<MemberRanks>() {
            @Override
            public int compare(MemberRanks lhs, MemberRanks rhs) {
                return Integer.compare(lhs.getRank(), rhs.getRank());
            }
        });

        // Stays 0, the lowest rank, if no rank number equals the member's rank id.
        int iTemp = 0;

        for (int i = 0; i < memberCenter.getMemberRanks().size(); i++) {
            if (memberCenter.getMember().getMemberRankId() == memberCenter.getMemberRanks().get(i).getRank()) {
                iTemp = i;
                break;
            }
        }

        int fillNumber = memberCenter.getMemberRanks().size();
        int intervalNumber = memberCenter.getMember().getMemberRankId();
        // Growth earned beyond the current rank's threshold; with thresholds 0, 500 and 2000, a
        // member at index 1 with credit 800 gets cow = 300.
        int cow = Integer.parseInt(memberCenter.getMember().getCredit()) - memberCenter.getMemberRanks().get(iTemp).getGrowth();
        int cowSum = 0;

        // Below the top rank, cowSum is the span to the next threshold: 2000 − 500 = 1500 in the
        // example, so the text reads 1200 more. At the top, cowSum equals cow, so the remaining
        // amount is 0 and Math.min names the top rank itself.
        if (iTemp < fillNumber - 1) {
            cowSum = memberCenter.getMemberRanks().get(iTemp + 1).getGrowth() - memberCenter.getMemberRanks().get(iTemp).getGrowth();
        } else {
            cowSum = cow;
        }

        pointLineView.setParam(fillNumber, intervalNumber, cow, cowSum);
        rankNameView.setText(memberCenter.getMemberRanks().get(iTemp).getRankName() + "\u0020\u0020");
        cowNumberView.setText("我的牛气值" + "\u0020\u0020" + memberCenter.getMember().getCredit());
        cowUpgradeView.setText("再获" + (cowSum - cow) + "成长值升级为" + memberCenter.getMemberRanks().get(Math.min(iTemp + 1, fillNumber - 1)).getRankName());

        // The card and the rank badge get fixed grey colours and the ordinary-member icon whatever
        // the rank; the casts need both layout backgrounds to be GradientDrawables.
        GradientDrawable grad = (GradientDrawable) memberCardView.getBackground();
        grad.setColor(Color.parseColor("#AAAAAA"));

        GradientDrawable rankBackground = (GradientDrawable) (rankNameView.getBackground());
        rankBackground.setStroke(5, Color.parseColor("#C2C2C2"));
        rankBackground.setColor(Color.parseColor("#8F8F8F"));
        Drawable drawable = AppContext.getContext().getResources().getDrawable(R.drawable.ns_ordinary_member);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set here or
        // the icon has no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rankNameView.setCompoundDrawables(drawable, null, null, null);
    }

    private void initViews() {
        // Must exist before requestMemberCenter's callback fires; onResume runs after onCreate, so
        // it always does.
        handler = new UpdateHandler(this);
        rankNameView = (TextView) findViewById(R.id.member_rank);
        memberCardView = (ImageView) findViewById(R.id.member_card_item);
        cowNumberView = (TextView) findViewById(R.id.my_cow_number);
        cowUpgradeView = (TextView) findViewById(R.id.cow_upgrade_number);
        pointLineView = (PointLineView) findViewById(R.id.point_line_view);
        privilegeList = (ListView) findViewById(R.id.privilege);
        loopTextView = (TextView) findViewById(R.id.loop_text);
        closeLoopView = (ImageView) findViewById(R.id.close_loop);

        // bindMemberCenter also triggers this through performClick when the server message is
        // empty.
        closeLoopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loopTextView.setText("");
                loopTextView.setVisibility(View.GONE);
                closeLoopView.setVisibility(View.GONE);
            }
        });

        benefitAdapter = new BenefitAdapter();
        privilegeList.setAdapter(benefitAdapter);
    }

    private void requestMemberCenter() {
        DataSourceProxy.getInstance().getMemberCenter(new ResponseCallback() {
            @Override
            public void onComplete(Object data, String rawResponse) {
                // Neither callback touches views; both hand off to the handler, so the UI is
                // updated on its thread whatever thread DataSourceProxy calls back on. what 1
                // carries the MemberCenter and what 2 carries the error description.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = (MemberCenter) data;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(AppException e, String rawResponse) {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = e.getDescription();
                handler.sendMessage(msg);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.member_center);
        setContentView(R.layout.activity_member_center);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Dropping queued messages keeps a late response from binding into a destroyed
            // activity.
            handler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including when returning from PrivilegeDetailActivity.
        requestMemberCenter();
    }

    private static class UpdateHandler extends Handler {
        /**
         * Held weakly so that a queued message does not keep a finished activity alive;
         * handleMessage returns early once the reference is cleared.
         */
        private WeakReference<MemberCenterActivity> activityRef;

        public UpdateHandler(MemberCenterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) {
                return;
            }
            MemberCenterActivity activity = activityRef.get();
            switch (msg.what) {
                case 1:
                    // Null payloads are ignored in both cases.
                    if (msg.obj == null) {
                        return;
                    }
                    MemberCenter memberCenter = (MemberCenter) msg.obj;
                    activity.bindMemberCenter(memberCenter);
                    break;
                case 2:
                    if (msg.obj == null) {
                        return;
                    }
                    ToastUtil.showXToast((String) msg.obj, Toast.LENGTH_LONG);
                    break;
            }
        }
    }

    private class BenefitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return memberCenter != null ? memberCenter.getBenefits().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return memberCenter != null ? memberCenter.getBenefits().get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BenefitViewHolder menuViewHolder;
            if (convertView == null) {
                menuViewHolder = new BenefitViewHolder();
                LayoutInflater lf = (LayoutInflater) MemberCenterActivity.this.getApplication().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = lf.inflate(R.layout.member_privilege_item, null);
                menuViewHolder.icon = (ImageView) convertView.findViewById(R.id.member_icon);
                menuViewHolder.title = (TextView) convertView.findViewById(R.id.member_title);
                menuViewHolder.accessLevel = (TextView) convertView.findViewById(R.id.member_access_level);

                menuViewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.member_item);
                convertView.setTag(menuViewHolder);
            } else {
                menuViewHolder = (BenefitViewHolder) convertView.getTag();
            }
            menuViewHolder.title.setText(memberCenter.getBenefits().get(position).getTitle());
            // A benefit is locked when its rankid is above the member's rank id: the label shows
            // that rank's name from the map, and the row is half transparent. For example, rankid
            // 3 with a member at 2 shows the name stored under "3". The else branch resets both,
            // because rows are recycled.
            if (memberCenter.getBenefits().get(position).getRankid() > memberCenter.getMember().getMemberRankId()) {
                menuViewHolder.accessLevel.setText(memberCenter.getMap().get(
                        memberCenter.getBenefits().get(position).getRankid() + ""));
                menuViewHolder.itemLayout.setAlpha(Float.valueOf("0.5"));
            } else {
                menuViewHolder.accessLevel.setText("");
                menuViewHolder.itemLayout.setAlpha(1f);
            }
            // Set on every bind so that a recycled row opens the benefit at its current position;
            // the detail screen gets the whole MemberCenter under "privilege_date" and the benefit
            // id under "privilege_id".
            menuViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MemberCenterActivity.this, PrivilegeDetailActivity.class);
                    intent.putExtra("privilege_date", memberCenter);
                    intent.putExtra("privilege_id", memberCenter.getBenefits().get(position).getId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    private class BenefitViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView accessLevel;
        private RelativeLayout itemLayout;
    }
}
