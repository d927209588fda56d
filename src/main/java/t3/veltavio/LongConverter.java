/*
 * Converts values of several source types to Long, overriding only the conversions the base class
 * would otherwise reject. Null or empty input gives zero where the method checks for it, and an
 * unparseable string falls through to the base class.
 */
package t3.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

class LongConverter extends ValueConverter {

   @Override
   public Object fromDate(Date value) {
      // A null date gives 0L.
      return value != null ? value.getTime() : 0;
   }

   @Override
   public Object fromInteger(Integer value) {
      return value.longValue();
   }

   @Override
   public Object fromLong(Long value) {
      return value;
   }

   @Override
   public Object fromBoolean(Boolean value) {
      // Null and false both map to 0L.
      return value != null && value ? 1L : 0L;
   }

   @Override
   public Object fromDouble(Double value) {
      // Truncates toward zero, so 3.9 becomes 3.
      return value.longValue();
   }

   @Override
   public Object fromString(String value) {
      if (Strings.isNullOrEmpty(value)) {
         return 0L;
      }
      try {
         return Long.parseLong(value);
      } catch (Exception e) {
         // For example, "1e3" fails Long.parseLong and ends in the base exception.
         return super.fromString(value);
      }
   }

   @Override
   public Object fromDecimal(BigDecimal value) {
      return value.longValue();
   }
}
