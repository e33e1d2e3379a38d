package biz.garvoza.exlib.sssplash.utils;

import biz.garvoza.exlib.sssplash.model.ConfigSplash;

public class ValidationUtil {

    /** 1 when the config names an SVG path to draw, else 0. */
    public static int hasPath(ConfigSplash config) {
        String path = config.getPathSplash();
        return path != null && !path.isEmpty() ? 1 : 0;
    }
}
