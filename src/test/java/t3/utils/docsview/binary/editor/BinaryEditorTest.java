/*
 * Exercises the text form of BinaryEditor values: hex and Base64 views of the same bytes, the
 * shortened preview of long values, and the byte order of the standard and legacy UUID codecs. The
 * tests reach the editor's package-visible buttons and text field directly and fire SWT events by
 * hand, so no user input is needed. Each test gets its own shell, disposed after it.
 */
package t3.utils.docsview.binary.editor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.utils.codecs.OldUuidCodec;
import t3.utils.codecs.UuidCodec;

class BinaryEditorTest {

    /**
     * JUnit makes a new instance per test method, so each test builds and disposes its own shell.
     */
    private final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void close() {
        shell.dispose();
    }

    /**
     * setSelection fires no event, so both radio buttons are set by hand and then a Selection
     * event is sent through the hex button to make the editor redraw its text.
     */
    private static void switchTo(BinaryEditor editor, boolean base64) {
        editor.hexButton.setSelection(!base64);
        editor.base64Button.setSelection(base64);
        editor.hexButton.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void hexAndBase64TextReadBackAsTheSameBytes() {
        BinaryEditor editor = new BinaryEditor(shell, 0);
        // 0xab and 0xff are above 0x7f and so are negative as Java bytes, which both conversions
        // must handle.
        byte[] bytes = { 0, 1, (byte) 0xab, (byte) 0xff, 0x7f };
        editor.writeValue(bytes);
        assertEquals("0001ABFF7F", editor.text.getText());
        switchTo(editor, true);
        assertEquals("AAGr/38=", editor.text.getText());

        // Each round of typing starts with the edit-in-place action, as a click would, before the
        // text is set and read back.
        new EditInPlaceListener(editor).widgetSelected(null);
        editor.text.setText("AAGr/38=");
        assertArrayEquals(bytes, editor.readValue());
        switchTo(editor, false);
        assertEquals("0001ABFF7F", editor.text.getText());

        new EditInPlaceListener(editor).widgetSelected(null);
        // Lower-case hex is accepted on input even though the editor writes upper case.
        editor.text.setText("0001abff7f");
        assertArrayEquals(bytes, editor.readValue());
        // "g" is not a hex digit, so reading must throw IllegalArgumentException.
        editor.text.setText("0g");
        assertThrows(IllegalArgumentException.class, editor::readValue);
    }

    @Test
    void longValuesShowAPreviewButKeepAllBytes() {
        BinaryEditor editor = new BinaryEditor(shell, 0);
        byte[] bytes = new byte[2000];
        editor.writeValue(bytes);
        assertTrue(editor.text.getText().endsWith(" (...)"));
        // 2000 bytes show only a 256-character preview plus the " (...)" marker, yet readValue
        // still returns all 2000 bytes.
        assertEquals(256 + " (...)".length(), editor.text.getText().length());
        assertArrayEquals(bytes, editor.readValue());
    }

    @Test
    void legacyUuidsStoreEachHalfReversed() {
        String uuid = "00112233-4455-6677-8899-aabbccddeeff";
        byte[] standard = new UuidCodec().parse(uuid);
        byte[] legacy = new OldUuidCodec().parse(uuid);
        assertEquals(0x00, standard[0]);
        // The legacy layout reverses each 8-byte half: the first half's last byte 0x77 comes
        // first, and 0xff, the last byte of the second half, lands at index 8.
        assertEquals(0x77, legacy[0]);
        assertEquals((byte) 0xff, legacy[8]);
        assertEquals(uuid, new OldUuidCodec().format(legacy));
        // A UUID needs exactly 16 bytes, so 15 are rejected.
        assertThrows(IllegalArgumentException.class, () -> new UuidCodec().format(new byte[15]));
    }
}
