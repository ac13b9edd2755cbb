package alrono.quickdial.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import alrono.quickdial.fragments.DynamicFragment;

/**
 * One DynamicFragment page per tab. Each page gets its tab index as the "position" argument,
 * which it reads as the index of its group in the groups list.
 */
public class DynamicFragmentAdapter extends FragmentStatePagerAdapter
{
    private final int mTabCount;
    private final Context mContext;

    public DynamicFragmentAdapter(FragmentManager fm, int tabCount, Context context)
    {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mTabCount = tabCount;
        mContext = context;
    }

    @Override
    public Fragment getItem(int position)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        DynamicFragment fragment = DynamicFragment.newInstance();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount()
    {
        return mTabCount;
    }
}
