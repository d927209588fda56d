/*
 * Base parse-tree visitor that keeps the full SQL text so subclasses can quote slices of it in
 * errors. Error nodes and unexpected-token rules become MongoAppController exceptions, and
 * wrapError attaches a rule context to any failure.
 */
package t3.utils.query;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;

import t3.utils.errors.MongoAppController;
import t3.utils.mongo.query.parser.ParseTreeVisitorBase;
import t3.utils.mongo.query.parser.UnexpectedTokenContext;

public class BaseSqlVisitor extends ParseTreeVisitorBase {
   protected final String sql;

   public BaseSqlVisitor(String sql) {
      this.sql = sql;
   }

   /**
    * Stop indexes are inclusive, so a rule from index 7 to 12 gives substring(7, 13); missing
    * tokens fall back to the text's ends, and when start is not below stop the whole SQL is
    * returned.
    */
   public String getSourceText(ParserRuleContext context) {
      int start = context.getStart() != null ? context.getStart().getStartIndex() : 0;
      int stop = context.getStop() != null ? context.getStop().getStopIndex() : this.sql.length() - 1;
      return start < stop ? this.sql.substring(start, stop + 1) : this.sql;
   }

   public Object visitErrorNode(ErrorNode node) {
      throw new MongoAppController(this.sql, (ParserRuleContext)null, "Unexpected token " + node.getText());
   }

   @Override
   public Object visitUnexpected(UnexpectedTokenContext context) {
      throw new MongoAppController(this.sql, context, "Unexpected token: " + this.getSourceText(context));
   }

   protected MongoAppController wrapError(ParserRuleContext ctx, Throwable innerException) {
      MongoAppController appError;
      // An existing MongoAppController is reused and only retargeted to ctx; other throwables are
      // wrapped, keeping their message and stack trace.
      if (innerException instanceof MongoAppController) {
         appError = (MongoAppController)innerException;
         appError.setContext(ctx);
         return appError;
      } else {
         appError = new MongoAppController(this.sql, ctx, (String)null, innerException.getMessage(), innerException);
         appError.setStackTrace(innerException.getStackTrace());
         return appError;
      }
   }
}
