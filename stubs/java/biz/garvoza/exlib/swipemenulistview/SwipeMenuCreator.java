// Replaces SwipeMenuCreator of the swipe-menu ListView library (com.baoyz.swipemenulistview), which no registry serves.
package biz.garvoza.exlib.swipemenulistview;

/** Fills the menu that a SwipeMenuListView row shows when it is swiped open. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
