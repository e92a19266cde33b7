/*
 * Feeds a ViewPager two pages built once in the constructor: the gender page at position 0 and the
 * login options at 1, each given the listener passed in.
 */
package cn.peldarel.sweetcone.login.message;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.peldarel.sweetcone.login.GenderSelectView;
import cn.peldarel.sweetcone.login.LoginOptionsView;

/**
 * The login pager's pages: the gender page, then the login options.
 */
public class CategoryPagerAdapter extends PagerAdapter {
    private final View[] pages;

    public CategoryPagerAdapter(Context context, View.OnClickListener genderListener,
                                LoginOptionsView.LoginOptionListener optionListener) {
        GenderSelectView genderView = new GenderSelectView(context);
        genderView.setStepTwoClickLinsener(genderListener);
        LoginOptionsView optionsView = new LoginOptionsView(context);
        optionsView.setMonitor(optionListener);
        pages = new View[]{genderView, optionsView};
    }

    public int getPageCount() {
        return pages.length;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Adds the stored instance, not a fresh one; a view has only one parent, so destroyItem
        // must have removed it before the pager asks for it again.
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
