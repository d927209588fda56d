/*
 * Opens a save dialog filtered to CSV files and seeded with the owner's current file name, then
 * writes the chosen path into the owner's file name text. Cancelling returns null and leaves the
 * text as it was.
 */
package app.export.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/** Asks for the CSV file to write and puts its path in the file name field. */
class FileBrowseListener extends SelectionAdapter {
  final ExportDialog owner;
  final Composite parent;

  FileBrowseListener(final ExportDialog dialog, final Composite parent) {
    this.owner = dialog;
    this.parent = parent;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    FileDialog dialog = new FileDialog(this.parent.getShell(), SWT.SAVE);
    dialog.setFilterExtensions(new String[] { "*.csv", "*.*" });
    dialog.setFileName(this.owner.fileName);
    // The file dialog itself asks before an existing file is replaced.
    dialog.setOverwrite(true);
    String path = dialog.open();
    if (path != null) {
      this.owner.fileNameText.setText(path);
    }
  }
}
