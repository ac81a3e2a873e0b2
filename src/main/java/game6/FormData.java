/*
 * Plain holder of public text, link and item fields; the constructor takes a Connection but sets
 * nothing.
 */
package game6;

import java.util.Vector;

public final class FormData {
   public String text;
   public String tag;
   public Vector items;
   public int kind;
   public String label;
   public String detail;
   public String url;

   public FormData(Connection connection) {
   }
}
