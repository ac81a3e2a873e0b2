/*
 * A shop panel for one item. It writes the item's details into the shared info screen and draws
 * the item's icon. Both methods use the held item, or look it up by itemId from Resources when the
 * held item's id is -1. They do nothing if the looked-up item also has id -1.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import app.game.main.GameMidlet;
import app.game.main.GameCanvas;

public final class ItemButton extends Panel
{

    public ItemButton(ShopScreen session, String label, Command handler, Item item,
            short itemId, int groupId, int index, int extra)
    {
        super(label, handler);
        this.session = session;
        this.item = item;
        this.itemId = itemId;
        this.groupId = groupId;
        this.index = index;
    }

    private ShopScreen session;

    private short itemId;

	private int groupId;

	private int index;

    private Item item;

    public final void refreshInfo()
    {
        // Updates only while the info screen is visible and showing this button's group, so
        // buttons from other groups leave it alone.
        if (InfoScreen.visible && groupId == InfoScreen.groupId)
        {
            Item item = this.item;
            if (this.item.id == -1)
                item = Resources.getItem(itemId);
            if (item.id != -1)
            {
                ShopScreen.selectItem(item);
                InfoScreen.clear();
                InfoScreen.addLine(item.name);
                // The price line appears only for buttons built with index -1.
                if (index == -1)
                    InfoScreen.addLine(GameCanvas.formatPrice(item.price[0], item.price[1], false));
                // An expiry of -1 requires the item to be a SpecialItem, or the cast throws
                // ClassCastException.
                if (item.expiry == -1)
                    InfoScreen.addLine(new StringBuffer(String.valueOf(Constants.itemLabels[0])).append(
                            ((SpecialItem)item).value).toString());
                InfoScreen.addLine(new StringBuffer(String.valueOf(Constants.levelLabel)).append(
                        GameMidlet.player.level).toString());
                if (ShopScreen.showDetails)
                    InfoScreen.addLine(new StringBuffer(String.valueOf(Constants.statLabel)).append(
                            GameMidlet.player.moneyText).toString());
            }
        }
    }

    public final void drawItem(Graphics graphics, int x, int y)
    {
        Item item = this.item;
        if (this.item.id == -1)
            item = Resources.getItem(itemId);
        if (item.id != -1)
            item.draw(graphics, x + InfoScreen.iconSize / 2, y + InfoScreen.iconSize / 2, 3);
    }
}
