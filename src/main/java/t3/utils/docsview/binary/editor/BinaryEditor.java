/*
 * Edits a raw binary value inside an SWT composite. Bytes arrive through a file import, a pasted
 * file, a reset or writeValue, and are held in the bytes field while the text area shows a hex or
 * Base64 preview. The radio buttons choose the encoding, and switching them re-reads and
 * re-renders the value. Edit in place makes the text editable with the full encoding, and
 * readValue then decodes that text back into bytes. Export writes the held bytes to a file on a
 * background thread.
 */
package t3.utils.docsview.binary.editor;

import com.google.common.io.BaseEncoding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.Messages;
import app.utils.NamedThread;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetUtils;

public class BinaryEditor extends BinaryFieldBase {

  /**
   * 16 MiB, which is 16,777,216 bytes; importing a file at or above this size needs explicit
   * confirmation.
   */
  private static final int MONGO_SIZE_LIMIT = 1024 * 1024 * 16;
  final Text text;
  private Button importButton;
  private Button exportButton;
  private final Button editInPlaceButton;
  final Label sizeLabel;
  final Button hexButton;
  final Button base64Button;

  /**
   * Used both to build the preview and to decode edited text. It is set from the radio buttons at
   * construction and again by EncodingChangeListener.
   */
  BaseEncoding encoding = null;
  /**
   * Current value. It stays null until the first writeValue, and readValue replaces it whenever it
   * decodes edited text.
   */
  byte[] bytes;

  public BinaryEditor(Composite composite, int subtype) {
    super(composite, subtype);

    setLayout(GridLayoutFactory.builder().numColumns(2).equalWidth(false).margins(10, 10).spacing(0, 0).build());

    // Spans five rows so that the five action buttons stack to its right.
    text = new Text(this, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
    text.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setSpan(1, 5)
        .setGrab(true, true).build());
    text.setEditable(false);

    importButton = new Button(this, SWT.NONE);
    importButton.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setSpan(1, 1)
        .setGrab(false, false).build());
    importButton.setText("Import file...");
    importButton.addSelectionListener(new ImportFileListener(this));

