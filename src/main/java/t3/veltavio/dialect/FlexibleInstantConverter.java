package t3.veltavio.dialect;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Optional;
import java.util.TimeZone;

import microsoft.sql.DateTimeOffset;

import t3.veltavio.column.ColumnValue;

/**
 * Converts a column value to an Instant, treating zone-less values as UTC. It accepts strings in
 * the shown pattern, JDBC timestamps and dates, and SQL Server DateTimeOffset values. Null or any
 * other type gives empty.
 */
class FlexibleInstantConverter implements InstantConverter {

   @Override
   public Optional<Instant> toInstant(ColumnValue value) {
      final Object matchValue = value.value();
      // A new formatter is made per call because SimpleDateFormat is not thread-safe. Pinning it
      // to UTC makes the result independent of the JVM zone.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      final Instant instant;
      if (matchValue instanceof String) {
         try {
            // Parse failure yields empty instead of an exception.
            final java.util.Date date = sdf.parse((String) matchValue);
            instant = date.toInstant();
         } catch (ParseException pe) {
            return Optional.empty();
         }
      } else if (matchValue instanceof Timestamp) {
         // The wall-clock fields are read as UTC, discarding the JVM zone the Timestamp was built
         // in.
         instant = ((Timestamp) matchValue).toLocalDateTime().toInstant(ZoneOffset.UTC);
      } else if (matchValue instanceof java.sql.Date) {
         // A date becomes midnight UTC of that calendar day.
         instant = ((java.sql.Date) matchValue).toLocalDate().atStartOfDay().toInstant(ZoneOffset.UTC);
      } else if (matchValue instanceof DateTimeOffset) {
         // DateTimeOffset carries its own offset, so the exact moment is kept.
         instant = ((DateTimeOffset) matchValue).getOffsetDateTime().toInstant();
      } else {
         return Optional.empty();
      }
      return Optional.of(instant);
   }
}
