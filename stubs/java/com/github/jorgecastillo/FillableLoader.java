// Replaces FillableLoader of the fillableloaders library (com.github.jorgecastillo), which no registry serves.
package com.github.jorgecastillo;

import android.content.Context;
import android.view.View;

import com.github.jorgecastillo.clippingtransforms.PlainClippingTransform;
import com.github.jorgecastillo.listener.OnStateChangeListener;

/**
 * A view that traces an SVG path and then fills it. It keeps the settings its builder gives and
 * stays in the not-started state, showing nothing, as nothing here starts it.
 */
public class FillableLoader extends View {

    final String svgPath;
    final int originalWidth;
    final int originalHeight;
    final int strokeWidth;
    final int strokeColor;
    final int fillColor;
    final int strokeDrawingDuration;
    final int fillDuration;
    final PlainClippingTransform clippingTransform;
    private OnStateChangeListener onStateChangeListener;

    FillableLoader(Context context, FillableLoaderBuilder builder) {
        super(context);
        svgPath = builder.svgPath;
        originalWidth = builder.originalWidth;
        originalHeight = builder.originalHeight;
        strokeWidth = builder.strokeWidth;
        strokeColor = builder.strokeColor;
        fillColor = builder.fillColor;
        strokeDrawingDuration = builder.strokeDrawingDuration;
        fillDuration = builder.fillDuration;
        clippingTransform = builder.clippingTransform;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.onStateChangeListener = listener;
    }
}
