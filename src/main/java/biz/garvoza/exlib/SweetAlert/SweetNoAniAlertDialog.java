package biz.garvoza.exlib.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.garvoza.R;

/**
 * An alert dialog without show/dismiss animations: an icon by type, a title, a content text and
 * confirm/cancel buttons, set up with chained setters. Uses the sweet-alert library's
 * alert_dialog layout and style.
 */
public class SweetNoAniAlertDialog extends Dialog implements View.OnClickListener {

    private static final int ERROR_TYPE = 1;
    private static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;

    private final int alertType;
    private TextView titleView;
    private TextView contentTextView;
    private Button confirmButton;
    private Button cancelButton;

    private String titleText;
    private String contentText;
    private String confirmText;
    private String cancelText;
    private boolean cancelButtonShown;

    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public interface OnSweetClickListener {
        void onClick(SweetNoAniAlertDialog sweetAlertDialog);
    }

    public SweetNoAniAlertDialog(Context context, int alertType) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        this.alertType = alertType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);

        titleView = findViewById(R.id.title_text);
        contentTextView = findViewById(R.id.content_text);
        confirmButton = findViewById(R.id.confirm_button);
        cancelButton = findViewById(R.id.cancel_button);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        if (alertType == ERROR_TYPE)
            findViewById(R.id.error_frame).setVisibility(View.VISIBLE);
        else if (alertType == SUCCESS_TYPE)
            findViewById(R.id.success_frame).setVisibility(View.VISIBLE);
        else if (alertType == WARNING_TYPE)
            findViewById(R.id.warning_frame).setVisibility(View.VISIBLE);

        // Values set before the views existed.
        setTitleText(titleText);
        setContentText(contentText);
        setConfirmText(confirmText);
        setCancelText(cancelText);
        showCancelButton(cancelButtonShown);
    }

    public SweetNoAniAlertDialog setTitleText(String text) {
        titleText = text;
        if (titleView != null && text != null)
            titleView.setText(text);
        return this;
    }

    public SweetNoAniAlertDialog setContentText(String text) {
        contentText = text;
        if (contentTextView != null && text != null) {
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setText(text);
        }
        return this;
    }

    public SweetNoAniAlertDialog setConfirmText(String text) {
        confirmText = text;
        if (confirmButton != null && text != null)
            confirmButton.setText(text);
        return this;
    }

    /** Non-null cancel text also shows the cancel button. */
    public SweetNoAniAlertDialog setCancelText(String text) {
        cancelText = text;
        if (text != null) {
            cancelButtonShown = true;
            if (cancelButton != null) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText(text);
            }
        }
        return this;
    }

    public SweetNoAniAlertDialog showCancelButton(boolean isShow) {
        cancelButtonShown = isShow;
        if (cancelButton != null)
            cancelButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetNoAniAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetNoAniAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    /** A set listener replaces the default close; it dismisses the dialog itself if it wants. */
    @Override
    public void onClick(View v) {
        OnSweetClickListener listener = v == confirmButton ? confirmListener : cancelListener;
        if (listener != null)
            listener.onClick(this);
        else
            dismiss();
    }
}
