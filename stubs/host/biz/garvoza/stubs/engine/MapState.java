// Stand-in for libnavi.so: the state of one map handle (level, angle, tilt, centre, position, view
// mode, visibility) and the plain projection between the screen, the world unit and WGS84. Nothing
// is drawn.
package biz.garvoza.stubs.engine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MapState {
    /** World unit of the app: (degrees + 180) × 1048576, as AMapPositionManager.mglDegreeToWorld. */
    static final double WORLD_PER_DEGREE = 1048576.0;
    static final float LEVEL_MIN = 0.05f;
    static final float LEVEL_MAX = 18.5f;
    /** World units per pixel at level 0 (about 0.4 m); each level up doubles the scale. */
    static final double UNITS_PER_PIXEL_AT_0 = 4.0;

    float level = 10f;
    float angle;
    float tilt;
    float centerX = 0.5f;
    float centerY = 0.5f;
    int posX = toWorld(0);
    int posY = toWorld(0);
    int viewMode;
    int width;
    int height;
    double dpi;
    boolean zooming;
    /** The trip file shown (nativeMapSetTripSession). */
    String tripPath;
    final Map<Integer, Boolean> visible = new HashMap<>();
    final Map<Integer, Boolean> baseLayers = new HashMap<>();

    static int toWorld(double degree) {
        return (int) ((degree + 180) * WORLD_PER_DEGREE + 0.5);
    }

    static double toDegree(int world) {
        return world / WORLD_PER_DEGREE - 180;
    }

    double unitsPerPixel() {
        return UNITS_PER_PIXEL_AT_0 * Math.pow(2, level);
    }

    int viewWidth() {
        return width > 0 ? width : Math.max(Engine.screenWidth, 1);
    }

    int viewHeight() {
        return height > 0 ? height : Math.max(Engine.screenHeight, 1);
    }

    /**
     * World offset of a screen offset in pixels (x right, y down). The map angle turns the view:
     * angle -h puts heading h at the top of the screen.
     */
    double[] worldOffset(double dx, double dy) {
        double a = Math.toRadians(angle);
        double u = unitsPerPixel();
        return new double[]{u * (dx * Math.cos(a) + dy * Math.sin(a)), u * (dx * Math.sin(a) - dy * Math.cos(a))};
    }

    /** World point under the pixel (px, py), origin top left. */
    int[] screenToWorld(double px, double py) {
        double[] d = worldOffset(px - centerX * viewWidth(), py - centerY * viewHeight());
        return new int[]{(int) Math.round(posX + d[0]), (int) Math.round(posY + d[1])};
    }

    /** Pixel (origin top left) where the world point shows. */
    double[] worldToScreen(int wx, int wy) {
        double a = Math.toRadians(angle);
        double u = unitsPerPixel();
        double ex = (wx - posX) / u;
        double ny = (wy - posY) / u;
        // The offset matrix is its own inverse.
        return new double[]{centerX * viewWidth() + ex * Math.cos(a) + ny * Math.sin(a),
                centerY * viewHeight() + ex * Math.sin(a) - ny * Math.cos(a)};
    }

    /** Moves the map so that what was under a pixel is now dx, dy pixels further. */
    void pan(float dx, float dy) {
        double[] d = worldOffset(dx, dy);
        posX = (int) Math.round(posX - d[0]);
        posY = (int) Math.round(posY - d[1]);
    }

    /** A pinch factor above 1 (fingers apart) brings the map closer, which is a lower level. */
    void scale(float factor) {
        if (factor <= 0) {
            return;
        }
        level = Math.max(LEVEL_MIN, Math.min(LEVEL_MAX, level - (float) (Math.log(factor) / Math.log(2))));
    }

    void rotate(float degrees) {
        angle = (angle + degrees) % 360f;
    }

    boolean isVisible(int objType) {
        Boolean v = visible.get(objType);
        return v == null || v;
    }

    /**
     * The level and centre (lon, lat) that show all the points (lon, lat) north up in this map's
     * view, a tenth of it left free on each side; false without points.
     */
    boolean fit(List<double[]> points, float[] level, double[] pos) {
        if (points.isEmpty()) {
            return false;
        }
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (double[] p : points) {
            minX = Math.min(minX, toWorld(p[0]));
            maxX = Math.max(maxX, toWorld(p[0]));
            minY = Math.min(minY, toWorld(p[1]));
            maxY = Math.max(maxY, toWorld(p[1]));
        }
        double units = Math.max((maxX - minX) / (viewWidth() * 0.8), (maxY - minY) / (viewHeight() * 0.8));
        double l = units > 0 ? Math.log(units / UNITS_PER_PIXEL_AT_0) / Math.log(2) : LEVEL_MIN;
        level[0] = (float) Math.max(LEVEL_MIN, Math.min(LEVEL_MAX, l));
        pos[0] = toDegree((int) Math.round((minX + maxX) / 2));
        pos[1] = toDegree((int) Math.round((minY + maxY) / 2));
        return true;
    }
}
