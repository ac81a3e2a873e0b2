/*
 * A Command that forwards a click to FriendActions.handleSlotClick, passing the stored owner and
 * TimedSlot.
 */
package app.board;

public final class ClickHandler implements Command {
	private final TimedSlot target;

	private FriendActions owner;

	ClickHandler(FriendActions owner, TimedSlot slot) {
		this.owner = owner;
		this.target = slot;
	}

	@Override
	public final void onClick() {
		FriendActions.handleSlotClick(owner, target);
	}
}
