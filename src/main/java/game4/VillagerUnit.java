/*
 * Gem-collecting creature: onMove sets selected while it moves and Sfx.gemLists[kind] is
 * non-empty, onFire then heads for a random gem of that kind, and resetPath collects a gem within
 * 2 units and reports it through Sfx.gemCaught. Otherwise it follows the VillagerUnit whose id is
 * targetId, and one whose targetId is its own id calls pickTarget.
 */
package game4;

public class VillagerUnit extends Creature {
   public int targetId = 0;
   public byte kind;

   public VillagerUnit(int x, int y, int value, byte group) {
      super(x, y, value, group);
   }

   public void update() {
      super.update();
   }


   public final  void aimAtTarget() {
      super.aimAtTarget();
      // An unselected unit whose targetId is its own id has its distance capped at 150.
      if(!this.selected && this.id == this.targetId && this.distance > 150) {
         this.distance = 150;
      }
   }


   public void onSpawn() {
   }


   public Gem findTarget(){
      // Needs a non-empty list for kind; onFire checks the size first.
      Gem gem = (Gem)Sfx.gemLists[this.kind].elementAt(MathUtil.random(Sfx.gemLists[this.kind].size()));
      return gem;
   }

   public final void onFire() {
      if (!this.selected && this.targetId == this.id) {
         this.pickTarget();
         return;
      }

      MoveData move = new MoveData();

      if (this.selected && Sfx.gemLists[(int)this.kind].size() > 0) {
         Actor gem;
         if ((gem = this.findTarget()) != null) {
            move.x = gem.posX;
            move.y = gem.posY;
            super.moveState = 2;
            this.target = move;
            return;
         }

         this.pickTarget();
         return;
      }

      // If no VillagerUnit has id targetId, move stays a default MoveData.
      int count = Config.actors.size();
      for (int index = 0; index < count; index++) {
         Enemy other;
         if ((other = (Enemy)Config.actors.elementAt(index)) instanceof VillagerUnit && other.id == this.targetId) {
            move = new MoveData(other.posX, other.posY);
            break;
         }
      }

      // Kinds other than 1 re-pick a target once outside Config.isInside.
      if (this.kind != 1 && !Config.isInside(this.posX, this.posY)) {
         this.pickTarget();
         return;
      }

      this.pathTo(move);
   }

   public void pathTo(MoveData move) {
   }

   public final void resetPath() {
      int count = Sfx.gemLists[(int)this.kind].size();
         if (this.moving && this.selected && count > 0) {
            for (int index = 0; index < count; index++) {

               Gem gem;
               if (MathUtil.abs((gem = (Gem)Sfx.gemLists[(int)this.kind].elementAt(index)).posX - this.posX) <= 2 && MathUtil.abs(gem.posY - this.posY) <= 2) {

                  // The first gem in reach leaves both lists, the unit stops and deselects, and
                  // Sfx.refresh runs before gemCaught.
                  Sfx.gemLists[(int)this.kind].removeElement(gem);
                  Config.drops.removeElement(gem);
                  this.moving = false;
                  this.selected = false;
                  this.moveState = 1;

                  Sfx.refresh();
                  Sfx.gemCaught(gem.gemType, this.id);

                  break;
               }
            }
         }
         super.resetPath();
         // Self-following units wait 100 ticks; others wait 100 minus kind * MathUtil.random(70),
         // so kind 0 always waits 100.
         this.waitTicks = 100 - (this.targetId != this.id ? this.kind * MathUtil.random(70) : 0);

   }

   public final void onMove() {

      if(Sfx.gemLists[(int)this.kind].size() == 0) {
         this.selected = false;

      } else if(this.moving && !this.selected) {
         this.selected = true;
      }
   }
}
