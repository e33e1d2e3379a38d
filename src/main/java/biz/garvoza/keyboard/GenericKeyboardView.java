/*
 * Draws the standard KeyboardView first, then paints over most keys with the app's own nine-patch
 * backgrounds, centered icons and 25-pixel labels. Keys whose first code is a digit keep the
 * standard look unless they are modifiers, and sticky keys always keep it.
 */
package biz.garvoza.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import biz.garvoza.R;

public class GenericKeyboardView extends KeyboardView {

	public GenericKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Context context = getContext();
		
		/*
		 * draw selector start
		 */
		Paint paint = new Paint();
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		paint.setTextSize(25);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);

		// A key is repainted when it is a modifier or its first code is not a digit character, and
		// it is not sticky. For example, code 97 is repainted and code 49 is not.
		for(Keyboard.Key key: getKeyboard().getKeys()){
			if ((key.modifier || !Character.isDigit(key.codes[0])) && !key.sticky) {

				if(key.codes[0] == 95){// drawn as a blank disabled key
					// The key's pressed flag is forced to true, and only the disabled background
					// is drawn on it, so it never shows an icon or label.
					key.pressed = true;
					NinePatchDrawable dark =(NinePatchDrawable) context.getResources().getDrawable(R.drawable.m_keyboard_light_dis);
					dark.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
					dark.draw(canvas);
					continue;
				}

				// The pressed check comes first, so a pressed search key shows the selected
				// background rather than the search one.
				int drawId = R.drawable.m_keyboard_dark_nor; // default key
				if (key.pressed == true) {
					drawId = R.drawable.m_keyboard_light_sel; // pressed key
				} else if (key.codes[0] == -4) {
					drawId = R.drawable.m_keyboard_search_nor; // search key
				}
				
				NinePatchDrawable dark =(NinePatchDrawable) context.getResources().getDrawable(drawId);
				dark.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
				dark.draw(canvas);

				/*
				 * 특수 아이콘 처리
				 */
				Drawable icon = key.icon;
				// The icon keeps the size of its current bounds and is centered in the key, with
				// iconR holding the top edge. A key at x 0 of width 100 with a 40-wide icon gets
				// left 30 and right 70. Keys with an icon skip the label.
				if(icon!=null){
					int iconL = (key.x + (key.width / 2)) - (icon.getBounds().width() / 2);
					int iconR = key.y + ((key.height / 2) - (key.icon.getBounds().height() / 2));
					int left = iconL;
					int top = iconR;
					int right = iconL + key.icon.getBounds().width();
					int bottom = iconR + key.icon.getBounds().height();
					icon.setBounds(left, top, right, bottom);
					icon.draw(canvas);
					continue;
				}

				CharSequence label = key.label;
				if (label != null) {
					// The CENTER alignment centers the label horizontally, and its baseline sits
					// 12 pixels below the key's middle.
					canvas.drawText(label.toString(), key.x + (key.width / 2), key.y + (key.height / 2) + 12, paint);
				}
			}
			
		}
		
		/*
		 * draw selector end
		 */
	}
}
