package t3.veltavio;

import org.bson.BsonRegularExpression;

/** Converts text to a regular expression. */
class ItemHelper extends ValueConverter {

    @Override
    public Object fromString(String value) {
        return new BsonRegularExpression(value);
    }
}
