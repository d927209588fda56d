/*
 * Turns strings and byte arrays into ObjectId values, sizing any byte input to the 12 bytes an
 * ObjectId needs.
 */
package t3.veltavio;

import java.util.Arrays;

import org.bson.types.ObjectId;

class ObjectIdConverter extends ValueConverter {

   /**
    * Short arrays are zero-padded at the end, and long arrays keep their last 12 bytes. For
    * example, 16 bytes keep indexes 4 to 15, and null gives 12 zero bytes.
    */
   public static byte[] toObjectIdBytes(byte[] data) {
      if (data == null) {
         return new byte[12];
      }
      if (data.length < 12) {
         return Arrays.copyOf(data, 12);
      } else if (data.length > 12) {
         return Arrays.copyOfRange(data, data.length - 12, data.length);
      } else {
         return data;
      }
   }

   @Override
   public Object fromString(String value) {
      if (ObjectId.isValid(value)) {
         try {
            return new ObjectId(value);
         } catch (IllegalArgumentException ignore) {
            // use the next default
         }
      }
      // Strings that are not valid hex ids reach the base behaviour.
      return super.fromString(value);
   }

   @Override
   public Object fromBytes(byte[] value) {
      if (value == null) {
         return super.fromBytes(value);
      }
      return new ObjectId(toObjectIdBytes(value));
   }
}
