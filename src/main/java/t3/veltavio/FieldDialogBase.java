package t3.veltavio;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;

/** Converts to a date: dates stay, numbers are epoch milliseconds, text is ISO-8601 (UTC). */
class FieldDialogBase extends ValueConverter {

    @Override
    public Object fromDate(Date value) {
        return value;
    }

    @Override
    public Object fromLong(Long value) {
        // Epoch milliseconds: 1000 is one second after the epoch.
        return new Date(value);
    }

    @Override
    public Object fromInteger(Integer value) {
        // An int only reaches about 24.8 days past the epoch.
        return new Date(value.longValue());
    }

    @Override
    public Object fromString(String value) {
        // A space before the time becomes "T", so SQL-style timestamps parse like ISO ones.
        String v = value.trim().replace(' ', 'T');
        try {
            return Date.from(Instant.parse(v));
        } catch (DateTimeParseException e) {
            try {
                // A value without an offset is read as UTC.
                return Date.from(LocalDateTime.parse(v).toInstant(ZoneOffset.UTC));
            } catch (DateTimeParseException e2) {
                try {
                    // A bare date becomes midnight UTC.
                    return Date.from(LocalDate.parse(v).atStartOfDay().toInstant(ZoneOffset.UTC));
                } catch (DateTimeParseException e3) {
                    // When all three forms fail, the original untrimmed text goes to the base
                    // converter.
                    return super.fromString(value);
                }
            }
        }
    }
}
