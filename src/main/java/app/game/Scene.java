package app.game;

/** A screen over which the farm's creatures are not drawn. */
public final class Scene extends Battle {
    private static Scene instance;

    public static Scene getInstance() {
        if (instance == null) {
            instance = new Scene();
        }
        return instance;
    }
}
