package t3.veltavio;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;

/** The null type: every value becomes null. */
class StateBundle extends ValueConverter {

    @Override
    public Object fromString(String value) {
        return null;
    }

    @Override
    public Object fromBoolean(Boolean value) {
        return null;
    }

    @Override
    public Object fromBytes(byte[] value) {
        return null;
    }

    @Override
    public Object fromDate(Date value) {
        return null;
    }

    @Override
    public Object fromDouble(Double value) {
        return null;
    }

    @Override
    public Object fromInteger(Integer value) {
        return null;
    }

    @Override
    public Object fromJson(JsonElement value) {
        return null;
    }

    @Override
    public Object fromLong(Long value) {
        return null;
    }

    @Override
    public Object fromDecimal(BigDecimal value) {
        return null;
    }
}
