package biz.garvoza.exlib.fatoslayout.config;

import android.content.Context;

/**
 * The design resolution the app's layouts were drawn for (width, height, scale and mode), set
 * once by the application. The layouts use Android's own density scaling.
 */
public class AMapSCConfig {

    private static AMapSCConfig instance;

    private final int designWidth;
    private final int designHeight;
    private final double scale;
    private final int mode;
    private boolean debug;

    private AMapSCConfig(int designWidth, int designHeight, double scale, int mode) {
        this.designWidth = designWidth;
        this.designHeight = designHeight;
        this.scale = scale;
        this.mode = mode;
    }

    public static synchronized AMapSCConfig create(Context context, int designWidth, int designHeight, double scale, int mode) {
        instance = new AMapSCConfig(designWidth, designHeight, scale, mode);
        return instance;
    }

    public static synchronized AMapSCConfig getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
