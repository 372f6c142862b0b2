/*
 * Adapts a FragmentPagerItems list to a pager: each page's fragment is created from its item,
 * takes its title from that item, and fills the full page width. instantiateItem records the
 * fragment returned by FragmentPagerAdapter in a cache of weak references keyed by position.
 * destroyItem removes that entry before the superclass detaches the page.
 */
package app.tabs.pager;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.lang.ref.WeakReference;

public class FragmentPagerItemAdapter extends FragmentPagerAdapter {

    public final FragmentPagerItems items;
    /**
     * Weak references keep this cache from holding fragments alive on its own.
     */
    public final SparseArrayCompat<WeakReference<Fragment>> fragmentCache;

    public FragmentPagerItemAdapter(@NonNull FragmentManager fm, @NonNull FragmentPagerItems items) {
        super(fm);
        this.items = items;
        this.fragmentCache = new SparseArrayCompat<>(items.size());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    public FragmentPagerItem getPagerItem(int pos) {
        return items.get(pos);
    }

    @NonNull
    @Override
    public Fragment getItem(int pos) {
        return getPagerItem(pos).instantiate(items.getContext(), pos);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass may return an existing fragment rather than a new one, so the cache
        // records whichever fragment is returned.
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof Fragment)
            fragmentCache.put(position, new WeakReference<>((Fragment) fragment));

        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }

    @NonNull
    @Override
    public CharSequence getPageTitle(int pos) {
        return items.get(pos).getTitle();
    }

    @Override
    public float getPageWidth(int position) {
        return 1f;
    }

}
