/*
 * Holds a splash screen's settings as plain fields with defaults, so a caller only sets what
 * differs. Unless replaced, the logo zooms in over 1000 ms, and the title is black, size 20, and
 * fades in over 1000 ms. The path group (path string, size, stroke, fill and its two durations) is
 * read through getters only.
 */
package biz.garvoza.exlib.sssplash.model;

import com.daimajia.androidanimations.library.Techniques;

/**
 * What a splash screen shows and how it animates: the logo, the title, and an optional SVG path
 * drawn by a path loader. Durations are in milliseconds; colours are colour resource ids.
 */
public class ConfigSplash {

    /**
     * Stays 0 until setLogoSplash is called.
     */
    private int logoSplash;
    private int animLogoSplashDuration = 1000;
    /**
     * An animation technique from the AndroidViewAnimations library; ZoomIn unless replaced.
     */
    private Techniques animLogoSplashTechnique = Techniques.ZoomIn;
    private boolean enableAni = true;

    /**
     * A colour resource id, not an ARGB value, so it must be resolved through resources before it
     * is applied to text.
     */
    private int titleTextColor = android.R.color.black;
    private float titleTextSize = 20f;
    private int animTitleDuration = 1000;
    private Techniques animTitleTechnique = Techniques.FadeIn;
    private String titleFont = "";

    /**
     * An empty or null path makes ValidationUtil.hasPath return 0.
     */
    private String pathSplash = "";
    private int originalWidth = 400;
    private int originalHeight = 400;
    private int pathSplashStrokeSize = 3;
    /**
     * Both path colours are resource ids as well, black for the stroke and white for the fill.
     */
    private int pathSplashStrokeColor = android.R.color.black;
    private int pathSplashFillColor = android.R.color.white;
    /**
     * The stroke-drawing phase defaults to 2000 ms and the filling phase to 1000 ms.
     */
    private int animPathStrokeDrawingDuration = 2000;
    private int animPathFillingDuration = 1000;

    public int getLogoSplash() {
        return logoSplash;
    }

    public void setLogoSplash(int logoSplash) {
        this.logoSplash = logoSplash;
    }

    public int getAnimLogoSplashDuration() {
        return animLogoSplashDuration;
    }

    public void setAnimLogoSplashDuration(int animLogoSplashDuration) {
        this.animLogoSplashDuration = animLogoSplashDuration;
    }

    public Techniques getAnimLogoSplashTechnique() {
        return animLogoSplashTechnique;
    }

    public void setAnimLogoSplashTechnique(Techniques animLogoSplashTechnique) {
        this.animLogoSplashTechnique = animLogoSplashTechnique;
    }

    public boolean getEnableAni() {
        return enableAni;
    }

    public void setEnableAni(boolean enableAni) {
        this.enableAni = enableAni;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public float getTitleTextSize() {
        return titleTextSize;
    }

    public void setTitleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public int getAnimTitleDuration() {
        return animTitleDuration;
    }

    public void setAnimTitleDuration(int animTitleDuration) {
        this.animTitleDuration = animTitleDuration;
    }

    public Techniques getAnimTitleTechnique() {
        return animTitleTechnique;
    }

    public void setAnimTitleTechnique(Techniques animTitleTechnique) {
        this.animTitleTechnique = animTitleTechnique;
    }

    /** The title's font asset path; "" keeps the default typeface. */
    public String getTitleFont() {
        return titleFont;
    }

    public String getPathSplash() {
        return pathSplash;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public int getPathSplashStrokeSize() {
        return pathSplashStrokeSize;
    }

    public int getPathSplashStrokeColor() {
        return pathSplashStrokeColor;
    }

    public int getPathSplashFillColor() {
        return pathSplashFillColor;
    }

    public int getAnimPathStrokeDrawingDuration() {
        return animPathStrokeDrawingDuration;
    }

    public int getAnimPathFillingDuration() {
        return animPathFillingDuration;
    }
}
