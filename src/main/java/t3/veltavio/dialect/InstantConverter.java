package t3.veltavio.dialect;

import java.time.Instant;
import java.util.Optional;

import t3.veltavio.column.ColumnValue;

/**
 * Turns one column value into an Instant, or empty when it cannot be read as one.
 */
public interface InstantConverter {

   Optional<Instant> toInstant(ColumnValue value);
}
