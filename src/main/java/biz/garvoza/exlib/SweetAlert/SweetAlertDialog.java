/*
 * Subclasses the library dialog so that each setter returns this type and can be chained, and so
 * that click listeners receive this type. The three-argument constructor applies the custom image
 * right after the library constructor has set up the alert type.
 */
package biz.garvoza.exlib.SweetAlert;

import android.content.Context;

/**
 * The served SweetAlertDialog (cn.pedant 1.3) with the project's constructor that also takes the
 * dialog's custom image. Setters and click listeners are typed to this class so that calls chain.
 */
public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {

    /**
     * Same shape as the library's listener but typed to this subclass, so callbacks need no cast.
     */
    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int alertType, int customImageRes) {
        super(context, alertType);
        setCustomImage(customImageRes);
    }

    @Override
    public SweetAlertDialog setTitleText(String text) {
        super.setTitleText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setContentText(String text) {
        super.setContentText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setCancelText(String text) {
        super.setCancelText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setConfirmText(String text) {
        super.setConfirmText(text);
        return this;
    }

    @Override
    public SweetAlertDialog showCancelButton(boolean show) {
        super.showCancelButton(show);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(final OnSweetClickListener listener) {
        // A null listener clears the library's listener; otherwise the wrapper ignores the dialog
        // the library passes and hands the listener this, typed as the subclass.
        super.setCancelClickListener(listener == null ? null : dialog -> listener.onClick(this));
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(final OnSweetClickListener listener) {
        super.setConfirmClickListener(listener == null ? null : dialog -> listener.onClick(this));
        return this;
    }
}
