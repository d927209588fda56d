package t3.veltavio;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;

/** Converts to text: every value becomes its string form. */
class QueryMode extends ValueConverter {

    @Override
    public Object fromString(String value) {
        return value;
    }

    @Override
    public Object fromBoolean(Boolean value) {
        return String.valueOf(value);
    }

    @Override
    public Object fromDate(Date value) {
        return value.toInstant().toString();
    }

    @Override
    public Object fromDouble(Double value) {
        return String.valueOf(value);
    }

    @Override
    public Object fromInteger(Integer value) {
        return String.valueOf(value);
    }

    @Override
    public Object fromJson(JsonElement value) {
        return value.toString();
    }

    @Override
    public Object fromLong(Long value) {
        return String.valueOf(value);
    }

    @Override
    public Object fromDecimal(BigDecimal value) {
        return value.toPlainString();
    }
}
