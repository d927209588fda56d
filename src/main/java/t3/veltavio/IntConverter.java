/*
 * Converts values of several source types to integer numbers, overriding only the conversions the
 * base class would otherwise reject. Null or empty input gives zero where the method checks for
 * it, and a string that cannot be parsed falls through to the base class.
 */
package t3.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

class IntConverter extends ValueConverter {

   @Override
   public Object fromDate(Date value) {
      // The ternary widens 0 to long, so this returns a Long millisecond count rather than an
      // Integer, and a null date gives 0L.
      return value != null ? value.getTime() : 0;
   }

   @Override
   public Object fromInteger(Integer value) {
      return value;
   }

   @Override
   public Object fromLong(Long value) {
      // Narrowing keeps the low 32 bits, so 4294967297 becomes 1.
      return value.intValue();
   }

   @Override
   public Object fromBoolean(Boolean value) {
      return value != null && value ? 1 : 0;
   }

   @Override
   public Object fromDouble(Double value) {
      // Truncates toward zero, so 3.9 becomes 3.
      return value.intValue();
   }

   @Override
   public Object fromString(String value) {
      if (Strings.isNullOrEmpty(value)) {
         return 0;
      }
      try {
         return Integer.parseInt(value);
      } catch (Exception e) {
         // For example, "12.5" fails Integer.parseInt and ends in the base
         // UnsupportedConversionException.
         return super.fromString(value);
      }
   }

   @Override
   public Object fromDecimal(BigDecimal value) {
      return value.intValue();
   }
}
