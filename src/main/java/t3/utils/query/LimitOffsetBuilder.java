/*
 * Reads the LIMIT and OFFSET values of a limit clause and returns them as a Pair of Long values,
 * null where absent.
 */
package t3.utils.query;

import org.apache.commons.math3.util.Pair;

import t3.utils.mongo.query.parser.LimitClauseContext;

public class LimitOffsetBuilder extends BaseSqlVisitor {
   public LimitOffsetBuilder(String sql) {
      super(sql);
   }

   public Pair parseLimitOffset(LimitClauseContext limitClause) {
      Expression limitVal = (Expression)(new SqlExpressionVisitor(this.sql)).visit(limitClause.expression(0));
      if (limitVal != null && !(limitVal.getValue() instanceof Number)) {
         throw new IllegalArgumentException("LIMIT must be a number");
      } else {
         // A second expression is taken as the offset: values 10 and 5 give (10, 5), a single 10
         // gives (10, null); longValue truncates, so 2.7 becomes 2.
         Expression offsetVal = limitClause.expressions().size() > 1?(Expression)(new SqlExpressionVisitor(this.sql)).visit(limitClause.expression(1)):null;
         if (offsetVal != null && !(offsetVal.getValue() instanceof Number)) {
            throw new IllegalArgumentException("OFFSET must be a number");
         } else {
            return new Pair(limitVal != null?((Number)limitVal.getValue()).longValue():null, offsetVal != null?((Number)offsetVal.getValue()).longValue():null);
         }
      }
   }

   @Override
   public Object visitLimitClause(LimitClauseContext ctx) {
      return this.parseLimitOffset(ctx);
   }
}
