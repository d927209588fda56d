package t3.utils.editor.text;

import app.utils.JsonFormatter;
import t3.utils.settings.editor.EditorSettings;

/**
 * Lays out JSON code as the editor settings ask; code that is not a JSON document is kept as it
 * is.
 */
public class TargetPicker {

	private final EditorSettings.FormatSettings settings;

	public TargetPicker(EditorSettings.FormatSettings settings) {
		this.settings = settings;
	}

	public String format(String code) {
		// Null gives "". The indent is read from the settings on each call, so a change applies to
		// the next format.
		return code == null ? "" : JsonFormatter.format(code, settings.getIndent());
	}
}
