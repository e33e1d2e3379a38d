/*
 * Builds an Android Keyboard from an XML layout and makes every key parsed from that layout an
 * OffsetKey, whose touch test is adjusted for cancel keys. The three constructors only forward to
 * the matching Keyboard constructors, and logKeySizes writes the default key height and width to
 * the verbose log.
 */
package biz.garvoza.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.util.Log;

public class GenericKeyboard extends Keyboard{

    public GenericKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    public GenericKeyboard(Context context, int xmlLayoutResId,
                           CharSequence modeId, int columns, int horizontalPadding) {
        super(context, xmlLayoutResId, modeId, columns, horizontalPadding);
    }

    public GenericKeyboard(Context context, int layoutTemplateResId, int characters, int columns, int horizontalPadding) {
        super(context, layoutTemplateResId, characters, columns, horizontalPadding);
    }


    /**
     * Keyboard calls this for each key element while it parses the layout, so returning an
     * OffsetKey here gives every XML key the touch test defined below.
     */
    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
                                   XmlResourceParser parser) {
        Key key = new OffsetKey(res, parent, x, y, parser);
        int label = key.codes[0];
        return key;
    }

    void logKeySizes() {
        Log.v("GenericKeyboard", "Height-" + getKeyHeight() + ", Width-" + getKeyWidth());
    }

    public void resizeKeySize(int gKeyHeight, int gKeyWidth) {
    }

    static class OffsetKey extends Key {

        public OffsetKey(Resources res, Row parent, int x, int y,
                         XmlResourceParser parser) {
            super(res, parent, x, y, parser);
        }

        /**
         * For a KEYCODE_CANCEL key, 10 is subtracted from the touch y before the normal bounds
         * check, so the key's touch area sits 10 pixels below its drawn area. For a key spanning y
         * 100 to 150, a touch at 155 tests as 145 and hits, while one at 105 tests as 95 and
         * misses, unless the superclass's edge-row rules widen the key.
         */
        @Override
        public boolean isInside(int x, int y) {
            int localY = y;
            if (codes[0] == Keyboard.KEYCODE_CANCEL) {
                localY = y - 10;
            }

            return super.isInside(x, localY);
        }

    }
}
