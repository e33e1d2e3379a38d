/*
 * Draws its text twice when stroke is enabled: first as an outline in the configured stroke color
 * and width, then as the normal filled text on top of it. The stroke settings come from XML
 * attributes read once at construction, so the single-argument constructor always leaves the
 * stroke off.
 */
package biz.garvoza.newanavi.drive;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import biz.garvoza.R;

public class AMapSpeedTextView extends TextView {

    /**
     * Stroke settings stay at these defaults (off, width 0) unless attributes are read; the color
     * defaults to white when the attribute is missing.
     */
    private boolean textStroke = false;
    private float textStrokeWidth = 0.0f;
    private int strokeColor;

    public AMapSpeedTextView(Context context) {
        super(context);
    }

    public AMapSpeedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStrokeAttributes(context, attrs);
    }

    public AMapSpeedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStrokeAttributes(context, attrs);
    }

    /**
     * Reads the three stroke attributes from the view's styled attributes, then recycles the
     * TypedArray so it can be reused.
     */
    private void readStrokeAttributes(Context context,AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AMapSpeedTextView);
        textStroke = a.getBoolean(R.styleable.AMapSpeedTextView_speed_textStroke, false);
        textStrokeWidth = a.getFloat(R.styleable.AMapSpeedTextView_speed_textStrokeWidth, 0.0f);
        strokeColor = a.getColor(R.styleable.AMapSpeedTextView_speed_textStrokeColor, Color.WHITE);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When the stroke is on, the outline is drawn before the normal pass, so the fill covers
        // the inner half of the stroke.
        if(textStroke) {
            // draw the outline first, then restore the fill style and original colors
            ColorStateList states = getTextColors();
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setTextAlign(Paint.Align.LEFT);
            getPaint().setStrokeWidth(textStrokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(states);
        }
        super.onDraw(canvas);
    }

};
