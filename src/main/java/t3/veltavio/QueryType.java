package t3.veltavio;

import java.math.BigDecimal;

import org.bson.types.Decimal128;

/** Converts to Decimal128. */
class QueryType extends ValueConverter {

    @Override
    public Object fromDecimal(BigDecimal value) {
        return new Decimal128(value);
    }

    @Override
    public Object fromDouble(Double value) {
        return new Decimal128(BigDecimal.valueOf(value));
    }

    @Override
    public Object fromInteger(Integer value) {
        return new Decimal128(value);
    }

    @Override
    public Object fromLong(Long value) {
        return new Decimal128(value);
    }

    @Override
    public Object fromString(String value) {
        try {
            return new Decimal128(new BigDecimal(value.trim()));
        } catch (NumberFormatException e) {
            return super.fromString(value);
        }
    }
}
