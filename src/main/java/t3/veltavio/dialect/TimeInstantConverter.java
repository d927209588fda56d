package t3.veltavio.dialect;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Optional;

import t3.veltavio.column.ColumnValue;

/**
 * Converts timestamps, dates and times to Instants. Timestamps are read as UTC wall-clock time,
 * while dates and times keep their stored epoch milliseconds. Null and other types give empty.
 */
class TimeInstantConverter implements InstantConverter {

   @Override
   public Optional<Instant> toInstant(ColumnValue value) {
      final Object matchValue = value.value();
      if (matchValue == null) {
         return Optional.empty();
      }
      final Instant instant;
      if (matchValue instanceof Timestamp) {
         // Discards the JVM zone and treats the local fields as UTC.
         instant = ((Timestamp) matchValue).toLocalDateTime().atOffset(ZoneOffset.UTC).toInstant();
      } else if (matchValue instanceof java.sql.Date) {
         // Uses the raw epoch value, so unlike the Timestamp branch the result depends on the zone
         // the Date was created in.
         instant = Instant.ofEpochMilli(((Date) matchValue).getTime());
      } else if (matchValue instanceof java.sql.Time) {
         instant = Instant.ofEpochMilli(((Time) matchValue).getTime());
      } else {
         return Optional.empty();
      }
      return Optional.of(instant);
   }
}
