/*
 * Builds one editing control for a value, chosen by the BSON type fixed at construction, and turns
 * that control's input back into a value of the type. The constructor fills the control from the
 * starting value, or from the type's default, through format. getValue reads it back, through
 * parse for the text types, and getValidationState reports the IllegalArgumentException that
 * getValue throws as an error message. Text, code and subtype edits run the chained change
 * listeners, which FieldValueDialog uses to check the value again. Binary values also have a
 * subtype combo whose changes swap the byte editor but keep the bytes.
 */
package t3.utils.docsview.fields;

import java.time.Instant;
import java.util.Date;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.Evaluator;
import t3.utils.bson.Content;
import t3.utils.docsview.binary.BooleanField;
import t3.utils.docsview.binary.CodeDialogField;
import t3.utils.docsview.binary.editor.BinaryEditor;
import t3.utils.docsview.binary.editor.BinaryFieldBase;
import t3.utils.docsview.binary.editor.ExampleTextEditor;
import t3.utils.docsview.binary.editor.SubtypeEditor;
import t3.utils.json.DocumentConverter;
import utils.document.DocumentNode;
import utils.document.FieldType;

/**
 * Edits a value of one BSON type: booleans with a checkbox, JavaScript in the code dialog, binary
 * data as a subtype with the subtype's editor (UUIDs and MD5 hashes as text, other subtypes in hex
 * or base64), null without input, and every other type as typed text (objects, arrays and the rest
 * in the program's JSON).
 */
public class ValueEditor extends Composite {

    /** The binary subtypes offered; others can be typed (e.g. 0x89). */
    static final String[] SUBTYPES = { "0x00 Generic binary", "0x01 Function", "0x02 Binary (old)", "0x03 UUID (old)",
            "0x04 UUID", "0x05 MD5", "0x06 Encrypted", "0x07 Column", "0x80 User defined" };

    /**
     * The type is fixed for the editor's lifetime; to change it, a new editor is built, as
     * FieldValueDialog does in showValueEditor.
     */
    private final FieldType type;
    private final Evaluator evaluator;
    /**
     * Only the controls of the type's branch are created and the others stay null, so each use
     * sits behind the same type switch.
     */
    private Text text;
    private BooleanField booleanField;
    private CodeDialogField codeField;
    private Combo subtypeCombo;
    private Composite binaryHolder;
    private BinaryFieldBase binaryEditor;
    /**
     * The outermost control of the type, which gets the layout data and the focus and is returned
     * by getText; for binary it is the composite that holds the combo and the byte editor.
     */
    private Control main;
    /**
     * Starts as a no-op so it can run before any listener is added.
     */
    private Runnable changeListener = () -> { };

    /** The value editor's state: an error message while the input is no value of the type. */
    public final class State {
        /**
         * The value counts as valid exactly when getValue succeeds, and it is parsed again on each
         * call. Only IllegalArgumentException is caught here.
         */
        public String getErrorMessage() {
            try {
                getValue();
                return null;
            } catch (IllegalArgumentException e) {
                // A null message becomes a generic one, so a caller that tests the message for
                // null still sees an error.
                return e.getMessage() == null ? "Invalid value" : e.getMessage();
            }
        }
    }

