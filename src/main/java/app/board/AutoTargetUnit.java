/*
 * An Enemy that either wanders, heads for a random gem in its own gem group, or moves toward the
 * AutoTargetUnit whose unitId equals its targetId. onTick sets stunned while the unit is visible
 * and its gem group is nonempty, and clears it once the group is empty. While stunned, pickTarget
 * aims at a gem, and resetPath collects any gem within 2 units, then clears visible and stunned. A
 * unit whose own unitId equals targetId wanders when not stunned and has its aim distance capped
 * at 150.
 */
package app.board;

public class AutoTargetUnit extends Enemy {
	public int targetId = 0;
	public byte groupIndex;	/* -> `gemGroups` array index */

	public void update() {
		super.update();
	}

	public final void aimAtTarget() {
		super.aimAtTarget();

		// Only a non-stunned unit whose own unitId equals targetId gets the cap; every other unit
		// keeps the distance computed by super.aimAtTarget.
		if (!stunned && unitId == targetId && distToTarget > 150)
			distToTarget = 150;
	}

	public void onSpawn() {
	}

	public Gem findTarget() {

		// The random value is used directly as an element index, so the group must be nonempty;
		// pickTarget checks size() > 0 before calling.
		final Gem gem = (Gem) (FriendActions.gemGroups[groupIndex]).elementAt(MathUtil.random(FriendActions.gemGroups[groupIndex].size()));

		return gem;
	}

	public final void pickTarget() {
		int i2;
		if (!stunned && targetId == unitId) {
			moveRandomly();

			return;
		}

		MoveData data = new MoveData();

		// A stunned unit with gems in its group switches to mode 2 and stores the gem position
		// straight into target, bypassing moveTo.
		if (stunned && (FriendActions.gemGroups[groupIndex]).size() > 0) {
			Actor actor;
			if ((actor = findTarget()) != null) {
				data.x = actor.posX;
				data.y = actor.posY;

				mode = 2;

				MoveData moveData = data;
				AutoTargetUnit self = this;

				target = moveData;

				return;
			}
			moveRandomly();
			return;

		}
		// Otherwise follow the first AutoTargetUnit in Config.actors with unitId equal to
		// targetId; if none matches, data stays the default MoveData.
		i2 = Config.actors.size();

		for (int i3 = 0; i3 < i2; ++i3) {
			FriendRef friendRef2;
			if ((friendRef2 = (FriendRef) Config.actors.elementAt(i3)) instanceof AutoTargetUnit
					&& friendRef2.unitId == targetId) {
				data = new MoveData(friendRef2.posX, friendRef2.posY);
				break;
			}
		}

		// Group 1 keeps following even from outside the Config area; other groups wander whenever
		// their own position is outside it.
		if (groupIndex != 1 && !Config.isInside(posX, posY)) {
			moveRandomly();

			return;
		}

		moveTo(data);
	}
    public void moveTo(MoveData aSample) {
    }

	public final void resetPath() {

		final int i2 = (FriendActions.gemGroups[groupIndex]).size();

		// Only a visible, stunned unit collects. The first gem within 2 units on both axes leaves
		// its group and Config.objects, resets the unit to mode 1 and is reported to collectItem.
		if (visible && stunned && i2 > 0) {
			Gem gem;
			for (int i3 = 0; i3 < i2; ++i3) {
				if (MathUtil.abs((gem = (Gem) (FriendActions.gemGroups[groupIndex])
						.elementAt(i3)).posX
						- posX) > 2) {
					continue;
				}
				if (MathUtil.abs(gem.posY - posY) > 2) {
					continue;
				}
				FriendActions.gemGroups[groupIndex].removeElement(gem);
				Config.objects.removeElement(gem);
				visible = false;
				stunned = false;
				mode = 1;
				FriendActions.refreshView();
				FriendActions.collectItem(gem.itemId, unitId);
				break;
			}
		}
		super.resetPath();
		// The pause starts at 100 ticks and is shortened by groupIndex * random(70) when unitId
		// differs from targetId; e.g. group 1 with a roll of 30 gives 70.
		pauseTicks	= 100 - 
		(
				(targetId != unitId) ? groupIndex * MathUtil.random(70) : 0
		)	;
	}

	public final void onTick() {
		// An empty group always clears stunned. Otherwise a visible unit becomes stunned on its
		// next tick, which lets pickTarget chase gems.
		if (FriendActions.gemGroups[groupIndex].size() == 0) {
			stunned = false;
			return;
		}
		if (visible && !stunned) {
			stunned = true;
			return;
		}
    }


    public AutoTargetUnit(final int x, final int y, final int n3, final byte groupIndex) {
		super(x, y, n3, groupIndex);
	}
}
