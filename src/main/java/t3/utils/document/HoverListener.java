/*
 * Forwards mouse hover events to its TooltipText with the pointer coordinates, so the view can
 * show the tooltip of the element under the cursor.
 */
package t3.utils.document;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

class HoverListener extends MouseTrackAdapter {

   final TooltipText text;

   HoverListener(TooltipText text) {
      super();
      this.text = text;
   }

   @Override
   public void mouseHover(MouseEvent e) {
      text.showTooltip(e.x, e.y);
   }

}
