package biz.garvoza.exlib.smarttablayout.utils.v4;

import android.util.SparseArray;

import androidx.fragment.app.FragmentManager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

/**
 * The served FragmentPagerItemAdapter (smarttablayout utils-v4 2.0.0), whose page titles can be
 * replaced after creation, e.g. when the language changes.
 */
public class FragmentPagerItemAdapter extends com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter {

    private final SparseArray<CharSequence> titles = new SparseArray<>();

    public FragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm, pages);
    }

    /** The new title shows once notifyDataSetChanged is called. */
    public void setPageTitle(int position, String title) {
        titles.put(position, title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = titles.get(position);
        return title != null ? title : super.getPageTitle(position);
    }
}
