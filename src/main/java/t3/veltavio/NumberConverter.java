package t3.veltavio;

import java.math.BigDecimal;
import java.util.Date;

/** Converts to a double. */
class NumberConverter extends ValueConverter {

    @Override
    public Object fromDouble(Double value) {
        return value;
    }

    @Override
    public Object fromInteger(Integer value) {
        return value.doubleValue();
    }

    @Override
    public Object fromLong(Long value) {
        return value.doubleValue();
    }

    @Override
    public Object fromDecimal(BigDecimal value) {
        return value.doubleValue();
    }

    @Override
    public Object fromBoolean(Boolean value) {
        return value ? 1.0 : 0.0;
    }

    @Override
    public Object fromDate(Date value) {
        return (double) value.getTime();
    }

    @Override
    public Object fromString(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return super.fromString(value);
        }
    }
}
