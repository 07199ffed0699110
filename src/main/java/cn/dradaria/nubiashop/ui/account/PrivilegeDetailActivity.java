/*
 * Shows member benefits in a swipeable pager, with a header strip that follows it. onCreate reads
 * a MemberCenter and a target benefit id from the intent. sortBenefits orders the benefits by rank
 * and then sortNum, counts the benefits in each rank run into rankCounts, and finds the target's
 * index. initViews passes these to PrivilegeHeaderView and opens the pager at that index. As the
 * pager scrolls, the header is scaled and scrolled to match, so sortBenefits must run before
 * initViews.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.Benefits;
import cn.dradaria.nubiashop.gson.MemberCenter;

import java.util.Collections;
import java.util.Comparator;

public class PrivilegeDetailActivity  extends BaseFragmentActivity{
    private PrivilegeHeaderView headerView;
    private ViewPager viewPager;
    private int selectedIndex = 0;
    private PrivilegePagerAdapter pagerAdapter;
    private MemberCenter memberCenter;
    private int privilegeId;
    /**
     * Number of benefits in each consecutive rankid run after sorting; the array is sized by the
     * number of member ranks.
     */
    private int[] rankCounts;
    /**
     * Offset from the previous onPageScrolled call, compared with the new one to tell which way
     * the swipe is going.
     */
    private float lastOffset = 0.5F;
    /**
     * Supplies one PrivilegeFragment per benefit, titled with that benefit's desc.
     */
    private class PrivilegePagerAdapter extends FragmentPagerAdapter {
        private PrivilegePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return memberCenter.getBenefits().size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new PrivilegeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", memberCenter.getBenefits().get(position).getDesc());
            fragment.setArguments(bundle);
            return fragment;
        };
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, int positionOffsetPixels) {
            // The old offset is captured before lastOffset is overwritten, because the posted
            // runnable runs later.
            final float previousOffset = lastOffset;
            headerView.post(new Runnable() {

                @Override
                public void run() {
                    // 滑动过程中
                    if (positionOffset != 0.0) {
                        // 如果是正向滑动
                        if (positionOffset > previousOffset) {
                            headerView.updateScale(positionOffset, position, 0);
                        } else {
                            headerView.updateScale(positionOffset, position, 1);
                        }
                        // For example, with itemWidth 100, position 2 and offset 0.25, the header
                        // scrolls to x = 200 + 25 = 225.
                        headerView.smoothScrollTo(position * PrivilegeHeaderView.itemWidth + (int) (positionOffset * PrivilegeHeaderView.itemWidth), 0);
                    }
                    // 滑动停止
                    else {
                        headerView.setSelectedIndex(position);
                    }
                }
            });
            // 保存上一次的滑动偏移量
            lastOffset = positionOffset;
        }

        @Override
        public void onPageSelected(int position) {
        }
    };

    private void sortBenefits() {
        if (memberCenter == null) {
            return;
        }
        // Orders benefits by rankid, then by sortNum.
        Collections.sort(memberCenter.getBenefits(), new Comparator<Benefits>() {
            @Override
            public int compare(Benefits lhs, Benefits rhs) {
                int compareResult = 0;
                if (lhs.getRankid() > rhs.getRankid()) {
                    compareResult = 1;
                } else if (lhs.getRankid() == rhs.getRankid()) {
                    compareResult = Integer.compare(lhs.getSortNum(), rhs.getSortNum());
                } else {
                    compareResult = -1;
                }
                return compareResult;
            }
        });
        // For example, sorted rankids [1, 1, 2] give rankCounts [2, 1, ...]. At i=0 the ids match
        // and count becomes 2; at i=1 they differ, so the index moves to 1 and the count restarts
        // at 1. memberRanks must hold at least one entry, and at least as many entries as there
        // are rankid runs, to keep these writes in bounds.
        rankCounts = new int[memberCenter.getMemberRanks().size()];
        int rankIndex = 0;
        int rankCount = 1;
        rankCounts[rankIndex] = rankCount;
        for (int i = 0; i < memberCenter.getBenefits().size() - 1; i++) {
            if (memberCenter.getBenefits().get(i).getRankid() == memberCenter.getBenefits()
                    .get(i + 1).getRankid()) {
                rankCount++;
            } else {
                rankIndex++;
                rankCount = 1;
            }
            rankCounts[rankIndex] = rankCount;

            // If no benefit matches privilegeId, selectedIndex stays 0.
            if (privilegeId == memberCenter.getBenefits().get(i).getId()) {
                selectedIndex = i;
            }
        }
        // 循环未检查最后一项
        int lastIndex = memberCenter.getBenefits().size() - 1;
        if (lastIndex >= 0 && privilegeId == memberCenter.getBenefits().get(lastIndex).getId()) {
            selectedIndex = lastIndex;
        }

    }

    private void initViews() {
        headerView = (PrivilegeHeaderView)findViewById(R.id.scroll);
        headerView.setParam(memberCenter, selectedIndex, rankCounts);
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        pagerAdapter = new PrivilegePagerAdapter(getSupportFragmentManager());
        // Keeps up to four pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        headerView.setPager(viewPager);
        viewPager.setCurrentItem(selectedIndex);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.member_privilege);
        setContentView(R.layout.privilege_detail_activity);
        privilegeId = getIntent().getIntExtra("privilege_id", 0);
        memberCenter = (MemberCenter)getIntent().getSerializableExtra("privilege_date");
        sortBenefits();
        initViews();
    }
}
