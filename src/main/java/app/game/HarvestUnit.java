/*
 * Creature that gathers gems from Sfx.gems[typeIndex]: think() arms it (triggered) while gems of
 * its type exist, aim() sends an armed unit toward a random one, and halt() collects a gem in
 * reach and sets a cooldown. Units whose ownerId differs from groupId instead follow a unit of
 * that group and get a random cooldown penalty.
 */
package app.game;

import java.util.Vector;

public class HarvestUnit extends Creature {

    public int groupId = 0;
    public byte typeIndex;

    public HarvestUnit(int spawnX, int spawnY, int level, byte kind) {
        super(spawnX, spawnY, level, kind);
    }

    public void update() {
        super.update();
    }

    public final void aimAtTarget() {
        super.aimAtTarget();
        // Only an unarmed unit of its own group has its range capped at 150.
        if (!this.triggered) {
            if (this.ownerId == this.groupId) {
                if (this.range > 150) {
                    this.range = 150;
                }
            }
        }

    }

    public void init() {
    }

    /**
     * Callers must ensure the list is non-empty; aim() checks the size first.
     */
    public GroundItem pickGem() {
        Vector gems = Sfx.gems[this.typeIndex];
        return (GroundItem) gems.elementAt(MathUtil.random(gems.size()));
    }

    /**
     * A triggered unit heads for a random gem of its type in state 2. A unit outside its group
     * follows the first HarvestUnit owned by groupId; if none exists, it keeps the default
     * MoveData.
     */
    public final void aim() {
        if (this.triggered || this.groupId != this.ownerId) {
            MoveData info = new MoveData();
            if (this.triggered && Sfx.gems[this.typeIndex].size() > 0) {
                Actor gem;
                if ((gem = this.pickGem()) != null) {
                    info.x = gem.posX;
                    info.y = gem.posY;
                    this.state = 2;
                    this.target = info;
                    return;
                }

                this.pickTarget();
                return;
            }

            int count = UnitManager.units.size();
            for (int i = 0; i < count; i++) {
                Unit unit = (Unit) UnitManager.units.elementAt(i);
                if (unit instanceof HarvestUnit && unit.ownerId == this.groupId) {
                    info = new MoveData(unit.posX, unit.posY);
                    break;
                }
            }

            // Units other than type 1 standing on an unwalkable tile pick a new target instead of
            // following.
            if (this.typeIndex != 1 && !UnitManager.isWalkable(this.posX, this.posY)) {
                this.pickTarget();
                return;
            }

            this.moveTo(info);
            return;
        }

        this.pickTarget();
    }

    public void moveTo(MoveData info) {
    }

    /**
     * Collects at most one gem lying within 2 on both axes. It is removed from both lists, and the
     * unit goes inactive in state 1.
     */
    public final void halt() {
        int count = Sfx.gems[this.typeIndex].size();
        if (this.active && this.triggered && count > 0) {
            int i;
            for (i = 0; i < count; ++i) {
                GroundItem gem = (GroundItem) Sfx.gems[this.typeIndex]
                        .elementAt(i);
                if (MathUtil.abs(gem.posX - this.posX) <= 2) {
                    if (MathUtil.abs(gem.posY - this.posY) <= 2) {
                        Sfx.gems[this.typeIndex].removeElement(gem);
                        UnitManager.objects.removeElement(gem);
                        this.active = false;
                        this.triggered = false;
                        this.state = 1;
                        // Gem lists are refreshed before the pickup is credited to ownerId with
                        // the gem's kind.
                        Sfx.updateGems();
                        Sfx.collectGem(gem.kind, this.ownerId);
                        break;
                    }
                }
            }
        }

        super.halt();
        // Assigned after super.halt(). Own-group units get 100; others lose typeIndex times a
        // random roll, e.g. typeIndex 2 and a roll of 30 give 100 - 60 = 40.
        int penalty = this.groupId != this.ownerId ? this.typeIndex * MathUtil.random(70) : 0;
        this.cooldown = 100 - penalty;
    }

    public final void think() {
        // With no gems of its type the unit is disarmed; otherwise an active unit is armed and an
        // inactive one keeps its flag.
        if (Sfx.gems[this.typeIndex].size() == 0) {
            this.triggered = false;
            return;
        }

        if (this.active && !this.triggered) {
            this.triggered = true;
        }
    }
}
