/*
 * Shows styled toast messages through one shared Toast whose content view is swapped for each
 * style. CreateInstance inflates all six styled layouts and caches their text views in static
 * fields, so it has to run before any Show method. Each Show method either installs its view,
 * text, position and duration and shows the toast, or, while a toast is still on screen, only
 * updates the text of its own cached view.
 */
package biz.garvoza.newanavi.splash;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import biz.garvoza.R;

public class FatosToast {

	private static Context context;
	private static View toastView;
	private static View startPosToastView;
	private static View redToastView;
	private static View yellowToastView;
	private static View blueToastView;
	private static View transToastView;
	private static TextView iconText;
	private static TextView redText;
	private static TextView yellowText;
	private static TextView blueText;
	private static TextView startPosText;
	private static TextView transText;

	// 커스텀 토스트용.
	private static Toast toast;

	/**
	 * Replaces any earlier context, views and toast; the activity is used only for its layout
	 * inflater.
	 */
	public static void CreateInstance(Context context, Activity activity) {

		FatosToast.context = context;
		toast = new Toast(FatosToast.context);
		LayoutInflater inflater = activity.getLayoutInflater();
		startPosToastView = inflater.inflate(R.layout.fatos_startpos_toast, null);
		toastView = inflater.inflate(R.layout.fatos_toast, null);
		redToastView = inflater.inflate(R.layout.fatos_red_toast, null);
		yellowToastView = inflater.inflate(R.layout.fatos_toast_vol2, null);
		blueToastView = inflater.inflate(R.layout.fatos_blue_toast, null);
		transToastView = inflater.inflate(R.layout.fatos_trans, null);

		startPosText = (TextView) startPosToastView.findViewById(R.id.text_fatos_starticon);
		iconText = (TextView) toastView.findViewById(R.id.text_fatos_icon);
		redText = (TextView) redToastView.findViewById(R.id.text_fatos_red);
		yellowText = (TextView) yellowToastView.findViewById(R.id.text_fatos_yellow);
		blueText = (TextView) blueToastView.findViewById(R.id.text_fatos_blue);
		transText = (TextView) transToastView.findViewById(R.id.text_fatos_trans);
	}

	public static void ShowFatos(String str) {
		// The toast counts as free when it has no view yet or its view is no longer shown. If
		// another style is still showing, the else branch updates this style's hidden text view,
		// so the visible message does not change.
		if (null == toast.getView() || false == toast.getView().isShown()) {
			toast.setView(toastView);
			iconText.setText(str);
			// Bottom-center, raised 70 pixels from the bottom edge.
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 70);
			toast.setDuration(Toast.LENGTH_LONG);

			toast.show();
		} else { // 토스트 메시지가 아직 출력중인 경우 바로 출력 텍스트만 바꾼다.
			iconText.setText(str);
		}
	}

	/**
	 * Same flow as ShowFatos, using the blue layout and its text view.
	 */
	public static void ShowFatosBlue(String str) {
		if (null == toast.getView() || false == toast.getView().isShown()) {
			toast.setView(blueToastView);
			blueText.setText(str);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 70);
			toast.setDuration(Toast.LENGTH_LONG);

			toast.show();
		} else { // 토스트 메시지가 아직 출력중인 경우 바로 출력 텍스트만 바꾼다.
			blueText.setText(str);
		}
	}

	/**
	 * Same flow as ShowFatos, using the red layout and its text view.
	 */
	public static void ShowFatosRed(String str) {
		if (null == toast.getView() || false == toast.getView().isShown()) {
			toast.setView(redToastView);
			redText.setText(str);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 70);
			toast.setDuration(Toast.LENGTH_LONG);

			toast.show();
		} else { // 토스트 메시지가 아직 출력중인 경우 바로 출력 텍스트만 바꾼다.
			redText.setText(str);
		}
	}

	public static void ShowFatosSetStartPos(String str) {
		if (null == toast.getView() || false == toast.getView().isShown()) {
			toast.setView(startPosToastView);
			startPosText.setText(str);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 70);
			// Short duration, unlike the long duration used by most other styles.
			toast.setDuration(Toast.LENGTH_SHORT);

			toast.show();
		} else { // 토스트 메시지가 아직 출력중인 경우 바로 출력 텍스트만 바꾼다.
			startPosText.setText(str);
		}
	}

	public static void ShowFatosTrans(String str) {
		if (null == toast.getView() || false == toast.getView().isShown()) {
			toast.setView(transToastView);
			transText.setText(str);
			// Raised 100 pixels, higher than the 70 used by the other styles.
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 100);
			toast.setDuration(Toast.LENGTH_LONG);

			toast.show();
		} else { // 토스트 메시지가 아직 출력중인 경우 바로 출력 텍스트만 바꾼다.
			transText.setText(str);
		}
	}

	public static void ShowFatosYellow(String str) {
		if (null == toast.getView() || false == toast.getView().isShown()) {
			toast.setView(yellowToastView);
			yellowText.setText(str);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 70);
			toast.setDuration(Toast.LENGTH_LONG);

			toast.show();
		} else { // 토스트 메시지가 아직 출력중인 경우 바로 출력 텍스트만 바꾼다.
			yellowText.setText(str);
		}
	}

	/**
	 * Same yellow view as ShowFatosYellow, but with the short duration.
	 */
	public static void ShowFatosYellowShort(String str) {
		if (null == toast.getView() || false == toast.getView().isShown()) {
			toast.setView(yellowToastView);
			yellowText.setText(str);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 70);
			toast.setDuration(Toast.LENGTH_SHORT);

			toast.show();
		} else { // 토스트 메시지가 아직 출력중인 경우 바로 출력 텍스트만 바꾼다.
			yellowText.setText(str);
		}
	}

}
