// Replaces FillableLoaderBuilder of the fillableloaders library (com.github.jorgecastillo), which no registry serves.
package com.github.jorgecastillo;

import android.view.ViewGroup;

import com.github.jorgecastillo.clippingtransforms.PlainClippingTransform;

/** Collects a FillableLoader's settings; build() creates it inside the parent view. */
public class FillableLoaderBuilder {

    private ViewGroup parentView;
    private ViewGroup.LayoutParams layoutParams;
    String svgPath;
    int originalWidth;
    int originalHeight;
    int strokeWidth;
    int strokeColor;
    int fillColor;
    int strokeDrawingDuration;
    int fillDuration;
    PlainClippingTransform clippingTransform;

    public FillableLoaderBuilder parentView(ViewGroup parentView) {
        this.parentView = parentView;
        return this;
    }

    public FillableLoaderBuilder layoutParams(ViewGroup.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        return this;
    }

    public FillableLoaderBuilder svgPath(String svgPath) {
        this.svgPath = svgPath;
        return this;
    }

    public FillableLoaderBuilder originalDimensions(int width, int height) {
        this.originalWidth = width;
        this.originalHeight = height;
        return this;
    }

    public FillableLoaderBuilder strokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public FillableLoaderBuilder strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public FillableLoaderBuilder fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public FillableLoaderBuilder strokeDrawingDuration(int duration) {
        this.strokeDrawingDuration = duration;
        return this;
    }

    public FillableLoaderBuilder fillDuration(int duration) {
        this.fillDuration = duration;
        return this;
    }

    public FillableLoaderBuilder clippingTransform(PlainClippingTransform clippingTransform) {
        this.clippingTransform = clippingTransform;
        return this;
    }

    /**
     * In this stub, build() fills in no defaults, so any setting that was never given reaches the
     * loader as zero or null, unlike the library's builder, which supplies defaults for unset
     * settings.
     */
    public FillableLoader build() {
        FillableLoader loader = new FillableLoader(parentView.getContext(), this);
        parentView.addView(loader, layoutParams);
        return loader;
    }
}
