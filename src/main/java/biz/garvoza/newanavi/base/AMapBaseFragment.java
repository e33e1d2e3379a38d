package biz.garvoza.newanavi.base;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments (AMapBaseActivity hosts them in its support FragmentManager).
 * It applies the app's fonts to the views a fragment builds. The app ships no font files, so the
 * default font is the system's and the bold font is the system's bold face.
 */
public class AMapBaseFragment extends Fragment {

    /** Applies the default font to every TextView below the view, keeping each view's style. */
    protected void setGlobalFont(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View v = vg.getChildAt(i);
                if (v instanceof TextView) {
                    Typeface tf = ((TextView) v).getTypeface();
                    ((TextView) v).setTypeface(Typeface.DEFAULT, tf != null ? tf.getStyle() : Typeface.NORMAL);
                }
                setGlobalFont(v);
            }
        }
    }

    /** Applies the bold font. */
    protected void setNanumBoldFont(TextView v) {
        if (v != null)
            v.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
