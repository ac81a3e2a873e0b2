package app.game;

/**
 * The view's scroll position: x is how far the farm map is scrolled to the left, in pixels; the
 * battle sets it to (0, 0).
 */
public final class Camera {
    private static Camera instance;
    public int x;
    public int y;

    /**
     * Created on first use; every caller shares this one instance.
     */
    public static Camera getInstance() {
        if (instance == null) {
            instance = new Camera();
        }
        return instance;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
