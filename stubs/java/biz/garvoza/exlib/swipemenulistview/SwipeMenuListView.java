// Replaces SwipeMenuListView of the swipe-menu ListView library (com.baoyz.swipemenulistview), which no registry serves.
package biz.garvoza.exlib.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows open a menu of buttons on a horizontal swipe. Each row's menu comes from
 * the SwipeMenuCreator. A row stays open when it is dragged past half its menu's width; a touch
 * anywhere but on the open menu closes it.
 */
public class SwipeMenuListView extends ListView {

    /** Swiping to the left opens a menu on the right edge; any other value opens it on the left. */
    public static final int DIRECTION_LEFT = 1;

    public interface OnMenuItemClickListener {
        /** Returning false closes the menu. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    private static final int ANIMATION_MS = 200;

    private final int touchSlop;
    private int direction = DIRECTION_LEFT;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    private OnMenuStateChangeListener menuStateChangeListener;

    private SwipeRow openRow;
    private SwipeRow touchRow;
    private long downTime = -1;
    private float downX;
    private float downY;
    private boolean swiping;
    private boolean vertical;
    private boolean blocked;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Only DIRECTION_LEFT is defined in this stub, so every other value, including the library's
     * DIRECTION_RIGHT, opens the menu on the left edge.
     */
    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        this.menuStateChangeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return trackSwipe(ev) || super.onTouchEvent(ev);
    }

    /** True while the gesture is a swipe, or a touch that only closes the open menu. */
    private boolean trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // onTouchEvent sees the down that onInterceptTouchEvent has already handled.
                if (ev.getDownTime() == downTime) {
                    return blocked;
                }
                downTime = ev.getDownTime();
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                vertical = false;
                blocked = false;
                touchRow = rowAt(downX, downY);
                if (openRow != null) {
                    if (openRow == touchRow && openRow.isOnMenu(downX - openRow.getLeft())) {
                        return false;
                    }
                    closeMenu(openRow);
                    blocked = true;
                }
                return blocked;
            case MotionEvent.ACTION_MOVE:
                if (blocked) {
                    return true;
                }
                float dx = ev.getX() - downX;
                if (swiping) {
                    touchRow.setOffset((int) dx);
                    return true;
                }
                float dy = ev.getY() - downY;
                if (vertical || touchRow == null || touchRow.menuView == null) {
                    return false;
                }
                if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
                    vertical = true;
                    return false;
                }
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                        && (dx < 0) == (direction == DIRECTION_LEFT)) {
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Drops the list's own press and scroll tracking for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (swipeListener != null) {
                        swipeListener.onSwipeStart(touchRow.position);
                    }
                    touchRow.stopAnimation();
                    touchRow.setOffset((int) dx);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    if (Math.abs(touchRow.offset) > touchRow.menuView.getWidth() / 2) {
                        openMenu(touchRow);
                    } else {
                        touchRow.animateTo(0);
                    }
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(touchRow.position);
                    }
                    return true;
                }
                return blocked;
            default:
                return blocked || swiping;
        }
    }

    private SwipeRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    private void openMenu(SwipeRow row) {
        if (openRow != null && openRow != row) {
            closeMenu(openRow);
        }
        int width = row.menuView.getWidth();
        row.animateTo(direction == DIRECTION_LEFT ? -width : width);
        openRow = row;
        if (menuStateChangeListener != null) {
            menuStateChangeListener.onMenuOpen(row.position);
        }
    }

    private void closeMenu(SwipeRow row) {
        row.animateTo(0);
        if (row == openRow) {
            openRow = null;
            if (menuStateChangeListener != null) {
                menuStateChangeListener.onMenuClose(row.position);
            }
        }
    }

    private void onMenuItemClick(SwipeRow row, int index) {
        boolean keepOpen = menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            closeMenu(row);
        }
    }

    /** A list row: the adapter's view, with the menu laid out just beyond the row's edge. */
    private final class SwipeRow extends ViewGroup {
        View content;
        LinearLayout menuView;
        SwipeMenu menu;
        int position;
        int offset;
        private ValueAnimator animator;

        SwipeRow(View content) {
            super(SwipeMenuListView.this.getContext());
            setContent(content);
        }

        void setContent(View view) {
            if (content != null) {
                removeView(content);
            }
            content = view;
            addView(view, 0);
        }

        void setMenu(SwipeMenu menu) {
            this.menu = menu;
            Context context = getContext();
            menuView = new LinearLayout(context);
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                LinearLayout button = new LinearLayout(context);
                button.setOrientation(LinearLayout.VERTICAL);
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.background);
                if (item.icon != null) {
                    ImageView icon = new ImageView(context);
                    icon.setImageDrawable(item.icon);
                    button.addView(icon);
                }
                if (item.title != null) {
                    TextView title = new TextView(context);
                    title.setText(item.title);
                    if (item.titleSize > 0) {
                        title.setTextSize(item.titleSize);
                    }
                    title.setTextColor(item.titleColor);
                    title.setGravity(Gravity.CENTER);
                    button.addView(title);
                }
                final int index = i;
                button.setOnClickListener(v -> onMenuItemClick(this, index));
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        boolean isOnMenu(float x) {
            if (menuView == null || offset == 0) {
                return false;
            }
            float left = menuView.getLeft() + menuView.getTranslationX();
            return x >= left && x < left + menuView.getWidth();
        }

        void setOffset(int value) {
            int max = menuView == null ? 0 : menuView.getMeasuredWidth();
            offset = direction == DIRECTION_LEFT
                    ? Math.max(-max, Math.min(0, value)) : Math.max(0, Math.min(max, value));
            content.setTranslationX(offset);
            if (menuView != null) {
                menuView.setTranslationX(offset);
            }
        }

        /**
         * Opening and closing always take a fixed 200 ms with the animator's default
         * interpolation. The library's list also takes open and close interpolators through
         * setOpenInterpolator and setCloseInterpolator, which this stub does not offer.
         */
        void animateTo(int target) {
            stopAnimation();
            animator = ValueAnimator.ofInt(offset, target).setDuration(ANIMATION_MS);
            animator.addUpdateListener(a -> setOffset((Integer) a.getAnimatedValue()));
            animator.start();
        }

        void stopAnimation() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            content.measure(widthMeasureSpec,
                    getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
            int height = content.getMeasuredHeight();
            if (menuView != null) {
                menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(content.getMeasuredWidth(), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            content.layout(0, 0, width, height);
            if (menuView != null) {
                int menuWidth = menuView.getMeasuredWidth();
                int left = direction == DIRECTION_LEFT ? width : -menuWidth;
                menuView.layout(left, 0, left + menuWidth, height);
            }
        }
    }

    /** Wraps each row of the given adapter in a SwipeRow that carries its menu. */
    private final class RowAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        RowAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            View content = adapter.getView(position, row != null ? row.content : null, parent);
            if (row == null) {
                row = new SwipeRow(content);
            } else if (row.content != content) {
                row.setContent(content);
            }
            // The creator fills one menu when a row view is first bound, and a recycled row keeps
            // that menu. The SwipeMenu passed here carries no item view type, unlike the
            // library's, whose creators can call getViewType to build a different menu for each
            // type of row.
            if (row.menu == null && menuCreator != null) {
                SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                row.setMenu(menu);
            }
            // A recycled or rebound row starts closed.
            if (row == openRow) {
                openRow = null;
            }
            row.stopAnimation();
            row.setOffset(0);
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
