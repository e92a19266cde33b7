package cn.peldarel.adk.core.tabHost_new.app;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments as pages of a pager, in the order their tabs were added.
 */
public class FragmentTabHost extends FrameLayout {
    private final List<TabInfo> tabs = new ArrayList<>();
    private ViewPager pager;
    private FragmentManager fragmentManager;
    private ViewPager.OnPageChangeListener pageListener;

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(FragmentActivity activity, FragmentManager manager) {
        fragmentManager = manager;
        pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addTab(TabInfo tab) {
        tabs.add(tab);
    }

    /** Shows the added tabs. */
    public void refresh() {
        pager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return tabs.get(position).fragment;
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        });
    }

    public int getCurrentTabIndex() {
        return pager.getCurrentItem();
    }

    /** The pager reports only a change of page; the page already shown is reported here. */
    public void setCurrentIndex(int index) {
        boolean shown = index == pager.getCurrentItem();
        pager.setCurrentItem(index);
        if (shown && pageListener != null) {
            pageListener.onPageSelected(index);
        }
    }

    /** The listener hears of the page shown now, then of each page selected. */
    public void setOnScrollChangedListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
        pager.addOnPageChangeListener(listener);
        listener.onPageSelected(pager.getCurrentItem());
    }
}
