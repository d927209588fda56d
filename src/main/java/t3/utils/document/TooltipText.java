/*
 * A LayoutView backed by a JSON editor widget that shows a popup when the mouse hovers over a
 * laid-out element. HoverListener passes the pointer position to showTooltip, which maps the pixel
 * to a line and column and asks the context's locator for the element there. If that element
 * carries a TooltipDecoration, a popup opens with its title and text. The tooltip field holds the
 * most recent popup, and each hover closes it before looking up the next.
 */
package t3.utils.document;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import t3.utils.document.layout.Decoration;
import t3.utils.document.layout.LayoutElement;
import t3.utils.document.layout.LayoutView;
import t3.utils.document.layout.TooltipDecoration;
import t3.utils.gui.NbClosure3;
import t3.utils.editor.JsonSyntax;
import t3.utils.editor.text.JsonEditor;
import t3.utils.widgets.GridDataBuilder;

public class TooltipText extends LayoutView {

   private JsonEditor styledText = null;

   private NbClosure3 tooltip;

   public TooltipText(Composite view) {
      super(view);
      // With a null parent no editor or hover listener is created, so styledText stays null.
      if (view == null) {
         return;
      }
      styledText = new JsonEditor(view, SWT.BORDER, JsonSyntax.NO_LANGUAGE, 17);
      styledText.setLayoutData(GridDataBuilder.create().setAlignment(GridData.FILL, GridData.FILL)
       .setSpan(1, 1).setGrab(true, true).build());
      HoverListener hover = new HoverListener(this);
      styledText.getViewer().getControl().addMouseTrackListener(hover);
   }

   public void setText(String t) {
      styledText.setText(t);
   }

   final void showTooltip(int x, int y) {
      // The old popup is closed before the lookup, so hovering over empty space also removes it.
      if (tooltip != null) {
         tooltip.close();
      }
      LayoutElement area = findDocumentAt(x, y);
      if (area == null) {
         return;
      }
      Decoration deco = area.getDecoration();
      if (!(deco instanceof TooltipDecoration)) {
         return;
      }

      // The popup opens 5 pixels right of and 10 below the pointer, converted to display
      // coordinates, and receives this::dispose as a callback.
      tooltip = new NbClosure3(styledText.toDisplay(x + 5, y + 10), styledText.getShell(),
       styledText, null, this::dispose, false, false, ((TooltipDecoration) deco).getTitle());
      tooltip.setText(((TooltipDecoration) deco).getText());
      tooltip.setVisible(true);
   }

   private LayoutElement findDocumentAt(int x, int y) {
      StyledText text = styledText.getViewer().getTextWidget();
      int offset, line;

      try {
         // The pointer is shifted 5 pixels left, clamped at 0. getOffsetAtLocation throws
         // IllegalArgumentException when the point is not over a character, and the catch below
         // turns that into no element.
         offset = text.getOffsetAtLocation(new Point(Math.max(0, x - 5), y));
         line = text.getLineAtOffset(offset);
         int columnOffset = offset;
         for (int columnLine = 0; columnLine < line; columnLine++) {
            columnOffset -= text.getLine(columnLine).length() + 1;
         }
         offset = columnOffset;
      } catch (IllegalArgumentException e) {
         return null;
      }

      // offset now holds the column, so the locator searches from the root element by column and
      // line.
      return getContext().getLocator().findElementAt(getContext().getRootElement(), offset, line);
   }

   @Override
   public void dispose() {
      if (tooltip != null) {
         tooltip.dispose();
      }
      tooltip = null;
   }

}
