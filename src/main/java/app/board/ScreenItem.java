/*
 * Base for drawable UI items that join GameMain.uiItems through register and leave through
 * unregister; new items start hidden with zOrder -1.
 */
package app.board;

import javax.microedition.lcdui.Graphics;

import app.board.main.GameMain;

public abstract class ScreenItem
{
	public boolean visible;
	
	public short zOrder;
	
	public abstract void update();
	
	public abstract void draw(Graphics paramGraphics);
	
	public final void register()
	{
		GameMain.uiItems.addElement(this);
	}
	
	public ScreenItem()
	{
		this.visible = false;
		this.zOrder = -1;
	}
	
	public void unregister()
	{
		GameMain.uiItems.removeElement(this);
	}
}
