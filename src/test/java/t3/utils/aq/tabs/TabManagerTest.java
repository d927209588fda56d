package t3.utils.aq.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.eldanex.gui.AppWindow;
import t3.eldanex.gui.TabRestoreErrorPanel;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;
import t3.utils.state.SettingsRegistry;

class TabManagerTest {

    @Test
    void splitLayoutAndTabsComeBackFromTheSavedSession(@TempDir Path dataDir) {
        System.setProperty("app.data.dir", dataDir.toString());
        Display display = Display.getDefault();
        AppWindow window = AppWindow.create(display);
        Path session = dataDir.resolve("tabs.json");
        // The data directory is new, so this file does not exist yet.
        SettingsRegistry.getInstance().load(session);
        Shell shell = newShell(display);
        try {
            TreeViewerBase manager = new TreeViewerBase(shell, folder -> { }, WindowLayoutState.PRIMARY);
            addTab(manager, "first");
            ManagedTabItem second = addTab(manager, "second");
            // Splitting creates a second folder.
            manager.splitItem(second, SWT.VERTICAL);
            assertEquals(2, manager.getFolders().size());
            SettingsRegistry.getInstance().bindRoot(manager, "main");
            // The manager's state is written into the registry before save writes the file.
            SettingsRegistry.getInstance().persistRoot(manager);
            SettingsRegistry.getInstance().save();
        } finally {
            shell.dispose();
        }

        // Reads back the file saved above.
        SettingsRegistry.getInstance().load(session);
        Shell restoredShell = newShell(display);
        try {
            TreeViewerBase restored = ReadyAware.withCurrentSettings(SettingsRegistry.getInstance().getRoot("main"),
                    () -> new TreeViewerBase(restoredShell, folder -> { }, WindowLayoutState.PRIMARY));
            restored.markReady();

            List<String> texts = Arrays.stream(restored.getAllItems()).map(ManagedTabItem::getText).collect(Collectors.toList());
            assertEquals(List.of("first", "second"), texts);
            assertEquals(2, restored.getFolders().size());
            // content that cannot be rebuilt from its state is shown as an error panel, and the tab can be closed
            ManagedTabItem first = restored.getAllItems()[0];
            // The panel's content was itself built from an unknown type, so on restore it cannot
            // be rebuilt and becomes an error panel again.
            assertTrue(first.getContent() instanceof TabRestoreErrorPanel);
            assertTrue(first.getShowClose());
        } finally {
            restoredShell.dispose();
            window.getShellInstance().dispose();
        }
    }

    private static Shell newShell(Display display) {
        Shell shell = new Shell(display);
        shell.setLayout(new GridLayout());
        shell.setSize(600, 400);
        return shell;
    }

    private static ManagedTabItem addTab(TabManager manager, String text) {
        TabFolderEx folder = manager.getActiveFolder();
        ManagedTabItem item = manager.addItemAtEnd(folder);
        // The type "Unknown" makes the tab's content one that cannot be rebuilt from its saved
        // state.
        item.setControl(TabRestoreErrorPanel.create(folder, new SettingsMap(Map.of("type", "Unknown")), new ParamBundle()));
        item.setText(text);
        return item;
    }
}
