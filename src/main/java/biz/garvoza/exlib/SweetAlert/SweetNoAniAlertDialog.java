package biz.garvoza.exlib.SweetAlert;

import android.content.Context;

/**
 * The served SweetAlertDialog (cn.pedant 1.3) without its show and dismiss animations. Setters and
 * click listeners are typed to this class so that calls chain.
 */
public class SweetNoAniAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {

    public interface OnSweetClickListener {
        void onClick(SweetNoAniAlertDialog sweetAlertDialog);
    }

    public SweetNoAniAlertDialog(Context context, int alertType) {
        super(context, alertType);
    }

    /** Skips the modal-in and type animations that the served dialog starts here. */
    @Override
    protected void onStart() {
    }

    @Override
    public void dismissWithAnimation() {
        dismiss();
    }

    @Override
    public SweetNoAniAlertDialog setTitleText(String text) {
        super.setTitleText(text);
        return this;
    }

    @Override
    public SweetNoAniAlertDialog setContentText(String text) {
        super.setContentText(text);
        return this;
    }

    @Override
    public SweetNoAniAlertDialog setCancelText(String text) {
        super.setCancelText(text);
        return this;
    }

    @Override
    public SweetNoAniAlertDialog setConfirmText(String text) {
        super.setConfirmText(text);
        return this;
    }

    @Override
    public SweetNoAniAlertDialog showCancelButton(boolean show) {
        super.showCancelButton(show);
        return this;
    }

    public SweetNoAniAlertDialog setCancelClickListener(final OnSweetClickListener listener) {
        super.setCancelClickListener(listener == null ? null : dialog -> listener.onClick(this));
        return this;
    }

    public SweetNoAniAlertDialog setConfirmClickListener(final OnSweetClickListener listener) {
        super.setConfirmClickListener(listener == null ? null : dialog -> listener.onClick(this));
        return this;
    }
}
