/*
 * A Canvas is a rectangular window onto a shared Content character buffer. Coordinates passed to
 * putChar and drawString are relative to the canvas and are translated to buffer positions.
 * subCanvas nests a smaller window whose origin is added to this one's.
 */
package t3.utils.document;

import t3.utils.document.layout.DrawingArea;
import t3.utils.document.layout.LayoutElement;
import t3.utils.document.layout.Surface;

public class Canvas extends DrawingArea
{

   public Canvas(Content buffer, int x, int y, int width, int height)
   {
      super(buffer, x, y, width, height);
   }
   
   protected Content getBuffer()
   {
      // super.getSurface is needed because getSurface below is overridden to call this method, so
      // calling the overridden version would recurse without end.
      return (Content) super.getSurface();
   }
   
   public boolean putChar(int x, int y, Character c)
   {
      // Returns whatever setCharAt reports for the translated position.
      return getBuffer().setCharAt(toBufferX(x), toBufferY(y), c);
   }
   
   public void drawString(int x, int y, String s)
   {
      // Characters are written from the last one back to the first
      for (int i = s.length() - 1; i >= 0; i--)
         putChar(x + i, y, s.charAt(i));
   }
   
   public Canvas subCanvas(LayoutElement area)
   {
      // The child canvas shares this buffer, so its drawing lands in the same Content at offset
      // getX() + area.getX(), getY() + area.getY().
      return new Canvas(getBuffer(), getX() + area.getX(), getY() + area.getY(), area.getWidth(), area.getHeight());
   }

   @Override
   public DrawingArea subView(LayoutElement subSpace)
   {
      return subCanvas(subSpace);
   }

   @Override
   
   protected Surface getSurface()
   {
      return getBuffer();
   }

}
