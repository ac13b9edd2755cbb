/*
 * Keeps fragments and titles in two lists that addFragment appends to together, so page i pairs
 * the fragment with its title.
 */
package alrono.quickdial.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per added fragment; the titles become the tabs of setupWithViewPager.
 */
public class SlideMainAdapter extends FragmentPagerAdapter {
    /**
     * Index-aligned with mTitles; getPageTitle relies on both lists growing only through
     * addFragment.
     */
    private final ArrayList<Fragment> mFragments = new ArrayList<>();
    private final ArrayList<String> mTitles = new ArrayList<>();

    public SlideMainAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
