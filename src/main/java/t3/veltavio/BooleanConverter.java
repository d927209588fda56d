package t3.veltavio;

import java.math.BigDecimal;

/** Converts to a boolean: numbers are true unless zero, text reads "true"/"1"/"yes". */
class BooleanConverter extends ValueConverter {

    @Override
    public Object fromBoolean(Boolean value) {
        return value;
    }

    @Override
    public Object fromString(String value) {
        // Trimmed and lower-cased, so " YES " matches; "t" and "f" are read too.
        String v = value.trim().toLowerCase();
        if (v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("t")) {
            return true;
        }
        if (v.equals("false") || v.equals("0") || v.equals("no") || v.equals("f")) {
            return false;
        }
        // Other text goes to the base converter with its original, untrimmed value.
        return super.fromString(value);
    }

    @Override
    public Object fromInteger(Integer value) {
        return value != 0;
    }

    @Override
    public Object fromLong(Long value) {
        return value != 0;
    }

    @Override
    public Object fromDouble(Double value) {
        // Both 0.0 and -0.0 give false; NaN gives true.
        return value != 0;
    }

    @Override
    public Object fromDecimal(BigDecimal value) {
        // signum rather than equals, so 0.00 counts as zero whatever its scale.
        return value.signum() != 0;
    }
}
