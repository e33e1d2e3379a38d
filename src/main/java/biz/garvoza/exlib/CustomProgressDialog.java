/*
 * Builds a dialog whose content is made in code: a vertical, centred column with a spinner on top,
 * then the title and the message as white text. Touching outside never closes it.
 */
package biz.garvoza.exlib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress dialog with a spinner, a title and a message, in the given theme.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme, String title, String message, boolean cancelable) {
        super(context, theme);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);

        // Sixteen density-independent pixels converted to physical pixels and rounded; at density
        // 2.0 this is 32, and each text row gets half of it above it.
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(0xCC000000);

        layout.addView(new ProgressBar(context));
        for (String text : new String[]{title, message}) {
            // A null or empty text adds no row, so no blank gap is left under the spinner.
            if (text == null || text.isEmpty()) continue;
            TextView tv = new TextView(context);
            tv.setText(text);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, pad / 2, 0, 0);
            layout.addView(tv);
        }
        setContentView(layout);
    }
}
