/*
 * Default layout behaviour for bordered containers. A box grows to leave room for a one-character
 * frame, shifts and recenters its children, and draws that frame onto a Canvas. resize acts on
 * whatever getChildren holds when it is called, so the children must be laid out first. drawBorder
 * then uses the resulting width and height.
 */
package t3.utils.document;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import t3.utils.document.layout.LayoutElement;

public interface Box extends ElementBuilder
{

   public int getWidth();

   public void setWidth(int width);

   public int getHeight();

   public void setHeight(int height);

   public List getChildren();

   public void clearChildren();

   /**
    * Children move down one row inside the border and are centered. Height grows by 2 for the
    * border rows, and width by 4 unless titleWidth is larger.
    */
   public default void resize(int titleWidth) {
      setHeight(getHeight() + 2);
      // getChildren returns a raw List, so any child that is not a LayoutElement fails with
      // ClassCastException when the loop reaches it.
      for (LayoutElement child : (List<LayoutElement>) getChildren()) {
         child.setY(child.getY() + 1);
      }
      // Example: a width of 10 with titleWidth 12 gives max(12, 14) = 14, and a titleWidth of 16
      // would win with 16.
      setWidth(Math.max(titleWidth, getWidth() + 4));
      centerChildren();
   }

   public default void centerChildren() {
      for (LayoutElement child : (List<LayoutElement>) getChildren()) {
         // Integer division floors the margin, so a child 5 wide in a box 14 wide gets x = 4 and
         // the extra column falls on the right.
         child.setX((getWidth() - child.getWidth()) / 2);
      }
   }

   public default void drawBorder(Canvas view)
   {
      view.drawString(0, 0, "\u250c" + StringUtils.repeat('\u2500', getWidth() - 2) + "\u2510");
      // Only getHeight() - 2 interior rows are drawn between the top and bottom edges, and each is
      // filled with spaces so the interior is cleared.
      for (int i = 0; i < getHeight() - 2; i++)
         view.drawString(0, i + 1, "\u2502" + StringUtils.repeat(' ', getWidth() - 2) + "\u2502");
      view.drawString(0, getHeight() - 1, "\u2514" + StringUtils.repeat('\u2500', getWidth() - 2) + "\u2518");
   }
}
