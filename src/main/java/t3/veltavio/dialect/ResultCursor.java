/*
 * Holds a running query's statement and result set and hands out its rows one at a time as column
 * values. hasNext advances the result set at most once per row by caching its answer in hasRow,
 * and currentRow consumes that answer, so callers alternate hasNext and currentRow. Each value is
 * normalized into a small set of Java types before it is wrapped.
 */
package t3.veltavio.dialect;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import t3.veltavio.column.ColumnSource;
import t3.veltavio.column.ColumnValue;

/**
 * Walks the rows of a query. {@link #hasNext()} moves to the next row (once per row), and
 * {@link #currentRow()} gives that row's values.
 */
public class ResultCursor implements AutoCloseable {

   private final Statement statement;
   private final ResultSet result;
   private final List<ColumnSource> columns;
   /**
    * null means the next row has not been checked yet; TRUE or FALSE is the answer for the row not
    * yet taken.
    */
   private Boolean hasRow;

   ResultCursor(Statement statement, ResultSet result, List<ColumnSource> columns) {
      this.statement = statement;
      this.result = result;
      this.columns = columns;
   }

   public List<ColumnSource> getColumns() {
      return columns;
   }

   public List<String> getColumnNames() {
      return columns.stream().map(ColumnSource::name).toList();
   }

   public boolean hasNext() {
      if (hasRow == null) {
         try {
            hasRow = result.next();
         } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
         }
      }
      return hasRow;
   }

   public List<ColumnValue> currentRow() {
      // Makes sure the result set sits on a row even if hasNext was not called; clearing hasRow
      // afterwards lets the next hasNext advance.
      hasNext();
      hasRow = null;
      List<ColumnValue> row = new ArrayList<>();
      try {
         for (int i = 0; i < columns.size(); i++) {
            // JDBC columns are 1-based, hence i + 1.
            row.add(new ColumnValue(columns.get(i), normalize(result.getObject(i + 1))));
         }
      } catch (SQLException e) {
         throw new IllegalStateException(e.getMessage(), e);
      }
      return row;
   }

   /** Narrow numbers become Integer or Double; values of driver classes become text. */
   private static Object normalize(Object value) throws SQLException {
      if (value instanceof Short || value instanceof Byte) {
         return ((Number) value).intValue();
      }
      if (value instanceof Float) {
         return ((Float) value).doubleValue();
      }
      if (value instanceof java.math.BigInteger) {
         return new java.math.BigDecimal((java.math.BigInteger) value);
      }
      if (value instanceof Clob) {
         Clob clob = (Clob) value;
         // Clob positions start at 1, so this reads the whole text.
         return clob.getSubString(1, (int) clob.length());
      }
      if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String || value instanceof byte[]
            || value instanceof java.util.Date) {
         return value;
      }
      if (value instanceof java.time.LocalDateTime) {
         return java.sql.Timestamp.valueOf((java.time.LocalDateTime) value);
      }
      if (value instanceof java.time.LocalDate) {
         return java.sql.Date.valueOf((java.time.LocalDate) value);
      }
      return value.toString();
   }

   @Override
   public void close() {
      try {
         // Closing the statement also closes its result set; a failure is only logged.
         statement.close();
      } catch (SQLException e) {
         Logger.warn(e);
      }
   }
}
