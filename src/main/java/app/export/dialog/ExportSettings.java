package app.export.dialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.Clipboards;
import t3.utils.transfer.DocumentExporter;
import t3.utils.transfer.model.TransferSettings;

/**
 * What the export dialog's user chose: the target (the clipboard or a file), the fields in their
 * order and the CSV layout. {@link #export} writes documents with it.
 */
public class ExportSettings {
  private final boolean clipboard;
  private final String fileName;
  private final List fields;
  private final char delimiter;
  private final char quoteChar;
  private final String separator;
  private final boolean escapeControlChars;
  private final boolean leaveNullsEmpty;

  public ExportSettings(boolean clipboard, String fileName, List fields, char delimiter, char quoteChar, String separator,
      boolean escapeControlChars, boolean leaveNullsEmpty) {
    this.clipboard = clipboard;
    this.fileName = fileName;
    // The list is copied so that later changes to the caller's list cannot alter the export's
    // columns or their order.
    this.fields = new ArrayList<>(fields);
    this.delimiter = delimiter;
    this.quoteChar = quoteChar;
    this.separator = separator;
    this.escapeControlChars = escapeControlChars;
    this.leaveNullsEmpty = leaveNullsEmpty;
  }

  public boolean isClipboard() {
    return clipboard;
  }

  public String getFileName() {
    return fileName;
  }

  public List getFields() {
    return fields;
  }

  /** The documents as CSV text: a header row of the chosen fields, then a row per document. */
  public String toCsv(List<Document> documents) throws IOException {
    TransferSettings settings = new TransferSettings();
    // A fresh copy on each call, so nothing done to the TransferSettings can reach this object's
    // field list.
    settings.fields = new ArrayList<>(fields);
    settings.delimiter = delimiter;
    // '\0' stands for "no quote character"
    settings.quote = quoteChar == '\0' ? null : quoteChar;
    settings.recordSeparator = separator;
    settings.escapeControlChars = escapeControlChars;
    settings.leaveNullsEmpty = leaveNullsEmpty;
    StringBuilder csv = new StringBuilder();
    // The whole CSV is built in memory before anything is copied or written.
    DocumentExporter.writeCsv(documents.iterator(), settings, csv, n -> { });
    return csv.toString();
  }

  /** Writes the documents as CSV to the chosen file, or copies them to the clipboard (call on the UI thread). */
  public void export(List<Document> documents) throws IOException {
    // The CSV is built before the target is chosen, so a failing conversion neither writes the
    // file nor touches the clipboard.
    String csv = toCsv(documents);
    if (clipboard) {
      Clipboards.copyText(csv);
    } else {
      // writeString creates or truncates the file and writes UTF-8. An I/O failure propagates as
      // IOException.
      Files.writeString(Path.of(fileName), csv, StandardCharsets.UTF_8);
    }
  }
}
