package biz.garvoza.exlib.fatoslayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The frame a route position's view sits in (RoutePosition keeps it beside its root view).
 */
public class AMapSCDropLayout extends AMapSCFrameLayout {

    public AMapSCDropLayout(Context context) {
        super(context);
    }

    public AMapSCDropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMapSCDropLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
