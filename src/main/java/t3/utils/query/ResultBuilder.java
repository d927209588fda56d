/*
 * Builds the select list from result columns: each column's expression is visited, and a column
 * without one yields an ItemHelper instead.
 */
package t3.utils.query;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import t3.utils.mongo.query.parser.ExprListContext;
import t3.utils.mongo.query.parser.ResultColumnContext;

public class ResultBuilder extends SqlExpressionVisitor {
   public ResultBuilder(String sql) {
      super(sql);
   }

   public Expression visitExprList(ExprListContext exprList) {
      List list = (List)exprList.resultColumns().stream().map(this::visitResultColumn).collect(Collectors.toList());
      // If any column maps to null the whole list becomes a single ItemHelper; otherwise the
      // column expressions are kept in order.
      return list.stream().anyMatch(Objects::isNull)?new ItemHelper():new ExpressionList(list);
   }

   public Expression visitResultColumn(ResultColumnContext resultColumn) {
      // Table-qualified columns are rejected before the expression check, and aliases after it.
      if (resultColumn.tableName() != null) {
         throw new SqlException(this.sql, resultColumn, "No support for result column by table name");
      } else if (resultColumn.expression() == null) {
         return new ItemHelper();
      } else if (resultColumn.columnAlias() != null) {
         throw new SqlException(this.sql, resultColumn, "column aliases are not supported");
      } else {
         return (Expression)this.visit(resultColumn.expression());
      }
   }

   @Override
   public Object visitResultColumnNode(ResultColumnContext ctx) {
      return this.visitResultColumn(ctx);
   }

   @Override
   public Object visitExprListNode(ExprListContext ctx) {
      return this.visitExprList(ctx);
   }
}
