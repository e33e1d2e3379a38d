// Replaces SpotsDialog of the spots-dialog library (com.github.d-max:spots-dialog), which no registry serves.
package biz.garvoza.exlib.spotdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A progress dialog in the given theme: an indeterminate progress indicator that
 * showProgress(false) hides while the dialog stays up.
 */
public class SpotsDialog extends Dialog {

    private ProgressBar progress;
    private boolean progressShown = true;

    public SpotsDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progress = new ProgressBar(getContext());
        progress.setIndeterminate(true);
        setContentView(progress);
        showProgress(progressShown);
    }

    public void showProgress(boolean show) {
        progressShown = show;
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
