package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Date;
import java.util.EnumSet;
import java.util.Random;
import java.util.Set;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import t3.utils.parse.DateParser;
import t3.utils.sqlexport.types.SqlDataType;
import utils.document.DocumentNode;
import utils.document.DocumentRoot;
import utils.document.FieldType;

/**
 * The ways a field's value is masked, each for the kinds of data it suits. The rule's parameter
 * comes from its {@link RuleConfig}.
 */
public enum MaskingRule {

    /** The values of the field change places between the documents (see {@link ShuffleHandler}). */
    SHUFFLING("Shuffle values between documents", EnumSet.allOf(SqlDataType.class)) {
        @Override
        void apply(DocumentRoot root, DocumentNode node, RuleConfig config) {
            // done for all documents at once by the shuffle handler
        }
    },

    /** Every character becomes "*"; the parameter keeps that many characters at the end visible. */
    REDACTION("Replace characters with *", EnumSet.of(SqlDataType.TEXT)) {
        @Override
        void apply(DocumentRoot root, DocumentNode node, RuleConfig config) {
            String text = String.valueOf(node.getValue());
            // keep lies in 0..length, and an unreadable or missing parameter keeps none.
            // "123456789" with "4" gives "*****6789"; with "20" it stays as it is.
            int keep = Math.min(text.length(), Math.max(0, parseInt(config.getParameter(), 0)));
            node.setValue("*".repeat(text.length() - keep) + text.substring(text.length() - keep));
        }
    },

    /** The value becomes the parameter, read as a value of the field's type. */
    FIXED_VALUE("Replace with a fixed value", EnumSet.of(SqlDataType.TEXT, SqlDataType.INTEGER, SqlDataType.DECIMAL,
            SqlDataType.BOOLEAN, SqlDataType.DATE, SqlDataType.IDENTIFIER)) {
        @Override
        void apply(DocumentRoot root, DocumentNode node, RuleConfig config) {
            // An unreadable parameter throws IllegalArgumentException; types that parse does not
            // know get the parameter text untouched.
            node.setValue(parse(config.getParameter(), node.getType()));
        }
    },

    /** A random number from the range "min,max" (0,100 when none is given), of the field's type. */
    RANDOM_NUMBER("Random number in range", EnumSet.of(SqlDataType.INTEGER, SqlDataType.DECIMAL)) {
        @Override
        void apply(DocumentRoot root, DocumentNode node, RuleConfig config) {
            // Only exactly two parts make a range: "5" or "1,2,3" fall back to 0..100, and a part
            // that is no number throws NumberFormatException.
            String[] range = config.getParameter() == null ? new String[0] : config.getParameter().split(",");
            double min = range.length == 2 ? Double.parseDouble(range[0].trim()) : 0;
            double max = range.length == 2 ? Double.parseDouble(range[1].trim()) : 100;
            // Uniform in [min, max), so "10,20" gives 10 up to below 20.
            double value = min + RANDOM.nextDouble() * (max - min);
            // Integer types get the rounded value, so 20 can come up too; other types get the
            // double as text.
            node.setValue(parse(node.getType() == FieldType.NUMBER_INT || node.getType() == FieldType.NUMBER_LONG
                    ? String.valueOf(Math.round(value)) : String.valueOf(value), node.getType()));
        }
    },

    /** The value becomes null. */
    NULLIFY("Set to null", EnumSet.allOf(SqlDataType.class)) {
        @Override
        void apply(DocumentRoot root, DocumentNode node, RuleConfig config) {
            node.setValue(null);
            // The type changes too, so the node no longer claims its old type.
            node.setType(FieldType.NULL);
        }
    };

    /**
     * One shared, unseeded generator, so each run gives other values.
     */
    static final Random RANDOM = new Random();

    private final String description;
    private final Set<SqlDataType> supportedTypes;

    MaskingRule(String description, Set<SqlDataType> supportedTypes) {
        this.description = description;
        this.supportedTypes = supportedTypes;
    }

    public String getDescription() {
        return description;
    }

    /** The kinds of data the rule masks. */
    public Set<SqlDataType> getSupportedTypes() {
        return supportedTypes;
    }

    /** Masks the node's value in place. */
    abstract void apply(DocumentRoot root, DocumentNode node, RuleConfig config);

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The text as a value of the type; text that is no such value gives an IllegalArgumentException. */
    static Object parse(String text, FieldType type) {
        // Null reads as "" for the typed cases; the default returns the text untrimmed, null
        // included.
        String value = text == null ? "" : text.trim();
        switch (type) {
            case NUMBER_INT:
                return Integer.valueOf(value);
            case NUMBER_LONG:
                return Long.valueOf(value);
            case NUMBER:
                return Double.valueOf(value);
            case NUMBER_DECIMAL:
                return Decimal128.parse(value);
            case BOOLEAN:
                // Never throws: only "true", ignoring case, gives true.
                return Boolean.valueOf(value);
            case DATE:
                return Date.from(DateParser.parseInstant(value));
            case OBJECT_ID:
                return new ObjectId(value);
            default:
                return text;
        }
    }

    @Override
    public String toString() {
        return description;
    }
}
