/*
 * Draws a single drawable centred in the view, optionally tinted with SRC_IN. The view starts
 * fading its alpha to zero as soon as it is attached to a window. The setters for duration and the
 * remove flag hold only plain fields. Duration is read when the fade starts, while the remove flag
 * is read when it ends.
 */
package biz.garvoza.newanavi.splash.splashview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Splash view: the icon, tinted with the icon colour, centred on the background. Once shown it
 * fades out over the duration and then, if asked, removes itself from its parent.
 */
public class AMapSplashView extends View {

    /**
     * The fade length in milliseconds, 500 unless setDuration is called before the view is
     * attached.
     */
    private long duration = 500L;
    private int iconColor;
    private Drawable icon;
    private boolean removeFromParentOnEnd;

    public AMapSplashView(Context context) {
        super(context);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setIconColor(int color) {
        // Without an icon the colour is only stored, and setIconResource applies it later. A
        // stored colour of 0 is treated there as no tint.
        iconColor = color;
        if (icon != null)
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        invalidate();
    }

    public void setIconResource(int resId) {
        // mutate gives this view its own drawable state, so the colour filter does not tint other
        // users of the same resource.
        icon = getContext().getResources().getDrawable(resId).mutate();
        if (iconColor != 0)
            icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        invalidate();
    }

    public void setRemoveFromParentOnEnd(boolean remove) {
        removeFromParentOnEnd = remove;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The remove flag is checked only when the fade ends, so it may still be set after
        // attachment.
        animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (removeFromParentOnEnd && getParent() instanceof ViewGroup)
                    ((ViewGroup) getParent()).removeView(AMapSplashView.this);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (icon == null) return;
        // A drawable with no intrinsic size is drawn at a quarter of the view. For a 1080x1920
        // view that is 270x480 at left 405 and top 720.
        int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : getWidth() / 4;
        int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : getHeight() / 4;
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        icon.setBounds(left, top, left + w, top + h);
        icon.draw(canvas);
    }
}
