// Replaces SwipeMenu of the swipe-menu ListView library (com.baoyz.swipemenulistview), which no registry serves.
package biz.garvoza.exlib.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The buttons of one row's swipe menu, in the order they are shown. */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
