package biz.garvoza.fatosmaphi;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class MemoryUtility {

    /**
     * Keeps the views but drops the images of every ImageView under root. Bitmaps the app drew
     * itself (mutable ones) are recycled; resource bitmaps are shared and are only released.
     */
    public static void recursiveRecycle2(View root) {
        if (root == null) {
            return;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                recursiveRecycle2(group.getChildAt(i));
            }
        } else if (root instanceof ImageView) {
            ImageView image = (ImageView) root;
            Drawable drawable = image.getDrawable();
            image.setImageDrawable(null);
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && bitmap.isMutable() && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}