    public ValueEditor(Composite parent, FieldType type, Object value, Evaluator evaluator) {
        super(parent, SWT.NONE);
        this.type = type;
        this.evaluator = evaluator;
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        // No change listener is attached to the boolean field here, so toggling it does not run
        // this editor's chained listeners.
        switch (type) {
            case BOOLEAN:
                booleanField = new BooleanField(this);
                // Anything other than Boolean.TRUE, including null, starts unchecked.
                booleanField.setValue(Boolean.TRUE.equals(value));
                main = booleanField;
                break;
            case CODE:
                codeField = new CodeDialogField(this, evaluator);
                codeField.setValue(value instanceof Code ? value : new Code(""));
                // The lambda reads the field when it runs, so it reaches listeners that
                // addChangeListener chains after construction; passing changeListener itself would
                // bind the initial no-op.
                codeField.setChangeListener(() -> changeListener.run());
                main = codeField;
                break;
            case BINARY:
                // A null or non-binary start value becomes an empty generic binary (subtype 0).
                createBinaryEditor(value instanceof Binary ? (Binary) value : new Binary(new byte[0]));
                break;
            case NULL:
                Label label = new Label(this, SWT.NONE);
                label.setText("null");
                main = label;
                break;
            default:
                text = new Text(this, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
                // With no value, the type's default is formatted: NUMBER_INT shows 0 and OBJECT_ID
                // shows a fresh id's hex.
                text.setText(format(value == null ? defaultValue(type) : value));
                text.addModifyListener(e -> changeListener.run());
                main = text;
        }
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // BINARY is tested first because its text is also null. Boolean, code and null controls
        // keep their natural height, and text gets 8 lines for objects and arrays and 3 lines
        // otherwise.
        data.heightHint = type == FieldType.BINARY ? 300 : text == null ? SWT.DEFAULT
                : text.getLineHeight() * (type == FieldType.OBJECT || type == FieldType.ARRAY ? 8 : 3);
        data.widthHint = 420;
        main.setLayoutData(data);
    }

    private void createBinaryEditor(Binary value) {
        Composite binary = new Composite(this, SWT.NONE);
        binary.setLayout(new GridLayout(2, false));
        new Label(binary, SWT.NONE).setText("Subtype:");
        subtypeCombo = new Combo(binary, SWT.DROP_DOWN);
        subtypeCombo.setItems(SUBTYPES);
        // Masks the signed byte to 0..255, so a subtype byte of -128 becomes 128 and is shown as
        // 0x80.
        int subtype = value.getType() & 0xff;
        // Subtypes 0 to 7 match their combo item by index. Any other subtype is shown as two hex
        // digits, which getSubtype reads back the same way.
        subtypeCombo.setText(subtype < 8 ? SUBTYPES[subtype] : String.format("0x%02x", subtype));
        binaryHolder = new Composite(binary, SWT.NONE);
        binaryHolder.setLayout(new FillLayout());
        binaryHolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        // The first editor is built before the modify listener is added, so setting the combo text
        // above does not trigger a rebuild.
        showBinaryEditor(value.getData());
        subtypeCombo.addModifyListener(e -> {
            byte[] bytes;
            try {
                // The bytes are read from the old editor before it is replaced, so a change of
                // subtype keeps the data; unreadable input is replaced by empty bytes.
                bytes = binaryEditor.readValue();
            } catch (IllegalArgumentException err) {
                bytes = null;
            }
            showBinaryEditor(bytes == null ? new byte[0] : bytes);
            changeListener.run();
        });
        main = binary;
    }

    /** Shows the editor of the chosen subtype with the bytes. */
    private void showBinaryEditor(byte[] bytes) {
        // The holder uses a FillLayout, so the old editor is disposed before the new one takes the
        // space.
        if (binaryEditor != null) {
            binaryEditor.dispose();
        }
        int subtype = getSubtype();
        // A subtype that cannot be read still gets an editor, built with -1, so the holder keeps
        // an editor while the combo text is unusable.
        if (subtype < 0) {
            binaryEditor = new SubtypeEditor(binaryHolder, subtype);
        } else if (subtype >= 3 && subtype <= 5) {
            binaryEditor = new ExampleTextEditor(binaryHolder, subtype);
        } else {
            binaryEditor = new BinaryEditor(binaryHolder, subtype);
        }
        binaryEditor.writeValue(bytes);
        binaryHolder.layout(true, true);
    }

    /** The subtype chosen or typed (0x.. or decimal, up to 255), or -1 when there is none. */
    int getSubtype() {
        // Only the first word counts: the list item "0x05 MD5" yields 5 and a typed "137" yields
        // 137. Empty text leaves an empty token, which fails to parse.
        String typed = subtypeCombo.getText().trim().split("\\s+")[0].toLowerCase();
        try {
            int subtype = typed.startsWith("0x") ? Integer.parseInt(typed.substring(2), 16) : Integer.parseInt(typed);
            // A number outside a byte, such as 0x1ff = 511, counts as no subtype.
            return subtype >= 0 && subtype <= 255 ? subtype : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The control the value is edited in. */
    public Control getText() {
        // This is not always a Text; FieldValueDialog colours its background to flag invalid
        // input.
        return main;
    }

    public State getValidationState() {
        return new State();
    }

    public void addChangeListener(Runnable listener) {
        // Each new listener wraps the previous chain, so listeners run in the order they were
        // added and none replaces another.
        Runnable previous = changeListener;
        changeListener = () -> {
            previous.run();
            listener.run();
        };
    }

    @Override
    public boolean setFocus() {
        // main differs by type, so the focus goes to the control that takes the input.
        return main.setFocus();
    }

    /** The value edited; throws IllegalArgumentException (with the reason) when the input is no value of the type. */
    public Object getValue() {
        switch (type) {
            case BOOLEAN:
                return booleanField.getValue();
            case CODE:
                return codeField.getValue();
            case NULL:
                return null;
            case BINARY:
                // Both checks are needed, because a typed subtype can fail to parse while the
                // bytes are fine.
                int subtype = getSubtype();
                byte[] bytes = binaryEditor.readValue();
                if (subtype < 0 || bytes == null) {
                    throw new IllegalArgumentException("Choose a binary subtype");
                }
                // The cast keeps the low 8 bits, so 128 is stored as byte -128, the reverse of the
                // mask used when the subtype is shown.
                return new Binary((byte) subtype, bytes);
            default:
                // The text is passed untrimmed, and parse trims it itself for every type except
                // STRING.
                return parse(type, text.getText());
        }
    }

    /** The value of the typed text as a value of the type. */
    Object parse(FieldType type, String input) {
        // The trimmed text is used for every type except STRING, whose leading and trailing
        // whitespace is part of the value.
        String typed = input.trim();
        try {
            switch (type) {
                case STRING:
                    return input;
                case NUMBER:
                    return Double.valueOf(typed);
                case NUMBER_INT:
                    return Integer.valueOf(typed);
                case NUMBER_LONG:
                    return Long.valueOf(typed);
                case NUMBER_DECIMAL:
                    return Decimal128.parse(typed);
                case DATE:
                    // Expects an ISO-8601 instant in UTC with a trailing Z, the form that format
                    // writes through Instant.toString.
                    return Date.from(Instant.parse(typed));
                case OBJECT_ID:
                    return new ObjectId(typed);
                case REGEX:
                    // For "/ab+c/i" the end is 5, which gives pattern "ab+c" and options "i". Text
                    // without the surrounding slashes, or a lone "/", becomes a pattern with no
                    // options.
                    int end = typed.lastIndexOf('/');
                    if (typed.startsWith("/") && end > 0) {
                        return new BsonRegularExpression(typed.substring(1, end), typed.substring(end + 1));
                    }
                    return new BsonRegularExpression(typed);
                default:
                    // The remaining types are parsed as the program's JSON and then checked
                    // against the expected type.
                    DocumentNode node = new Content().parseValue(typed);
                    Object value = DocumentConverter.toValue(node);
                    if (FieldType.of(value) != type) {
                        // The catch below wraps this, so the message reads "Not a ... value: found
                        // ...", with the expected type's description and the parsed one's.
                        throw new IllegalArgumentException("found " + FieldType.of(value).getDescription());
                    }
                    return value;
            }
        } catch (RuntimeException e) {
            // Each runtime failure, from number parsing to an invalid ObjectId, becomes an
            // IllegalArgumentException, the one exception that getValue's callers and State catch.
            throw new IllegalArgumentException("Not a " + type.getDescription() + " value: " + e.getMessage(), e);
        }
    }

    /** The value as it is typed. */
    String format(Object value) {
        // Each branch writes the form that parse reads back for the same type; all other values
        // use the evaluator's display form.
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Date) {
            return ((Date) value).toInstant().toString();
        } else if (value instanceof ObjectId) {
            return ((ObjectId) value).toHexString();
        } else if (value instanceof BsonRegularExpression) {
            BsonRegularExpression regex = (BsonRegularExpression) value;
            // A regex with pattern a.c and options i is written as /a.c/i.
            return "/" + regex.getPattern() + "/" + regex.getOptions();
        } else if (value instanceof Number) {
            return value.toString();
        }
        return evaluator.toDisplayString(value);
    }

    /** The value a new field of the type starts with. */
    public static Object defaultValue(FieldType type) {
        // Returns a new object on each call for documents, lists and binaries, so two editors do
        // not share a default.
        switch (type) {
            case NUMBER:
                return 0.0;
            case NUMBER_INT:
                return 0;
            case NUMBER_LONG:
                return 0L;
            case NUMBER_DECIMAL:
                return Decimal128.parse("0");
            case BOOLEAN:
                return false;
            case DATE:
                // Date and ObjectId defaults are taken from the current time.
                return new Date();
            case OBJECT_ID:
                return new ObjectId();
            case OBJECT:
                return new org.bson.Document();
            case ARRAY:
                return new java.util.ArrayList<>();
            case BINARY:
                return new Binary(new byte[0]);
            case REGEX:
                return new BsonRegularExpression(".*");
            case CODE:
                return new Code("");
            case TIMESTAMP:
                // The current seconds since the epoch, with increment 1.
                return new BsonTimestamp((int) (System.currentTimeMillis() / 1000), 1);
            case NULL:
                return null;
            default:
                // STRING and any type not listed start empty.
                return "";
        }
    }
}