    exportButton = new Button(this, SWT.NONE);
    exportButton.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.TOP).setSpan(1, 1)
        .setGrab(false, false).build());
    exportButton.setText("Export file...");
    exportButton.addSelectionListener(new ExportFileListener(this));

    Button pasteButton = new Button(this, SWT.NONE);
    pasteButton.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.TOP).setSpan(1, 1)
        .setGrab(false, false).build());
    pasteButton.setText("Paste file");
    pasteButton.addSelectionListener(new PasteFileListener(this));

    editInPlaceButton = new Button(this, SWT.NONE);
    editInPlaceButton.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.TOP).setSpan(1, 1)
        .setGrab(false, false).build());
    editInPlaceButton.setText("Edit in place");
    editInPlaceButton.addSelectionListener(new EditInPlaceListener(this));

    Button resetButton = new Button(this, SWT.NONE);
    resetButton.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.TOP).setSpan(1, 1)
        .setGrab(false, false).build());
    resetButton.setText("Reset");
    resetButton.addSelectionListener(new ResetListener(this));

    Composite formatComposite = new Composite(this, SWT.NONE);
    formatComposite.setLayout(GridLayoutFactory.builder().numColumns(2).equalWidth(false).margins(10, 10).spacing(0, 0)
        .build());
    formatComposite.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.TOP).setSpan(2, 1)
        .setGrab(true, false).build());

    hexButton = new Button(formatComposite, SWT.RADIO);
    hexButton.setText("Hex");
    // Only the hex radio gets a listener. Selecting Base64 deselects hex, and SWT also notifies
    // the deselected radio, so this one listener fires on every switch.
    hexButton.addSelectionListener(new EncodingChangeListener(this));

    base64Button = new Button(formatComposite, SWT.RADIO);
    base64Button.setText("Base64");

    // Hex is the default. The encoding must be set before any writeValue call, because the preview
    // uses it.
    hexButton.setSelection(true);
    encoding = currentEncoding();

    sizeLabel = new Label(this, SWT.NONE);
    sizeLabel
        .setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.BOTTOM).setSpan(2, 1).setGrab(true, false)
            .build());
    sizeLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
  }

  final void importFile(File file) {
    String msg = null;
    try {
      long size = Files.size(file.toPath());
      // There are two thresholds: at or above 16 MiB the user gets a limit warning, and above
      // 100,000 bytes a plain size question. For example, a 200,000-byte file triggers only the
      // second message, and a 50,000-byte file loads without asking.
      if (size >= MONGO_SIZE_LIMIT) {
        msg = String
            .format(
                "The selected file's size is %s which exceeds MongoDB's formal limits of %s.%n%n"
                    + "Do you want to proceed anyway?",
                Messages.formatSize(size), Messages.formatSize(MONGO_SIZE_LIMIT));

      } else if (size > 100_000L) {
        msg = String.format("The selected file has size of %d bytes.%n%nAre you sure you want to load this file?",
            size);
      }

      // Declining either prompt leaves the current value untouched.
      if (msg != null && !MessageBoxes.confirm(getShell(), "Import File", msg)) {
        return;
      }

      writeValue(com.google.common.io.Files.toByteArray(file));

    } catch (IOException e) {
      MessageBoxes.showMessage(getShell(), "Import File", "Error accessing the file", e);
    }
  }

  final void exportFile(String filename) {
    // The write runs off the UI thread. Results are reported back through runAsync, since dialogs
    // must be opened on the display thread.
    new NamedThread(() -> {
      try {
        try (FileOutputStream fos = new FileOutputStream(filename)) {
          fos.write(bytes);
        }

      } catch (Exception e) {
        WidgetUtils.runAsync(() -> MessageBoxes.showMessage(getShell(), "Export File", "Error writing to file", e));
        return;
      }

      WidgetUtils.runAsync(
          () -> MessageBoxes.showInfo(getShell(), "Export File", String.format(
              "%d bytes exported to %s", bytes.length, filename)));
    }, "exportFileFromField").start();
  }

  @Override
  public byte[] readValue() throws IllegalArgumentException {
    // Text is decoded only while edit in place is active. Otherwise the text holds a possibly
    // truncated preview, so the held bytes are returned as they are.
    if (text.getEditable()) {
      String input = text.getText();
      if (encoding.equals(BaseEncoding.base16())) {
        // Guava's base16 accepts only upper-case digits, so typed lower-case hex is normalised
        // first. A decode failure reaches the caller as an IllegalArgumentException.
        input = input.toUpperCase();
      }
      bytes = encoding.decode(input);
    }

    return bytes;
  }

  @Override
  public void writeValue(byte[] value) {
    bytes = value;

    // Writing always leaves edit mode and re-enables the encoding choice that edit in place
    // disabled.
    text.setEditable(false);
    hexButton.setEnabled(true);
    base64Button.setEnabled(true);

    // only a preview of the first 128 bytes is shown
    byte[] data = Arrays.copyOfRange(value, 0, Math.min(128, value.length));
    String formatted = encoding.encode(data);
    // For example, a 300-byte value shows the encoding of bytes 0 to 127 followed by " (...)",
    // while a 128-byte value shows no marker.
    if (data.length < value.length) {
      formatted = formatted + " (...)";
    }
    text.setText(formatted);

    sizeLabel.setText(String.format("Binary data size: %d bytes", value.length));
    sizeLabel.setVisible(true);
    // Same 1000-byte ceiling that EditInPlaceListener checks again.
    editInPlaceButton.setEnabled(value.length <= 1000);
  }

  protected BaseEncoding currentEncoding() {
    if (hexButton.getSelection()) {
      return BaseEncoding.base16();
    } else if (base64Button.getSelection()) {
      return BaseEncoding.base64();
    }

    // Returns null only if neither radio is selected; the constructor selects hex by default.
    return null;
  }

}
