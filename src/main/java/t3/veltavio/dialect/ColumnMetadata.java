/*
 * Captures one row of a JDBC column-metadata result set, reading every standard column label in
 * the constructor. It exposes the name, a zero-based position, nullability, the type name and
 * code, and decimal digits. The result set must already be positioned on a row, and the
 * constructor reads it without moving it.
 */
package t3.veltavio.dialect;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

import app.veltavio.tosql.SqlType;
import app.utils.ColumnInfo;

class ColumnMetadata implements ColumnInfo {

   private final String catalog;
   private final String schema;
   private final String table;
   private final String columnName;
   private final int dataType;
   private final String typeName;
   private final int columnSize;
   private final int bufferLength;
   private final Integer decimalDigits;
   private final int radix;
   private final int nullable;
   private final String remarks;
   private final String defaultValue;
   private final int sqlDataType;
   private final int sqlDatetimeSub;
   private final int charOctetLength;
   private final int ordinalPosition;
   private final String isNullableText;
   private final int sourceDataType;
   /**
    * The database this column was read from, returned by getDatabase.
    */
   final SqlDatabase database;

   ColumnMetadata(SqlDatabase database, ResultSet result) throws SQLException {
      this.database = database;

      catalog = result.getString("TABLE_CAT");
      schema = result.getString("TABLE_SCHEM");
      table = result.getString("TABLE_NAME");
      columnName = result.getString("COLUMN_NAME");
      dataType = result.getInt("DATA_TYPE");
      typeName = result.getString("TYPE_NAME");
      columnSize = result.getInt("COLUMN_SIZE");
      bufferLength = result.getInt("BUFFER_LENGTH");
      // getInt returns 0 for SQL NULL, so wasNull, checked right after, separates unknown decimal
      // digits (null) from a real 0.
      int digits = result.getInt("DECIMAL_DIGITS");
      if (result.wasNull()) {
         decimalDigits = null;
      } else {
         decimalDigits = digits;
      }
      radix = result.getInt("NUM_PREC_RADIX");
      nullable = result.getInt("NULLABLE");
      remarks = result.getString("REMARKS");
      defaultValue = result.getString("COLUMN_DEF");
      sqlDataType = result.getInt("SQL_DATA_TYPE");
      sqlDatetimeSub = result.getInt("SQL_DATETIME_SUB");
      charOctetLength = result.getInt("CHAR_OCTET_LENGTH");
      ordinalPosition = result.getInt("ORDINAL_POSITION");
      isNullableText = result.getString("IS_NULLABLE");
      sourceDataType = result.getInt("SOURCE_DATA_TYPE");
   }

   public String getName() {
      return columnName;
   }

   public int getIndex() {
      // ORDINAL_POSITION counts from 1, so the first column gives index 0.
      return ordinalPosition - 1;
   }

   public SqlDatabase getDatabase() {
      return database;
   }

   public boolean isNullableColumn() {
      // Either the text flag "YES" in any case, or the numeric columnNullable code, marks the
      // column nullable. Unknown nullability in both counts as not nullable.
      return "YES".equals(isNullableText.toUpperCase()) || nullable == DatabaseMetaData.columnNullable;
   }

   final String getTypeName() {
      return typeName;
   }

   SqlType toSqlType() {
      // Maps the java.sql.Types code in DATA_TYPE, not the vendor TYPE_NAME.
      return SqlType.byCode(dataType);
   }

   final Integer getDecimalDigits() {
      return decimalDigits;
   }

   @Override
   public Collection<String> getColumnNames() {
      // A single column contributes exactly one name.
      return Collections.singletonList(getName());
   }
}
