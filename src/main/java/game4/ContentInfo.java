/*
 * Public data record holding a content id, five text fields and an item vector; the constructor
 * ignores its client argument.
 */
package game4;

import java.util.Vector;

public final class ContentInfo {

   public int id;
   public String title;
   public String subtitle;
   public String description;
   public String detail;
   public String note;
   public Vector items;


   public ContentInfo(NetClient client) {}
}
