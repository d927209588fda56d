/*
 * Exercises MaskingRun.mask directly, without widgets. Each FieldMasking ties a field path and a
 * FieldType to a RuleConfig, and mask applies the maskings to a list of documents. A
 * MaskingListener collects a message for a value left unchanged, for a type with no rule, and for
 * a shuffle with a single value. masking builds one rule for one type with the third RuleConfig
 * argument true, and maskOne masks a one-document list with null as the second argument.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.listeners.MaskingListener;
import utils.document.FieldType;

class MaskingRulesTest {

    private static FieldMasking masking(String path, FieldType type, MaskingRule rule, String parameter) {
        FieldMasking masking = new FieldMasking(path);
        masking.setConfig(type, new RuleConfig(rule, parameter, true));
        return masking;
    }

    private static Document maskOne(Document document, FieldMasking masking, MaskingListener listener) {
        return MaskingRun.mask(List.of(document), null, List.of(masking), listener).get(0);
    }

    @Test
    void eachRuleMasksTheValueOfItsField() {
        MaskingListener listener = new MaskingListener();
        Document doc = new Document("_id", 7).append("card", "4111222233334444").append("age", 40L)
                .append("score", 1.5).append("vip", true).append("city", new Document("name", "Paris"));

        // REDACTION with "4" keeps the last 4 characters and stars the rest, so 16 digits become
        // 12 stars followed by 4444.
        assertEquals("************4444",
                maskOne(doc, masking("card", FieldType.STRING, MaskingRule.REDACTION, "4"), listener).get("card"));
        // A dotted path reaches into the embedded city document. FIXED_VALUE converts its text to
        // the field's type, so "false" becomes a Boolean for vip.
        assertEquals("Lyon", maskOne(doc, masking("city.name", FieldType.STRING, MaskingRule.FIXED_VALUE, "Lyon"), listener)
                .get("city", Document.class).get("name"));
        assertEquals(false, maskOne(doc, masking("vip", FieldType.BOOLEAN, MaskingRule.FIXED_VALUE, "false"), listener).get("vip"));
        // Random rules are sampled 20 times. With "18,30" a NUMBER_LONG field stays a Long between
        // 18 and 30 inclusive, and with "0,1" the double score stays a Double below 1.
        for (int i = 0; i < 20; i++) {
            Object age = maskOne(doc, masking("age", FieldType.NUMBER_LONG, MaskingRule.RANDOM_NUMBER, "18,30"), listener).get("age");
            assertTrue(age instanceof Long && (Long) age >= 18 && (Long) age <= 30, String.valueOf(age));
            Object score = maskOne(doc, masking("score", FieldType.NUMBER, MaskingRule.RANDOM_NUMBER, "0,1"), listener).get("score");
            assertTrue(score instanceof Double && (Double) score < 1, String.valueOf(score));
        }
        // NULLIFY keeps the key and sets its value to null instead of removing it.
        Document nulled = maskOne(doc, masking("card", FieldType.STRING, MaskingRule.NULLIFY, ""), listener);
        assertTrue(nulled.containsKey("card"));
        assertNull(nulled.get("card"));
        // None of these maskings change anything that would be reported, so the listener stays
        // empty.
        assertEquals(List.of(), listener.getMessages());
    }

    @Test
    void unchangedValuesAndTypesWithoutARuleAreReported() {
        MaskingListener listener = new MaskingListener();
        Document doc = new Document("_id", "a1").append("code", "X").append("n", 5);
        // REDACTION with "9" leaves the one-character "X" unchanged, which is reported. The int n
        // has only a STRING rule, so it is kept and reported as Int32. The missing field gives no
        // message at all, which is why exactly two messages are expected.
        assertEquals("X", maskOne(doc, masking("code", FieldType.STRING, MaskingRule.REDACTION, "9"), listener).get("code"));
        assertEquals(5, maskOne(doc, masking("n", FieldType.STRING, MaskingRule.REDACTION, ""), listener).get("n"));
        maskOne(doc, masking("missing", FieldType.STRING, MaskingRule.NULLIFY, ""), listener);
        List<String> messages = listener.getMessages().stream().map(Object::toString).collect(Collectors.toList());
        assertEquals(List.of("_id a1: Original value of field 'code' has not been modified.",
                "_id a1: Field 'n' is of type 'Int32'. No masking rule set for this type."), messages);
    }

    @Test
    void shufflingMovesTheValuesBetweenTheDocuments() {
        List<Document> documents = new ArrayList<>();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            documents.add(new Document("_id", i).append("name", "n" + i).append("kept", i));
            names.add("n" + i);
        }
        MaskingListener listener = new MaskingListener();
        // Shuffling needs every value at once, so all 30 documents go through one call.
        List<Document> masked = MaskingRun.mask(documents, null,
                List.of(masking("name", FieldType.STRING, MaskingRule.SHUFFLING, "")), listener);
        List<Object> shuffled = masked.stream().map(d -> d.get("name")).collect(Collectors.toList());
        // The names are the same set in a different order, while the untouched kept field stays in
        // document order.
        assertEquals(names.stream().sorted().collect(Collectors.toList()), shuffled.stream().map(String::valueOf).sorted().collect(Collectors.toList()));
        assertTrue(!shuffled.equals(names), "30 values stay in order only by a 1 in 30! chance");
        assertEquals(documents.stream().map(d -> d.get("kept")).collect(Collectors.toList()),
                masked.stream().map(d -> d.get("kept")).collect(Collectors.toList()));

        // A single document has nothing to swap with, so its value stays and the listener records
        // it. The 30-document shuffle left no message, so this one is at index 0.
        MaskingRun.mask(documents.subList(0, 1), null, List.of(masking("name", FieldType.STRING, MaskingRule.SHUFFLING, "")), listener);
        assertEquals("_id 0: Field 'name' has a single value to shuffle, which it keeps.", listener.getMessages().get(0).toString());
    }
}
