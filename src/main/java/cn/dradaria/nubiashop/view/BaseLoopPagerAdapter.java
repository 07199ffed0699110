/*
 * Turns a list of pages into a ViewPager that loops endlessly and can flip pages on a timer.
 * notifyDataSetChanged rebuilds items as the real pages framed by a copy of the last page in front
 * and a copy of the first behind, and clears the per-position view cache. instantiateItem maps
 * each pager position back to a real index for getView. When a scroll settles on a copy, the pager
 * jumps without animation to the matching real page. run, posted on a main-thread handler,
 * advances one page per delay, and touches pause and resume it.
 */
package cn.dradaria.nubiashop.view;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseLoopPagerAdapter extends PagerAdapter implements
        ViewPager.OnPageChangeListener, View.OnTouchListener, Runnable {
    /**
     * Main-looper handler, so run and its setCurrentItem call always execute on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Empty until notifyDataSetChanged runs. Then it holds one entry for a single real page, or
     * realCount + 2 entries including both wrapping copies; its size is the pager count.
     */
    private final List items = new ArrayList();
    private final ViewPager viewPager;
    /**
     * Delay between automatic page turns, in milliseconds.
     */
    private int delayMillis = 5000;
    /**
     * Runs parallel to items, with one slot per pager position; a null slot means its view must be
     * built.
     */
    private final List<View> views = new LinkedList<>();
    /**
     * Number of further getItemPosition calls that must answer POSITION_NONE, so pages attached at
     * a data change get rebuilt.
     */
    private int pendingResetCount;
    /**
     * Keeps startAutoLoop from posting the runnable twice.
     */
    private boolean running;

    public BaseLoopPagerAdapter(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The pager's touches pass through onTouch, which pauses and resumes the auto loop.
        this.viewPager.setOnTouchListener(this);
    }

    public abstract View getView(int position, View convertView,
                                 ViewGroup container);

    public abstract int getRealCount();

    public abstract Object getItem(int realPosition);

    public abstract void onRealPageSelected(int realPosition);

    @Override
    public final void destroyItem(ViewGroup container, int position,
                                  Object object) {
        container.removeView((View) object);
    }

    private void postNext() {
        this.handler.postDelayed(this, this.delayMillis);
    }

    public void startAutoLoop() {
        if (!this.running) {
            this.postNext();
            this.running = true;
        }
    }

    public void stopAutoLoop() {
        if (this.running) {
            this.handler.removeCallbacks(this);
            this.running = false;
        }
    }

    @Override
    public final int getCount() {
        // 包括头尾最后一个
        return items.size();
    }

    @Override
    public final int getItemPosition(Object object) {
        // notifyDataSetChanged sets this to getCount, and that many calls then report pages as
        // gone. ViewPager destroys those pages and re-instantiates them from the cleared cache;
        // after that the default answer applies.
        if (pendingResetCount > 0) {
            pendingResetCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int realPosition;
        // Position 0 is the copy of the last page and the final position is the copy of the first.
        // With three real pages (items size 5), positions 0 to 4 map to real 2, 0, 1, 2, 0; with
        // one real page, position 0 maps to 0.
        if (position == 0) {
            realPosition = getRealCount() - 1;
        } else if (position == items.size() - 1) {
            realPosition = 0;// 最后一个
        } else if (position > 0 && position < items.size() - 1) {
            realPosition = position - 1;
        } else {
            realPosition = 0;
        }
        // One cached view per page position. getView runs only for an empty slot, and
        // notifyDataSetChanged clears the slots.
        if (views.get(position) == null) {
            views.set(position,
                    getView(realPosition, views.get(position), container));
        }
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public void notifyDataSetChanged() {
        int realCount = getRealCount();
        // With no real pages nothing is rebuilt, and the previous items stay.
        if (realCount <= 0) {
            return;
        }
        // A single page gets no copies, so the pager cannot loop.
        if (realCount == 1) {
            if (realCount != items.size()) {
                items.clear();
                items.add(getItem(0));
            }
            if (realCount != views.size()) {
                views.clear();
                views.add(null);
            }
        } else if (realCount > 1) {
			/*
             * items包括头尾最后一个
			 */
            if ((realCount + 2) != items.size()) {
                // Lists are refetched only when their size no longer matches realCount + 2; with
                // an unchanged count the stored entries are kept.
                items.clear();
                items.add(getItem(realCount - 1));
                for (int i = 0; i < realCount; i++) {
                    items.add(getItem(i));
                }
                items.add(getItem(0));
            }
            if ((realCount + 2) != views.size()) {
                views.clear();
                for (int i = 0; i < items.size(); i++) {
                    views.add(null);
                }
            }
        }
        // Empties every cached slot, including kept ones, so getView is asked again for each page.
        Collections.fill(views, null);
        super.notifyDataSetChanged();
        pendingResetCount = getCount();
        // Position 0 would show the front copy, so the pager moves to the first real page at 1. A
        // single-page list has no copy and stays where it is.
        if (viewPager.getCurrentItem() == 0
                && pendingResetCount != 1) {
            viewPager.setCurrentItem(1, false);
        }
        // Stopping and then starting restarts the delay from now.
        this.stopAutoLoop();
        this.startAutoLoop();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        if (state != ViewPager.SCROLL_STATE_IDLE) {
            return;
        }
        // Three or fewer items means a single real page with no copies, so there is nothing to
        // wrap.
        if (items.size() <= 3) {
            return;
        }
        int i = viewPager.getCurrentItem();
        // Settling on the front copy jumps to the last real page at size - 2, and settling on the
        // back copy jumps to 1. Without animation the swap looks seamless.
        if (i == 0) {
            viewPager.setCurrentItem(items.size() - 2, false);
        } else if (i == items.size() - 1) {
            viewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset,
                                     int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Copies report nothing. Real positions shift down by one, so position 1 becomes real 0.
        if (position <= 0 || position >= items.size() - 1) {
            return;
        }
        this.onRealPageSelected(position - 1);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            stopAutoLoop();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            startAutoLoop();
        }
        // Returning false lets the ViewPager still receive the touch and swipe.
        return false;
    }

    @Override
    public final void run() {
        int item = viewPager.getCurrentItem();
        // If the current position is a copy, this returns without reposting.
        if (item <= 0 || item >= items.size() - 1) {
            return;
        }
        // From the last real page the next position would be the back copy, so the target becomes
        // 1 instead. With size 5, from 3 the target 4 becomes 1.
        int realItem = item + 1;
        if (realItem == items.size() - 1) {
            realItem = 1;
        }
        viewPager.setCurrentItem(realItem, true);
        // Reposting keeps the cycle going until stopAutoLoop removes the callback.
        this.postNext();
    }
}
