/*
 * Builds an Android dialog from the truck_alert_dialog layout that shows a different frame for
 * each integer alert type and can be sized as a fraction of the screen. Text, button labels and
 * listeners may be set before or after the dialog is created. Each setter stores its value and
 * writes it to a view only once onCreate has looked the views up, and onCreate then replays the
 * stored values before applying the type. One type starts a countdown that writes the remaining
 * seconds into a counter view and calls the confirm listener when time runs out. Both dismiss and
 * a later type change cancel that countdown.
 */
package biz.garvoza.exlib.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.garvoza.R;

import cn.pedant.SweetAlert.ProgressHelper;
import cn.pedant.SweetAlert.SuccessTickView;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Serves as the click listener for both buttons, and onClick tells them apart by view id.
 */
public class SweetAlertDialogForTruck extends Dialog implements View.OnClickListener {

	/**
	 * Clickable layout used as the confirm button; its label is written to confirmTextView rather
	 * than to this view.
	 */
	private LinearLayout confirmButtonLayout;
	private Button cancelButton;

	private FrameLayout errorFrame;
	private FrameLayout successFrame;
	private FrameLayout progressFrame;
	private FrameLayout warningFrame;
	/**
	 * Looked up by the same id as warningFrame, so both fields hold one view, and hiding this one
	 * in hideAllFrames hides the frame that the warning types show.
	 */
	private FrameLayout warningContainer;
	private FrameLayout progressDialogFrame;
	private TextView counterView;
	/**
	 * Taken from progressFrame's background in onCreate and null before that, so starting or
	 * stopping it needs onCreate to have run first.
	 */
	private AnimationDrawable progressAnimation;

	private SuccessTickView successTickView;

	//Error
	private ImageView errorXImage;

	//Success
	private View maskLeft;
	private View maskRight;

	private TextView titleView;
	private TextView contentTextView;
	private TextView confirmTextView;

	/**
	 * These values are kept so that setters called before onCreate still take effect when onCreate
	 * replays them into the views.
	 */
	private String titleText;
	private String contentText;
	private String cancelText;
	private String confirmText;
	private int alertType;
	private boolean cancelButtonShown;
	private boolean contentTextShown;
	private Drawable customImage;
	private Context context;
	/**
	 * Each dialog owns its countdown; its dismiss cancels it.
	 */
	private AutoRGStartTimer countDownTimer;

	private View contentView;
	private Animation errorFrameAnimation;
	private AnimationSet errorXAnimation;
	private AnimationSet successAnimationSet;
	private Animation maskRightAnimation;

	/**
	 * Clears every pending callback on the handler first, so nothing queued earlier runs after it,
	 * then shows the progress frame and starts a 6-second countdown along with the frame
	 * animation.
	 */
	private final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
			handler.removeCallbacks(showProgressRunnable);
			handler.removeCallbacksAndMessages(null);

			FrameLayout alertDialogFrame = progressFrame;

			alertDialogFrame.setVisibility(View.VISIBLE);

