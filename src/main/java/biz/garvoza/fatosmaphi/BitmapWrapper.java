package biz.garvoza.fatosmaphi;

import android.graphics.Bitmap;

public class BitmapWrapper {

    /**
     * Bitmap.createBitmap that answers null instead of throwing when memory runs out.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
