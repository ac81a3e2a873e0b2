package app.game;

import java.util.Vector;

/**
 * Class registry: each class with static tables registers its id once, when it is loaded.
 */
public class Static {
    public static final Vector registered = new Vector();

    public static void regClass(int classId) {
        // Ids are appended in the order registered, and a repeated id is stored again.
        registered.addElement(new Integer(classId));
    }
}
