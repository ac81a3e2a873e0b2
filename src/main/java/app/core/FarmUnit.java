/*
 * Monster variant that either follows the unit whose id equals ownerId or, while hidden, walks to
 * a random gem from Sfx.gems[typeIndex]. onFrame sets hidden to true while such gems exist and to
 * false when none do. onAttackStart chooses the destination, and resetPath collects a gem within 2
 * units and then resets cooldown. The unit whose own id equals ownerId acts as leader: it only
 * picks targets, and its attack range is capped at 150.
 */
package app.core;

public class FarmUnit extends Monster {
    public byte typeIndex;
    public int ownerId;

    public FarmUnit(int x, int y, int k, byte type) {
        super(x, y, k, type);
        ownerId = 0;
    }

    public void update() {
        super.update();
    }

    public final void aim() {
        super.aim();
        // Only the visible leader is capped; followers keep whatever range super.aim produced.
        if (!hidden && id == ownerId && attackRange > 150) {
            attackRange = 150;
        }
    }

    public void reset() {
    }

    /**
     * Chooses a gem at an index from MathUtil.random over the list size; onAttackStart calls it
     * only after checking that the list is non-empty.
     */
    public Gem pickGem() {
        Gem g;
        return g = (Gem) Sfx.gems[typeIndex].elementAt(MathUtil
                .random(Sfx.gems[typeIndex].size()));
    }

    public final void onAttackStart() {
        if (!hidden && ownerId == id) {
            pickTarget();
            return;
        }
        // Stays at its default position when no leader is found in config.units below.
        MoveData p = new MoveData();
        if (hidden && Sfx.gems[typeIndex].size() > 0) {
            Actor op;
            if ((op = pickGem()) != null) {
                p.x = op.posX;
                p.y = op.posY;
            } else {
                pickTarget();
                return;
            }
            // State 2 together with the gem position makes the hidden unit head for that gem.
            state = 2;
            target = p;
            return;
        }

        int cnt = config.units.size();

        // Finds the leader, a FarmUnit whose id equals ownerId, and targets its current position.
        for (int i = 0; i < cnt; i++) {
            Enemy en;
            if ((en = (Enemy) config.units.elementAt(i)) instanceof FarmUnit
                    && en.id == ownerId) {
                p = new MoveData(en.posX, en.posY);
                break;
            }
        }
        // typeIndex 1 moves regardless of walkability; other types fall back to pickTarget when
        // standing on an unwalkable cell.
        if (typeIndex == 1 || config.isWalkable(posX, posY)) {
            moveTo(p);
        } else {
            pickTarget();
            return;
        }
    }

    public void moveTo(MoveData p) {
    }

    public final void resetPath() {
        int sz = Sfx.gems[typeIndex].size();
        if (alive && hidden && sz > 0) {
            for (int i = 0; i < sz; i++) {
                Gem go;
                // A gem counts as reached when it is within 2 units on both axes. It is removed
                // from the gem list and from config.drops, the unit becomes visible in state 1,
                // and only the first match is collected.
                if (MathUtil.abs((go = (Gem) Sfx.gems[typeIndex]
                        .elementAt(i)).posX - posX) <= 2 && MathUtil.abs(go.posY - posY) <= 2) {
                    Sfx.gems[typeIndex].removeElement(go);
                    config.drops.removeElement(go);
                    alive = false;
                    hidden = false;
                    state = 1;
                    Sfx.refresh();
                    Sfx.collectGem(go.gemType, id);
                    break;
                }
            }
        }
        super.resetPath();
        // The leader always gets cooldown 100; a follower gets 100 - typeIndex * random(70), so
        // typeIndex 1 with a random value of 30 gives 70.
        cooldown = 100 - (ownerId != id ? typeIndex * MathUtil.random(70) : 0);
    }

    public final void onFrame() {
        if (Sfx.gems[typeIndex].size() == 0) {
            hidden = false;
            return;
        }
        if (alive && !hidden) {
            hidden = true;
            return;
        }
    }
}
