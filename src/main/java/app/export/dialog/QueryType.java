package app.export.dialog;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import t3.utils.gui.MenuEntry;

/**
 * Enables the field list's menu entries for the selection as the menu opens: moving needs room
 * above or below the selected block, ticking needs a selection.
 */
class QueryType extends MenuAdapter {
  final FieldSelectionPanel panel;
  final MenuEntry moveUp;
  final MenuEntry moveDown;
  final MenuEntry tick;
  final MenuEntry untick;

  QueryType(final FieldSelectionPanel panel, final MenuEntry moveUp, final MenuEntry moveDown, final MenuEntry tick, final MenuEntry untick) {
    this.panel = panel;
    this.moveUp = moveUp;
    this.moveDown = moveDown;
    this.tick = tick;
    this.untick = untick;
  }

  @Override
  public void menuShown(final MenuEvent e) {
    IStructuredSelection selection = this.panel.getSelection();
    List fields = this.panel.getAllFields();
    // -1 when nothing is selected, so neither move entry is enabled.
    int first = selection.isEmpty() ? -1 : fields.indexOf(selection.getFirstElement());
    this.moveUp.setEnabled(first > 0);
    // The block's rows run from first to first + size - 1. For example, with 10 fields, first 7
    // and 3 selected, 7 + 3 = 10 is not below 10, so nothing is left below.
    this.moveDown.setEnabled(first >= 0 && first + selection.size() < fields.size());
    this.tick.setEnabled(!selection.isEmpty());
    this.untick.setEnabled(!selection.isEmpty());
  }
}
