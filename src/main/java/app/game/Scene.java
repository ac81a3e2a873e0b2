package app.game;

/**
 * The map scene. The friend list never returns to it, and the farm's creatures are not drawn while
 * it is shown.
 */
public final class Scene extends Battle {
    private static Scene instance;

    /**
     * Created on the first call; the same Scene is returned thereafter.
     */
    public static Scene getInstance() {
        if (instance == null) {
            instance = new Scene();
        }
        return instance;
    }
}
