/*
 * A base converter that rejects every conversion with UnsupportedConversionException. Subclasses
 * override only the source types they accept, and call super to fall back to the rejection. A
 * static registry maps each FieldType to a constructor reference, filled once when the class
 * loads. forType builds a new converter on every call, so callers never share one instance.
 */
package t3.veltavio;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EnumMap;
import java.util.function.Supplier;
import java.util.stream.Stream;

import utils.document.FieldType;

public class ValueConverter {

   /**
    * Holds suppliers rather than instances, so each lookup returns a fresh converter. It is filled
    * by initialize() in the static block before any forType call can run.
    */
   protected static final EnumMap<FieldType, Supplier<? extends ValueConverter>> converters = new EnumMap<>(FieldType.class);

   static {
      initialize();
   }

   public static ValueConverter forType(FieldType valueType) {
      if (valueType == null) {
         // A null type gets DefaultConverter, while a type missing from the map gets a plain
         // ValueConverter that rejects every input.
         return new DefaultConverter();
      }
      return converters.getOrDefault(valueType, ValueConverter::new).get();
   }

   /**
    * Each key is put once. Several types share a converter class, for example the four
    * document-like types all map to DocumentConverter.
    */
   private static void initialize() {
      // simple types
      converters.put(FieldType.STRING, QueryMode::new);
      converters.put(FieldType.BOOLEAN, BooleanConverter::new);
      converters.put(FieldType.REGEX, ItemHelper::new);
      converters.put(FieldType.NULL, StateBundle::new);
      converters.put(FieldType.BINARY, BinaryConverter::new);
      converters.put(FieldType.OBJECT_ID, ObjectIdConverter::new);
      // numeric
      converters.put(FieldType.NUMBER, NumberConverter::new);
      converters.put(FieldType.NUMBER_DECIMAL, QueryType::new);
      converters.put(FieldType.NUMBER_INT, IntConverter::new);
      converters.put(FieldType.NUMBER_LONG, LongConverter::new);
      // document
      Stream.of(FieldType.ARRAY, FieldType.OBJECT, FieldType.DOCUMENT, FieldType.ARRAY_DOCUMENT)
            .forEach(type -> converters.put(type, DocumentConverter::new));
      // dates
      Stream.of(FieldType.DATE, FieldType.TIMESTAMP).forEach(type -> converters.put(type, FieldDialogBase::new));
      // default
      Stream.of(FieldType.UNDEFINED, FieldType.UNKNOWN, FieldType.MIXED)
            .forEach(type -> converters.put(type, DefaultConverter::new));
      Stream.of(FieldType.CODE, FieldType.CODE_WITH_SCOPE, FieldType.SYMBOL)
            .forEach(type -> converters.put(type, QueryMode::new));
   }

   /**
    * Protected so that only subclasses, or code in this package such as the forType fallback, can
    * create instances.
    */
   protected ValueConverter() {
   }

   /**
    * Every fromX method below throws. Overrides that cannot handle a value call super to produce
    * this same exception.
    */
   public Object fromString(String value) {
      throw new UnsupportedConversionException();
   }

   public Object fromBoolean(Boolean value) {
      throw new UnsupportedConversionException();
   }

   public Object fromBytes(byte[] value) {
      throw new UnsupportedConversionException();
   }

   public Object fromDate(Date value) {
      throw new UnsupportedConversionException();
   }

   public Object fromDouble(Double value) {
      throw new UnsupportedConversionException();
   }

   public Object fromInteger(Integer value) {
      throw new UnsupportedConversionException();
   }

   public Object fromJson(JsonElement value) {
      throw new UnsupportedConversionException();
   }

   public Object fromLong(Long value) {
      throw new UnsupportedConversionException();
   }

   public Object fromDecimal(BigDecimal value) {
      throw new UnsupportedConversionException();
   }
}
