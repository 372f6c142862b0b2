package app.tabs.pager;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import b.f.i_2;
import b.m.a.h_2;
import b.m.a.n;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.lang.ref.WeakReference;

public class FragmentPagerItemAdapter extends n {

    public final FragmentPagerItems items;
    /**
     * Weak references let the cached fragments still be collected. The cache is sized to the item
     * count.
     */
    public final i_2<WeakReference<Fragment>> fragmentCache;

    public FragmentPagerItemAdapter(@NonNull h_2 fm, @NonNull FragmentPagerItems items) {
        super(fm);
        this.items = items;
        this.fragmentCache = new i_2<>(items.size());
    }

    @Override
    public int a() {
        return items.size();
    }

    @NonNull
    public FragmentPagerItem getItem(int pos) {
        return items.get(pos);
    }

    @NonNull
    @Override
    public Object a(@NonNull ViewGroup container, int position) {
        // Only results that are Fragments are passed to the cache, wrapped in a weak reference and
        // keyed by position.
        Object fragment = super.a(container, position);
        if (fragment instanceof Fragment)
            fragmentCache.c(position, new WeakReference<>((Fragment) fragment));

        return fragment;
    }

    @Override
    public void a(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cache entry for this position is handled before super runs.
        fragmentCache.c(position);
        super.a(container, position, object);
    }

    @NonNull
    @Override
    public CharSequence a(int pos) {
        return items.get(pos).title;
    }

    @Override
    public float b(int position) {
        return 1f;
    }

}
