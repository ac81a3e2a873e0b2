package app.game;

/**
 * The kinds of crops and creatures by type id. The game's definition data does not ship; this is
 * a plain stand-in for it: three crops, and one look and walk cycle for every creature.
 */
public final class MonsterType {
    /** Per crop type: hours to ripen, then hours before it withers (-1 never). */
    private static final int[][] CROPS = {{1, 2}, {2, 4}, {4, -1}};
    /** Idle, walking and the special idle, over the 12 ticks of the cycle. */
    private static final byte[][] FRAMES = {
        {0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1},
        {0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3},
        {0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1},
    };
    /**
     * Indexed by the byte type, so only types 0 to 127 fit. Each entry is built on first use and
     * kept.
     */
    private static final SpriteDef[] creatures = new SpriteDef[128];
    private static final PlantKind[] crops = new PlantKind[CROPS.length];

    /** A creature: images 1000 + 3 * type + level. */
    public static SpriteDef get(byte type) {
        if (creatures[type] != null) {
            return creatures[type];
        }
        SpriteDef def = creatures[type] = new SpriteDef();
        def.imageIds = new short[3];
        for (int level = 0; level < 3; level++) {
            // Type 5 at level 2 gives image 1000 + 15 + 2 = 1017.
            def.imageIds[level] = (short) (1000 + 3 * type + level);
        }
        def.frameCount = 4;
        // Every creature shares the one table. Its rows are idle, walk and special idle.
        def.frameTable = FRAMES;
        def.lifetime = 60;
        return def;
    }

    /** A crop: image 900 + type. */
    public static PlantKind get(int type) {
        // type must be 0 to 2, the rows of CROPS.
        if (crops[type] != null) {
            return crops[type];
        }
        PlantKind kind = crops[type] = new PlantKind();
        kind.growTime = CROPS[type][0];
        kind.extraTime = CROPS[type][1];
        // An 8-frame sheet: crop type 2 uses image 902.
        kind.frames = new SpriteSheet((short) (900 + type), 8);
        return kind;
    }
}