            countDownTimer = new AutoRGStartTimer(6000, 1000);
            countDownTimer.start();
			progressAnimation.start();
        }
    };
	/**
	 * Bound to the main looper so its callbacks run on the UI thread; dismiss clears everything
	 * queued on it.
	 */
	private Handler handler =  new Handler(Looper.getMainLooper());

	/**
	 * When false, onBackPressed does nothing at all, not even the superclass handling.
	 */
	private boolean backPressEnabled = true;

	private OnSweetClickListener cancelListener;
	private OnSweetClickListener confirmListener;
	private ProgressHelper progressHelper;

	/**
	 * Fractions of the screen size applied in onCreate; a value of 0, which the constructors
	 * without ratios leave in place, keeps the layout's own size.
	 */
	private float widthRatio;
	private float heightRatio;

	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built dialog.
	 */
	private static volatile SweetAlertDialogForTruck instance;

	/**
	 * These are the values applyAlertType switches on; NORMAL_TYPE and PROGRESS_TYPE have no case
	 * there, so no frame is made visible for them.
	 */
	public static final int NORMAL_TYPE = 0;
	public static final int ERROR_TYPE = 1;
	public static final int SUCCESS_TYPE = 2;
	public static final int WARNING_TYPE = 3;
	public static final int CUSTOM_IMAGE_TYPE = 4;
	public static final int PROGRESS_TYPE = 5;
	public static final int TMSDG_TYPE = 6;
	public static final int TMSDG_TYPE2 = 7;
	public static final int TMSDG_TYPE3 = 8;

	public SweetAlertDialogForTruck(Context context) {
		this(context, SweetAlertDialogForTruck.NORMAL_TYPE, R.drawable.icon_popup_route);
	}

	public SweetAlertDialogForTruck(Context context, int alertType) {
		this(context, alertType, R.drawable.icon_popup_route);
	}

	/**
	 * Back key cancels the dialog but touching outside does not; views exist only after onCreate,
	 * so setters called before show only store their values.
	 */
	public SweetAlertDialogForTruck(Context context, int alertType, int resDraw) {
		super(context, R.style.alert_dialog);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		progressHelper = new ProgressHelper(context);
		this.alertType = alertType;
		this.context = context;
	}

	/**
	 * A call with a new context builds the dialog; later calls with the same context return it and
	 * ignore their type and ratios.
	 */
	public static SweetAlertDialogForTruck getInstance(Context context, int alertType, float widthRatio, float heightRatio) {
        // Contexts are compared by identity, so a different context replaces the shared instance;
        // the previous dialog is not dismissed here.
        if(instance == null || instance.context != context) {
            synchronized (SweetAlertDialogForTruck.class) {
                if(instance == null || instance.context != context) {
                    instance = new SweetAlertDialogForTruck(context, alertType, widthRatio, heightRatio);
                }
            }
        }
        return instance;
    }

	public SweetAlertDialogForTruck(Context context, int alertType, float widthRatio, float heightRatio) {
		this(context, alertType, R.drawable.icon_popup_route);
		this.widthRatio = widthRatio;
		this.heightRatio = heightRatio;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.truck_alert_dialog);

		// Example: with a screen 1080 px wide and widthRatio 0.8, the window width becomes 864 px;
		// a ratio of 0 or less leaves that attribute untouched.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		int width = (int)(dm.widthPixels * widthRatio);
		int height = (int)(dm.heightPixels * heightRatio);

		if (widthRatio > 0) {
			getWindow().getAttributes().width = width;
		}
		if (heightRatio > 0) {
			getWindow().getAttributes().height = height;
		}

		warningFrame = findViewById(R.id.warning_frame);
		// applyAlertType treats a null contentView as not yet created and returns early.
		contentView = getWindow().getDecorView().findViewById(android.R.id.content);
		titleView = findViewById(R.id.title_text);
		contentTextView = findViewById(R.id.content_text);

		errorFrame = findViewById(R.id.error_frame);
		confirmTextView = findViewById(R.id.confirm_text);

		progressFrame = findViewById(R.id.fl_progress);
		// The cast below only works if summary_counter is an animation-list drawable.
		progressFrame.setBackgroundResource(R.drawable.summary_counter);
		progressAnimation = (AnimationDrawable) progressFrame.getBackground();

		errorXImage = errorFrame.findViewById(R.id.error_x);

		successFrame = findViewById(R.id.success_frame);

		progressDialogFrame = findViewById(R.id.progress_dialog);

		successTickView = successFrame.findViewById(R.id.success_tick);
		counterView = findViewById(R.id.m_txtCounter);
		maskLeft = successFrame.findViewById(R.id.mask_left);
		maskRight = successFrame.findViewById(R.id.mask_right);

		warningContainer = findViewById(R.id.warning_frame);

		confirmButtonLayout = findViewById(R.id.confirm_button);
		// Swaps pressed and normal backgrounds on down and up; returning false lets the click
		// still reach onClick.
		confirmButtonLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					confirmButtonLayout.setBackgroundResource(R.drawable.popup_button_right_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					confirmButtonLayout.setBackgroundResource(R.drawable.popup_button_right_nor);
				}
				return false;
			}
		});
		cancelButton = findViewById(R.id.cancel_button);
		// Hidden by default; the setCancelText replay below shows it again if a cancel text was
		// stored before creation.
		cancelButton.setVisibility(View.GONE);
		cancelButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					cancelButton.setBackgroundResource(R.drawable.popup_button_left_sel);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					cancelButton.setBackgroundResource(R.drawable.popup_button_left_nor);
				}
				return false;
			}
		});

		progressHelper.setProgressWheel((ProgressWheel) findViewById(R.id.progressWheel));

		confirmButtonLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// The type is applied last with isChangeIntoCreate true, so no frames are hidden, no
		// earlier timer is cancelled and no type animation runs.
		setTitleText(titleText);
		setContentText(contentText);
		setCancelText(cancelText);
		setConfirmText(confirmText);
		applyAlertType(alertType, true);
	}

	@Override
	protected void onStart() {
	}

    @Override
	public void cancel() {
		animateDismiss(true);
	}

	/**
	 * dismiss runs first so that the countdown and queued callbacks stop before the superclass
	 * handling.
	 */
	@Override
	public void onBackPressed() {
		if (backPressEnabled) {
			dismiss();
			super.onBackPressed();
		}
	}

	@Override
	public void dismiss() {
		// A timer exists only when the frame animation was started with it, so the animation is
		// stopped only in that case.
		if(countDownTimer != null) {
			progressAnimation.stop();
			countDownTimer.cancel();
		}

		if(null != handler) {
            handler.removeCallbacks(showProgressRunnable);
			handler.removeCallbacksAndMessages(null);
        }

		super.dismiss();
	}

	private void animateDismiss(boolean cancel) {
	}

	public void dismissWithAnimation() {
		animateDismiss(false);
	}

	/**
	 * After onCreate this hides every frame, cancels any countdown, shows the new type's frame and
	 * runs its animation; before onCreate it only stores the type.
	 */
	public void changeAlertType(int alertType) {
		applyAlertType(alertType, false);
	}

    public class AutoRGStartTimer extends CountDownTimer {
		public AutoRGStartTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so a remaining time of 4999 ms shows as "4".
            counterView.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            // Running out of time acts like a confirm press: the confirm listener receives this
            // dialog.
            confirmListener.onClick(SweetAlertDialogForTruck.this);
        }
    }

	//	Set dialog with new mode
	private void applyAlertType(int alertType, boolean isChangeIntoCreate) {
		// Stored before the early return so that onCreate's replay applies a type set before
		// creation.
		this.alertType = alertType;

		if (contentView == null) {
			return;
		}

		// Only a change hides the previous frames; the old timer is cancelled and nulled so that
		// only TMSDG_TYPE2 below leaves a running countdown.
		if (!isChangeIntoCreate) {
			hideAllFrames();
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}
		}

		switch (this.alertType) {
			case ERROR_TYPE:
				errorFrame.setVisibility(View.VISIBLE);
				break;
			case SUCCESS_TYPE:
				successFrame.setVisibility(View.VISIBLE);
				if (successAnimationSet != null) {
					maskLeft.startAnimation(successAnimationSet.getAnimations().get(0));
					maskRight.startAnimation(successAnimationSet.getAnimations().get(1));
				}
				break;
			case WARNING_TYPE:
				warningFrame.setVisibility(View.VISIBLE);
				break;
			case CUSTOM_IMAGE_TYPE:
				setCustomImage(customImage);
				break;
			// TMSDG_TYPE3 and TMSDG_TYPE both show the warning frame with the progress frame
			// hidden.
			case TMSDG_TYPE3:
				progressFrame.setVisibility(View.GONE);
				warningFrame.setVisibility(View.VISIBLE);
				break;
			case TMSDG_TYPE:
				progressFrame.setVisibility(View.GONE);
				warningFrame.setVisibility(View.VISIBLE);
				break;
			// Shows both frames and starts a 5-second countdown, ticking each second, that ends by
			// calling the confirm listener.
			case TMSDG_TYPE2:
				progressFrame.setVisibility(View.VISIBLE);
				warningFrame.setVisibility(View.VISIBLE);

				countDownTimer = new AutoRGStartTimer(5000, 1000);
				countDownTimer.start();
				progressAnimation.start();
				break;
		}
		// Type animations play only on a change, not on the first display.
		if (!isChangeIntoCreate) {
			startTypeAnimation();
		}
	}

	//  Start type specific animation
	private void startTypeAnimation() {
		// Error animations run only when they have been set; the success tick animation always
		// starts.
		if (alertType == ERROR_TYPE) {
			if (errorFrameAnimation != null) {
				errorFrame.startAnimation(errorFrameAnimation);
			}
			if (errorXAnimation != null) {
				errorXImage.startAnimation(errorXAnimation);
			}
		} else if (alertType == SUCCESS_TYPE) {
			successTickView.startTickAnim();
			if (maskRightAnimation != null) {
				maskRight.startAnimation(maskRightAnimation);
			}
		}
	}

	// Hide all frames
	private void hideAllFrames() {
		// progressFrame is not among these, so the TMSDG cases set its visibility themselves; the
		// confirm button is forced back to visible.
		errorFrame.setVisibility(View.GONE);
		successFrame.setVisibility(View.GONE);
		warningContainer.setVisibility(View.GONE);
		progressDialogFrame.setVisibility(View.GONE);
		confirmButtonLayout.setVisibility(View.VISIBLE);

		errorFrame.clearAnimation();
		errorXImage.clearAnimation();
		successTickView.clearAnimation();
		maskLeft.clearAnimation();
		maskRight.clearAnimation();
	}

    /**
     * A null text clears the stored value but leaves the view's current text as it is.
     */
    public SweetAlertDialogForTruck setTitleText(String text) {
		this.titleText = text;
		if (titleView != null && this.titleText != null) {
			titleView.setText(this.titleText);
		}
		return this;
	}

	public SweetAlertDialogForTruck setContentText(String text) {
		this.contentText = text;
		// A non-null text also makes the content view visible.
		if (contentTextView != null && text != null) {
			showContentText(true);
			contentTextView.setText(this.contentText);
		}
		return this;
	}

	public SweetAlertDialogForTruck showCancelButton(boolean isShow) {
		this.cancelButtonShown = isShow;
		if (cancelButton != null) {
			cancelButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public SweetAlertDialogForTruck showContentText(boolean isShow) {
		this.contentTextShown = isShow;
		if (contentTextView != null) {
			contentTextView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public SweetAlertDialogForTruck setCustomImage(Drawable drawable) {
		this.customImage = drawable;
		return this;
	}

	public SweetAlertDialogForTruck setCustomImage(int resourceId) {
		return setCustomImage(getContext().getResources().getDrawable(resourceId));
	}

    public SweetAlertDialogForTruck setCancelText(String text) {
		this.cancelText = text;
		// A non-null text also makes the cancel button visible.
		if (cancelButton != null && this.cancelText != null) {
			showCancelButton(true);
			cancelButton.setText(this.cancelText);
		}
		return this;
	}

	public SweetAlertDialogForTruck setConfirmText(String text) {
		this.confirmText = text;
		if (confirmTextView != null && this.confirmText != null) {
			confirmTextView.setText(this.confirmText);
		}
		return this;
	}

	public SweetAlertDialogForTruck setCancelClickListener(OnSweetClickListener listener) {
		this.cancelListener = listener;
		return this;
	}

	public SweetAlertDialogForTruck setConfirmClickListener(OnSweetClickListener listener) {
		this.confirmListener = listener;
		return this;
	}

	/**
	 * With false, the back key is ignored, and touching outside already never cancels the dialog.
	 */
	public SweetAlertDialogForTruck setEnableBackBtn(boolean enable) {
		this.backPressEnabled = enable;
		return this;
	}

	/**
	 * The real Listener will be set to the SweetAlertDialog, if you want to dismiss the dialog, also call {@link SweetAlertDialogForTruck#dismiss()} in your listener.
	 */

	@Override
	public void onClick(View v) {

		// Without a listener, either button falls back to dismissWithAnimation.
		if (v.getId() == R.id.cancel_button) {
			if (cancelListener != null) {
				cancelListener.onClick(SweetAlertDialogForTruck.this);
			} else {
				dismissWithAnimation();
			}
		} else if (v.getId() == R.id.confirm_button) {
			if (confirmListener != null) {
				confirmListener.onClick(SweetAlertDialogForTruck.this);
			} else {
				dismissWithAnimation();
			}
		}
	}

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialogForTruck SweetAlertDialogForTruck);
	}

	/**
	 * @return progressHelper
	 */

	public ProgressHelper getProgressHelper() {
		return progressHelper;
	}

	/**
	 * Returns the stored type, which is already set before onCreate.
	 */
	public int getAlerType() {
		return alertType;
	}

	public String getTitleText() {
		return titleText;
	}

	public String getContentText() {
		return contentText;
	}

	public boolean isShowCancelButton() {
		return cancelButtonShown;
	}

	public boolean isShowContentText() {
		return contentTextShown;
	}

	public String getCancelText() {
		return cancelText;
	}

	public String getConfirmText() {
		return confirmText;
	}

}
