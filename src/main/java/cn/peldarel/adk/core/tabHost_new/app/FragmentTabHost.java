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

    public void setCurrentIndex(int index) {
        pager.setCurrentItem(index);
    }

    public void setOnScrollChangedListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }
}
