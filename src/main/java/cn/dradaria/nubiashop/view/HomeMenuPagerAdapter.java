/*
 * Splits a list of exhibits into at most two pager pages, each a RecyclerView driven by a
 * HomeMenuAdapter. The first page shows up to eight exhibits and the second shows the rest, laid
 * out as a four-column grid or a horizontal row. Every data change rebuilds all pages, because
 * getItemPosition always reports POSITION_NONE.
 */
package cn.dradaria.nubiashop.view;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.adapter.HomeMenuAdapter;
import cn.dradaria.nubiashop.gson.main.PhonePage;
import cn.dradaria.nubiashop.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import app.ui2.OnItemClickListener;

/**
 * 主页菜单下分页面
 */
public class HomeMenuPagerAdapter extends PagerAdapter {

    List<PhonePage.Exhibit> exhibits = new ArrayList<>();
    OnItemClickListener listener;
    boolean horizontal = false;

    public int getExhibitCount() {
        return exhibits.size();
    }

    public PhonePage.Exhibit getExhibit(int position) {
        return exhibits.get(position);
    }

    /**
     * Null becomes an empty list. Otherwise the given list itself is kept, and the pages hold
     * subList views of it.
     */
    public void setExhibits(List<PhonePage.Exhibit> exhibits) {
        if (null == exhibits) {
            this.exhibits = new ArrayList<>();
        } else {
            this.exhibits = exhibits;
        }
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }


    @Override
    public int getCount() {
        // More than eight exhibits gives two pages; otherwise there is one, even for an empty
        // list.
        return exhibits.size() > 8 ? 2 : 1;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        //实例化每一个视图然后添加到容器中
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.main_adapter_view_list, null);
        RecyclerView recyclerView = view.findViewById(R.id.rv);
        HomeMenuAdapter adapter = new HomeMenuAdapter();
        List<PhonePage.Exhibit> es;
        // With eight or fewer exhibits getCount is 1, so only position 0 reaches this point, and
        // it gets the whole list. With more, page 0 gets indices 0 to 7 and page 1 everything from
        // 8 on: 11 exhibits split 8 and 3, and 20 split 8 and 12.
        if (exhibits != null && exhibits.size() <= 8) {
            if (position == 0)
                es = exhibits.subList(0, exhibits.size());
            else
                es = exhibits.subList(8, exhibits.size());
        } else {
            if (position == 0)
                es = exhibits.subList(0, 8);
            else es = exhibits.subList(8, exhibits.size());
        }
        adapter.setExhibits(es);
        adapter.setListener(listener);
        RecyclerView.LayoutManager layoutManager;
        if (horizontal) {
            DisplayUtils.getScreenWidthPx();
            layoutManager = new LinearLayoutManager(container.getContext());
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        } else {
            // Four columns give two rows for a full page of eight.
            layoutManager = new GridLayoutManager(container.getContext(), 4, RecyclerView.VERTICAL, false);
        }
        recyclerView.setLayoutManager(layoutManager);
        // The inner list does not take part in nested scrolling with its parents.
        recyclerView.setNestedScrollingEnabled(false);
        container.addView(view);
        recyclerView.setAdapter(adapter);
        return view;
    }
}
