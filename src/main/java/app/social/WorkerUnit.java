/*
 * Enemy subclass that, while hidden, heads for a tile from its Sfx.tileGroups group and collects
 * any tile within two units; otherwise it follows the WorkerUnit whose id equals targetId. think
 * chooses the destination, and resetMovement does the pickup and sets the next delay. onMove
 * switches hidden from the group's size and facingLeft.
 */
package app.social;

public class WorkerUnit extends Enemy {
    public int targetId = 0;
    public byte groupIndex;

    public WorkerUnit(int x, int y, int type, byte mode) {
        super(x, y, type, mode);
    }

    public void update() {
        super.update();
    }

    public final void updateTargetInfo() {
        super.updateTargetInfo();
        // A visible unit that targets itself has targetDistance capped at 150.
        if (!hidden && id == targetId && targetDistance > 150) {
            targetDistance = 150;
        }
    }

    public void reset() {
    }

    /**
     * The tile index comes from MathUtil.random(size), so the group must not be empty, which think
     * checks first.
     */
    public Tile findTarget() {
        Tile tile;
        return tile = (Tile) Sfx.tileGroups[groupIndex].elementAt(MathUtil.random(Sfx.tileGroups[groupIndex].size()));
    }

    public final void think() {
        // A visible unit whose targetId is its own id wanders instead of following.
        if (!hidden && targetId == id) {
            chooseRandomTarget();
            return;
        }
        TileUpdate move = new TileUpdate();
        if (hidden && Sfx.tileGroups[groupIndex].size() > 0) {
            Actor found;
            if ((found = findTarget()) != null) {
                move.x = found.posX;
                move.y = found.posY;
                state = 2;
                TileUpdate copy = move;
                WorkerUnit self = this;
                target = copy;
                return;
            }
            chooseRandomTarget();
            return;
        }
        // Scans Config.creatures for the WorkerUnit with id targetId and heads for its position;
        // with no match, move keeps its default values.
        int size = Config.creatures.size();
        for (int i = 0; i < size; i++) {
            Creature creature;
            if ((creature = (Creature) Config.creatures.elementAt(i)) instanceof WorkerUnit
                    && creature.id == targetId) {
                move = new TileUpdate(creature.posX, creature.posY);
                break;
            }
        }
        // Units outside group 1 that are off the map pick a random target instead.
        if (groupIndex != 1 && !Config.isOnMap(posX, posY)) {
            chooseRandomTarget();
            return;
        }
        moveTo(move);
    }

    public void moveTo(TileUpdate move) {
    }

    public final void resetMovement() {
        int size = Sfx.tileGroups[groupIndex].size();
        // Only a hidden unit with facingLeft set collects. The first tile within two units on both
        // axes is removed from the group and the map objects, and the unit becomes visible in
        // state 1. Sfx then gets the tile kind and this id.
        if (facingLeft && hidden && size > 0) {
            for (int i = 0; i < size; i++) {
                Tile tile;
                // pick up a tile lying within two units
                if (MathUtil.abs((tile = (Tile) Sfx.tileGroups[groupIndex].elementAt(i)).posX - posX) <= 2 && MathUtil.abs(tile.posY - posY) <= 2) {
                    Sfx.tileGroups[groupIndex].removeElement(tile);
                    Config.mapObjects.removeElement(tile);
                    facingLeft = false;
                    hidden = false;
                    state = 1;
                    Sfx.refreshCounters();
                    Sfx.collectTile(tile.kind, id);
                    break;
                }
            }
        }
        super.resetMovement();
        // Delay is 100 minus groupIndex * MathUtil.random(70): group 1 with a roll of 30 gives 70,
        // while group 0 or a self-targeting unit always gets 100.
        delay = 100 - (targetId != id ? groupIndex * MathUtil.random(70) : 0);
    }

    public final void onMove() {
        // An empty group forces the unit visible; otherwise a visible unit facing left becomes
        // hidden.
        if (Sfx.tileGroups[groupIndex].size() == 0) {
            hidden = false;
            return;
        }
        if (facingLeft && !hidden) {
            hidden = true;
            return;
        }
    }
}
