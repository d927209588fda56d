package t3.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.aq.tabs.ManagedTabItem;
import t3.utils.tutorial.TutorialType;
import t3.utils.tutorial.TutorialWebTab;

class AppWindowTest {

    static MenuItem find(Menu menu, String text) {
        for (MenuItem item : menu.getItems()) {
            if (item.getText().replace("&", "").startsWith(text)) {
                return item;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    @Test
    void windowOpensWithMenuAndOptionsCommandReachesController() {
        Display display = Display.getDefault();
        AppWindow window = AppWindow.create(display);
        window.open();
        Shell shell = window.getShellInstance();
        try {
            assertTrue(shell.isVisible());
            assertEquals(Arrays.asList("File", "Edit", "Data", "Window", "Help"),
                    Arrays.stream(shell.getMenuBar().getItems()).map(i -> i.getText().replace("&", "")).toList());

            AtomicReference<String> opened = new AtomicReference<>();
            display.asyncExec(() -> {
                for (Shell s : display.getShells()) {
                    if (s != shell && !s.isDisposed()) {
                        opened.set(s.getText());
                        s.close();
                    }
                }
            });
            MenuItem options = find(find(shell.getMenuBar(), "Edit").getMenu(), "Options");
            options.notifyListeners(SWT.Selection, new Event());
            assertEquals("Options", opened.get());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void tutorialOfTheHelpMenuOpensAsATab() {
        AppWindow window = AppWindow.create(Display.getDefault());
        window.open();
        try {
            Menu tutorials = find(find(window.getShellInstance().getMenuBar(), "Help").getMenu(), "Tutorials").getMenu();
            find(tutorials, "Aggregation Tutorial").notifyListeners(SWT.Selection, new Event());
            ManagedTabItem tab = TutorialType.AGGREGATION.findTab();
            assertEquals("Aggregation tutorial", tab.getText());
            assertInstanceOf(TutorialWebTab.class, tab.getContent());
        } finally {
            window.getShellInstance().dispose();
        }
    }
}
