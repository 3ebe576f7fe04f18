/*
 * Supplies the main ViewPager's fragments and tab titles from two parallel lists. setPages swaps
 * both lists and notifies the pager, and getItem, getCount and getPageTitle index them by the same
 * position.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the main screen, in the order setPages receives them, with their titles.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public List<Fragment> fragments = new ArrayList<>();
    public List<String> titles = new ArrayList<>();

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setPages(List<Fragment> fragments, List<String> titles) {
        // The lists are kept, not copied. titles must be at least as long as fragments, or
        // getPageTitle fails for the last pages.
        this.fragments = fragments;
        this.titles = titles;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
        // new pages do not by themselves replace fragments it has already created.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
