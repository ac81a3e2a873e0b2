/*
 * Walker that collects Gems from Remover.groups[typeIndex]. While paused it heads for a random gem
 * in that list. When it touches one within 2 units in stop, it removes the gem from both lists and
 * dispatches its gemType for its side. Units whose side equals group keep picking normal targets,
 * with their aim distance capped at 150. onTick sets paused whenever gems exist and the unit is
 * visible, and clears it when the list empties.
 */
package app.cards;

public class RouteUnit extends Walker {
    public int group = 0;
    public byte typeIndex;

    public RouteUnit(int x, int y, int i3, byte typeIndex) {
        super(x, y, i3, typeIndex);
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public final void aimAtTarget() {
        super.aimAtTarget();
        // Only an unpaused unit on its own group's side has its distance capped.
        if (!this.paused && this.side == this.group && this.distToTarget > 150) {
            this.distToTarget = 150;
        }
    }

    public void reset() {
    }

    /**
     * The choice is random, not by distance, so callers must check that the list is non-empty
     * first.
     */
    public Gem findNearest() {
        return (Gem) Remover.groups[this.typeIndex]
                .elementAt(MathUtil.randomInt(Remover.groups[this.typeIndex].size()));
    }

    @Override
    public final void onIdle() {
        MoveData moveData;
        Actor nearest;
        // Unpaused units on their own side fall back to the base target selection.
        if (!this.paused && this.group == this.side) {
            pickTarget();
            return;
        }

        moveData = new MoveData();
        // A paused collector walks (action 2) toward the chosen gem.
        if (this.paused && Remover.groups[this.typeIndex].size() > 0) {
            if ((nearest = findNearest()) != null) {

                moveData.x = nearest.posX;
                moveData.y = nearest.posY;
                this.action = 2;

                this.target = moveData;
                return;
            }
            pickTarget();
            return;
        }

        // Otherwise it takes the position of the first RouteUnit in Config.units whose side equals
        // this unit's group, or an empty MoveData if none exists.
        int size = Config.units.size();
        for (int i = 0; i < size; i++) {
            Enemy unit;
            if ((unit = (Enemy) Config.units.elementAt(i)) instanceof RouteUnit
                    && unit.side == this.group) {
                moveData = new MoveData(unit.posX, unit.posY);
                break;
            }
        }
        // Units other than type 1 standing on unwalkable ground pick a new target instead.
        if (this.typeIndex != 1 && !Config.isWalkable(this.posX, this.posY)) {
            pickTarget();
            return;
        }
        onTargetSet(moveData);
    }

    public void onTargetSet(MoveData moveData) {
    }

    @Override
    public final void stop() {
        int size = Remover.groups[this.typeIndex].size();
        Gem gem;
        // The pickup radius is 2 units on each axis, and only the first matching gem is taken.
        // Taking it ends the collecting state, sets action 1, and refreshes before dispatching.
        if (this.visible && this.paused && size > 0) {
            for (int i = 0; i < size; i++) {
                if (MathUtil.abs((gem = (Gem) Remover.groups[this.typeIndex]
                        .elementAt(i)).posX
                        - this.posX) <= 2
                        && MathUtil.abs(gem.posY
                                - this.posY) <= 2) {
                    Remover.groups[this.typeIndex]
                            .removeElement(gem);
                    Config.gemItems
                            .removeElement(gem);
                    this.visible = false;
                    this.paused = false;
                    this.action = 1;
                    Remover.refresh();
                    Remover.dispatch(gem.gemType,
                            this.side);
                    break;
                }
            }
        }

        super.stop();
        // Units off their group's side wait a random shorter time; for example, typeIndex 1 with a
        // roll of 30 waits 70 ticks, while units on their own side always wait 100.
        this.waitTicks = 100
                - (this.group != this.side
                        ? this.typeIndex * MathUtil.randomInt(70)
                        : 0);
    }

    @Override
    public final void onTick() {
        // An empty gem list always clears paused, even for a hidden unit.
        if (Remover.groups[this.typeIndex].size() == 0) {
            this.paused = false;
            return;
        }

        if (!this.visible || this.paused) {
            return;
        }

        this.paused = true;
    }
}
