package app.game;

/**
 * The farm map's camera: x is how far the map is scrolled to the left, in pixels.
 */
public final class Camera {
    private static Camera instance;
    public int x;

    public static Camera getInstance() {
        if (instance == null) {
            instance = new Camera();
        }
        return instance;
    }
}
