package t3.veltavio.dialect;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Optional;

import t3.veltavio.column.ColumnValue;

/**
 * Converts timestamps and dates to Instants. Only columns typed "timestamptz" keep the Timestamp's
 * own moment; other timestamps are read as UTC wall-clock time and dates as midnight UTC. Other
 * values, including null, give empty.
 */
class TimestampInstantConverter implements InstantConverter {

   @Override
   public Optional<Instant> toInstant(ColumnValue value) {
      final Object matchValue = value.value();
      final Instant instant;
      if (matchValue instanceof Timestamp) {
         // The match on the type name is exact and case-sensitive.
         if (value.column().typeName().equals("timestamptz")) {
            instant = ((Timestamp) matchValue).toInstant();
         } else {
            // The local fields are reinterpreted as UTC, removing the JVM zone offset.
            instant = ((Timestamp) matchValue).toLocalDateTime().atOffset(ZoneOffset.UTC).toInstant();
         }
      } else if (matchValue instanceof java.sql.Date) {
         instant = ((java.sql.Date) matchValue).toLocalDate().atStartOfDay(ZoneOffset.UTC).toInstant();
      } else {
         return Optional.empty();
      }
      return Optional.of(instant);
   }
}
