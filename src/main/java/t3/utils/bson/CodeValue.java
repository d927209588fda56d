/*
 * Wraps exactly one of a Code or a CodeWithScope: each constructor rejects null and leaves the
 * other field null, and hasCode and getValue rely on that.
 */
package t3.utils.bson;

import java.util.Objects;

import org.bson.types.Code;
import org.bson.types.CodeWithScope;

/**
 * Holds either a Code or a CodeWithScope.
 */
public final class CodeValue {

    private final Code code;
    private final CodeWithScope codeWithScope;

    public CodeValue(final Code code) {
        this.code = Objects.requireNonNull(code);
        this.codeWithScope = null;
    }

    public CodeValue(final CodeWithScope codeWithScope) {
        this.code = null;
        this.codeWithScope = Objects.requireNonNull(codeWithScope);
    }

    public boolean hasCode() {
        return code != null;
    }

    public Object getValue() {
        // Returns whichever of the two was set at construction, typed as Object.
        return code == null ? codeWithScope : code;
    }
}
