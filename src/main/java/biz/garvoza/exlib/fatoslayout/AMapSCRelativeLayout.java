/*
 * Plain RelativeLayout subclass with no added behaviour; each of its three constructors passes its
 * arguments to the matching RelativeLayout constructor, so XML inflation and default styles work
 * unchanged.
 */
package biz.garvoza.exlib.fatoslayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The app's RelativeLayout for its layouts (children's LayoutParams are RelativeLayout.LayoutParams).
 */
public class AMapSCRelativeLayout extends RelativeLayout {

    public AMapSCRelativeLayout(Context context) {
        super(context);
    }

    public AMapSCRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMapSCRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
