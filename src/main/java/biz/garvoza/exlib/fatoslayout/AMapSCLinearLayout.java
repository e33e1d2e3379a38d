/*
 * Plain LinearLayout subclass with no added behaviour; each of its three constructors passes its
 * arguments to the matching LinearLayout constructor, so XML inflation and default styles work
 * unchanged.
 */
package biz.garvoza.exlib.fatoslayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The app's LinearLayout for its layouts (children's LayoutParams are LinearLayout.LayoutParams).
 */
public class AMapSCLinearLayout extends LinearLayout {

    public AMapSCLinearLayout(Context context) {
        super(context);
    }

    public AMapSCLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMapSCLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
