// Replaces BaseSwipListAdapter of the swipe-menu ListView library (com.baoyz.swipemenulistview), which no registry serves.
package biz.garvoza.exlib.swipemenulistview;

import android.widget.BaseAdapter;

/** The base of the adapters that feed a SwipeMenuListView. */
public abstract class BaseSwipListAdapter extends BaseAdapter {
}
