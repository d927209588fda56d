/*
 * On each resize of the view's container, reads the container's current bounds and passes their
 * width and height to AiHelperLayout to size the content to match.
 */
package t3.eldanex.gui.aihelper.ui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;

import t3.eldanex.gui.aihelper.AiHelperLayout;

class ResizeAdapter extends ControlAdapter {

  ResizeAdapter(AiHelperView owner) {
    this.owner = owner;
  }

  public void controlResized(ControlEvent e) {
    Rectangle r = owner.container.getBounds();
    int width = r.width;
    int height = r.height;
    AiHelperLayout.applySize(owner.content, width, height);
  }

  final AiHelperView owner;

}
