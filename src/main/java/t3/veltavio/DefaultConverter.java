package t3.veltavio;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;

/** Keeps every value as it comes from the SQL server. */
class DefaultConverter extends ValueConverter {

    @Override
    public Object fromString(String value) {
        return value;
    }

    @Override
    public Object fromBoolean(Boolean value) {
        return value;
    }

    @Override
    public Object fromBytes(byte[] value) {
        // The same array is returned, not a copy.
        return value;
    }

    @Override
    public Object fromDate(Date value) {
        return value;
    }

    @Override
    public Object fromDouble(Double value) {
        return value;
    }

    @Override
    public Object fromInteger(Integer value) {
        return value;
    }

    @Override
    public Object fromJson(JsonElement value) {
        // JSON is kept as its text, so an object becomes a string such as {"a":1}; null stays
        // null.
        return value == null ? null : value.toString();
    }

    @Override
    public Object fromLong(Long value) {
        return value;
    }

    @Override
    public Object fromDecimal(BigDecimal value) {
        return value;
    }
}
