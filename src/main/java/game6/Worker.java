/*
 * An Enemy subtype that either walks to items in its list in Sfx.itemLists or moves toward a
 * worker of its target group. onFrame sets the dead flag while its list is non-empty and it is
 * selected, and clears it when the list empties. prepare uses that flag to pick a random item as
 * its destination. reset then collects any item within 2 units, removing it from both lists and
 * reporting it through Sfx.collect.
 */
package game6;

/**
 *  工人
 */
public class Worker extends Enemy {
    public int targetGroup;
    public byte listIndex;

    public Worker(int x, int y, int speed, byte hp) {
        super(x, y, speed, hp);
        this.targetGroup = 0;
    }

    public void update() {
        super.update();
    }

    public final void aimAtTarget() {
        super.aimAtTarget();
        // While aiming at its own group, the distance is capped at 150.
        if (!this.dead && this.groupId == this.targetGroup && this.distanceToTarget > 150) {
            this.distanceToTarget = 150;
        }

    }

    public void onReset() {
    }

    public Gem pickRandomEntry() {
        Gem entry = (Gem) Sfx.itemLists[this.listIndex].elementAt(MathUtil.random(Sfx.itemLists[this.listIndex].size()));
        return entry;
    }

    public final void prepare() {
        if (this.dead || this.targetGroup != this.groupId) {
            MoveData destination = new MoveData();
            // A random item is chosen only when the list is non-empty, so the list index passed to
            // elementAt has something to pick from.
            if (this.dead && Sfx.itemLists[this.listIndex].size() > 0) {
                Actor entry;
                if ((entry = this.pickRandomEntry()) != null) {
                    destination.x = entry.posX;
                    destination.y = entry.posY;
                    this.mode = 2;
                    this.target = destination;
                } else {
                    this.pickTarget();
                }

            } else {
                // Otherwise the destination is the first Worker in Config.actors that belongs to
                // the target group. If there is none, a default MoveData is used. Outside Config's
                // area, any list other than 1 falls back to pickTarget.
                int count = Config.actors.size();

                Creature other;
                for (int i = 0; i < count; ++i) {
                    if ((other = (Creature) Config.actors.elementAt(i)) instanceof Worker && other.groupId == this.targetGroup) {
                        destination = new MoveData(other.posX, other.posY);
                        break;
                    }
                }

                if (this.listIndex != 1 && !Config.isInside(this.posX, this.posY)) {
                    this.pickTarget();
                } else {
                    this.onPathReady(destination);
                }
            }
        } else {
            this.pickTarget();
        }
    }

    public void onPathReady(MoveData destination) {
    }

    public final void reset() {
        int count = Sfx.itemLists[this.listIndex].size();
        if (this.selected && this.dead && count > 0) {
            for (int i = 0; i < count; ++i) {
                Gem entry;
                // An item counts as reached when it is within 2 units on both axes. Only the first
                // such item is taken, and it also clears selected and dead.
                if (MathUtil.abs((entry = (Gem) Sfx.itemLists[this.listIndex].elementAt(i)).posX - this.posX) <= 2 && MathUtil.abs(entry.posY - this.posY) <= 2) {
                    Sfx.itemLists[this.listIndex].removeElement(entry);
                    Config.items.removeElement(entry);
                    this.selected = false;
                    this.dead = false;
                    this.mode = 1;
                    Sfx.refreshItems();
                    Sfx.collect(entry.itemId, this.groupId);
                    break;
                }
            }
        }

        super.reset();
        // The delay starts at 100. When chasing another group it drops by listIndex times
        // MathUtil.random(70); for example, listIndex 1 with a roll of 30 gives 70.
        this.delay = 100 - (this.targetGroup != this.groupId ? this.listIndex * MathUtil.random(70) : 0);
    }

    public final void onFrame() {
        if (Sfx.itemLists[this.listIndex].size() == 0) {
            this.dead = false;
        } else if (this.selected && !this.dead) {
            this.dead = true;
        }

    }
}
