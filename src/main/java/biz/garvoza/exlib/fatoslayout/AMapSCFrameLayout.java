/*
 * Plain FrameLayout subclass with no added behaviour; each of its three constructors passes its
 * arguments to the matching FrameLayout constructor, so XML inflation and default styles work
 * unchanged.
 */
package biz.garvoza.exlib.fatoslayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The app's FrameLayout for its layouts (children's LayoutParams are FrameLayout.LayoutParams).
 */
public class AMapSCFrameLayout extends FrameLayout {

    public AMapSCFrameLayout(Context context) {
        super(context);
    }

    public AMapSCFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMapSCFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
