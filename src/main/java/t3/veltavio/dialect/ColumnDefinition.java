/*
 * Describes how one column is written: its SQL and Java types, format, prefix and suffix, default,
 * collation and comment, plus the ColumnHandler used for conversion. equals and hashCode compare
 * the eight string fields but leave out the handler. Two definitions that differ only in handler
 * are therefore equal and collide as keys in hash-based collections.
 */
package t3.veltavio.dialect;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

final class ColumnDefinition  {

   final String sqlType;
   final String javaType;
   final String format;
   final String prefix;
   final String suffix;
   final String defaultValue;
   /**
    * Collation is private but still takes part in equality and hashing.
    */
   private final String collation;
   final String comment;
   final ColumnHandler converter;

   public ColumnDefinition(ColumnHandler converter, String sqlType, String javaType, String format, String prefix, String suffix, String defaultValue, String collation, String comment) {
      this.converter = converter;
      this.sqlType = sqlType;
      this.javaType = javaType;
      this.format = format;
      this.prefix = prefix;
      this.suffix = suffix;
      this.defaultValue = defaultValue;
      this.collation = collation;
      this.comment = comment;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      // The class is final, so the getClass check behaves like an exact type match.
      if (o == null || getClass() != o.getClass()) return false;

      ColumnDefinition that = (ColumnDefinition) o;

      return new EqualsBuilder()
            .append(sqlType, that.sqlType)
            .append(javaType, that.javaType)
            .append(format, that.format)
            .append(prefix, that.prefix)
            .append(suffix, that.suffix)
            .append(defaultValue, that.defaultValue)
            .append(collation, that.collation)
            .append(comment, that.comment)
            .isEquals();
   }

   @Override
   public int hashCode() {
      // Any field added to equals must also be appended here, in the same set, so equal objects
      // keep equal hashes.
      return new HashCodeBuilder(17, 37)
            .append(sqlType)
            .append(javaType)
            .append(format)
            .append(prefix)
            .append(suffix)
            .append(defaultValue)
            .append(collation)
            .append(comment)
            .toHashCode();
   }
}
