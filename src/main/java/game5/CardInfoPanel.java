/*
 * Draws a detail panel for one card: after the HUD, it centers the card image and stacks text
 * lines below it for the title, the value with its percentage, the count and the kind label, and
 * then an optional icon.
 */
package game5;

import game5.main.GameState;
import javax.microedition.lcdui.Graphics;

public final class CardInfoPanel extends Action
{
    private final int count;
    private final short iconId;
    private final CardImage card;
    private final byte percent;
    private final byte value;
    CardInfoPanel(Stage owner, String label, int tag, CardImage card, byte value, byte percent, int count, short iconId) {
        super(null, 0);
        this.card=card;
        this.value=value;
        this.percent=percent;
        this.count=count;
        this.iconId=iconId;
    }

    public final void draw(Graphics g,int x,int y) {
        GameState.drawHud(g);
        // The panel starts below the slot area: with 3 slots this adds 10*3 plus 2*30, which is 90
        // pixels past the top margin and the doubled padding.
        int top=Draw.topMargin+(Metrics.padding<<1)+10*Metrics.slots+(Metrics.slots-1)*30;
        top+=HomeScreen.offset;
        byte lineHeight=Metrics.lineGap;
        this.card.draw(g,GameState.width/2,top,false);
        GameState.textRenderer.drawString(g, Strings.cardLabel+this.card.title,GameState.width/2, top+lineHeight, 2);
        GameState.textRenderer.drawString(g, Strings.labels[3]+this.value+" ("+this.percent+"%)",GameState.width/2, top+(lineHeight<<1), 2);
        GameState.textRenderer.drawString(g, Strings.countLabel+this.count,GameState.width/2, top+lineHeight*3, 2);
        GameState.textRenderer.drawString(g, Strings.kindLabel+": ",GameState.width/2, top+(lineHeight<<2), 2);
        // An iconId of -1 means no icon; otherwise the animation is drawn two line heights below
        // the kind label.
        if(this.iconId!=-1) {
            SpriteAnim icon;
            (icon=(SpriteAnim)Frames.animAt(this.iconId)).draw(g,GameState.width/2,top+lineHeight*6,3);
        }
    }
}
