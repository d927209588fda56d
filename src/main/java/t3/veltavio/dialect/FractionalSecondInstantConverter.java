/*
 * Parses the text form of a column value as a UTC timestamp. Before parsing, any fraction of a
 * second is forced to exactly three digits so the millisecond field reads it correctly. Null or
 * unparseable values give empty.
 */
package t3.veltavio.dialect;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Optional;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import t3.veltavio.column.ColumnValue;

class FractionalSecondInstantConverter implements InstantConverter {

   /**
    * Matches text containing a single dot followed only by digits to the end, and captures those
    * digits. Text without such a dot skips normalisation.
    */
   private Pattern fractionPattern = Pattern.compile("^[^.]+[.]([0-9]*)$");

   @Override
   public Optional<Instant> toInstant(ColumnValue value) {
      final Object matchValue = value.value();
      if (matchValue == null) {
         return Optional.empty();
      }
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      final Instant instant;
      try {
         String normalized = matchValue.toString();
         Matcher m = fractionPattern.matcher(normalized);
         if (m.find()) {
            var fracDigits = m.group(1).length();
            // Pads a short fraction, so ".5" becomes ".500" = 500 ms. Without padding, SSS would
            // read it as 5 ms.
            if (fracDigits < 3) {
               normalized += StringUtils.repeat("0", 3 - fracDigits);
            } else if (fracDigits > 3) {
               // Keeps the dot and the first three digits, so ".123456" becomes ".123". Otherwise
               // SSS would read 123456 ms, over two minutes.
               normalized = normalized.substring(0, normalized.length() - fracDigits + 3);
            }
         }
         final java.util.Date date = sdf.parse(normalized);
         instant = date.toInstant();
      } catch (ParseException pe) {
         return Optional.empty();
      }

      return Optional.of(instant);
   }
}
