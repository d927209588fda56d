/*
 * Lays out seven day items, Monday to Sunday, in a single row of seven grid columns. Each item
 * runs the same onSelect callback and is tagged with its day number. The items are kept in
 * creation order and returned by getItems.
 */
package app.task.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.OperatingSystem;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

public class WeekdayBar extends Composite {
  private List items = new ArrayList();
  
  public WeekdayBar(Composite parent, int style, Runnable onSelect) {
    super(parent, style);
    
    setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.LEFT, SWT.FILL).setIndent(0, 0).build());
    setLayout(GridLayoutFactory.create().setMargins(4, 4).setNumColumns(7).setSpacing(7, 2).build());

    // The background is set unless the program runs on Linux with a custom theme; for example,
    // Windows always gets it, and so does Linux without a custom theme.
    if (!OperatingSystem.isLinux() || !ThemeSettings.current.usesCustomTheme()) {
      setBackground(Theme.getColor("tertiary-background", Display.getCurrent().getSystemColor(SWT.COLOR_WHITE)));
    }

    addDayItem(this, "MON", 1, onSelect);
    addDayItem(this, "TUE", 2, onSelect);
    addDayItem(this, "WED", 3, onSelect);
    addDayItem(this, "THU", 4, onSelect);
    addDayItem(this, "FRI", 5, onSelect);
    addDayItem(this, "SAT", 6, onSelect);
    addDayItem(this, "SUN", 7, onSelect);
  }

  private ToolItem addDayItem(Composite composite, String text, int day, Runnable runnable) {
    ToolItem item = ToolItems.createItem(composite, text, false, runnable);
    // PatternKey holds the day as a string, from "1" for Monday up to "7" for Sunday.
    item.setData("PatternKey", String.format("%d", day));
    items.add(item);
    return item;
  }

  public List getItems() { return items; }
}
