/*
 * Checks three CodeText operations: bracket matching, detecting scripts that hold no statement,
 * and resolving escape sequences.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CodeTextTest {

    @Test
    void bracketsInStringsAndCommentsAreSkipped() {
        // The ')' in quotes, the '}' in the block comment and the ')' after // are all skipped. So
        // the '(' at index 1 closes at the ')' before the line comment, and the object's closing
        // '}' matches the '{' at index 2. A bracket inside a comment gets INVALID.
        String code = "f({a: ')', b: [1]} /* } */) // )";
        assertEquals(code.indexOf(") //"), CodeText.findMatchingBracket(1, code));
        assertEquals(2, CodeText.findMatchingBracket(code.indexOf("} /*"), code));
        assertEquals(CodeText.INVALID, CodeText.findMatchingBracket(code.indexOf("* } *") + 2, code));
    }

    @Test
    void scriptsWithOnlyCommentsOrBrokenCodeAreEmpty() {
        assertTrue(CodeText.isEmptyScript("// note\n/* more */ ;\n"));
        // A script with unbalanced brackets also counts as empty.
        assertTrue(CodeText.isEmptyScript("db.c.find({a: 1)"));
        assertFalse(CodeText.isEmptyScript("// note\ndb.c.find({a: ';'})"));
    }

    @Test
    void escapeSequencesAreResolved() {
        assertEquals("a\tb\nA\u00e9A\u20ac'q\\", CodeText.unescape("a\\tb\\n\\101\\xe9\\x41\\u20ac\\'q\\\\"));
    }
}
