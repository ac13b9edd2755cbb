/*
 * Supplies pages to a view pager, creating one placeholder fragment per position, with the page
 * count fixed when the adapter is constructed. A nested listener interface lets a host receive a
 * position from the adapter.
 */
package alrono.quickdial.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import alrono.quickdial.fragments.TabGroupListPagerPlaceholderFragment;

public class TabGroupListPagerAdapter extends FragmentStatePagerAdapter
{
    private static int[] TAB_TITLES;
    int mFilesCount;
    private final Context mContext;
    private OnTabGroupListPagerAdapterInteractionListener mTabGroupListAdapterInteraction;
	
    public TabGroupListPagerAdapter(Context context, FragmentManager fm, int filesCount, OnTabGroupListPagerAdapterInteractionListener mListener)
    {
        super(fm);
        mContext = context;
        mFilesCount = filesCount;
        // The static array is shared by all instances, so each new adapter replaces it with one
        // sized to its own count.
        TAB_TITLES = new int[filesCount]; 
        mTabGroupListAdapterInteraction = mListener;
    }

    @Override
    public Fragment getItem(int position)
    {
        // A fresh fragment is built on each call, carrying only its position.
        return TabGroupListPagerPlaceholderFragment.newInstance(position);
    }

    @Override
    public int getCount()
    {
        // The count is never updated after construction.
        return mFilesCount;
    }
	
	public interface OnTabGroupListPagerAdapterInteractionListener
	{
		void onTabGroupListPagerAdapterInteraction(int position);
	}
}
