/*
 * Turns the FROM part of a parsed SELECT into a list of JoinSpec entries, one for the base table
 * and one more per join. buildTable checks a single table source, rejecting unsupported forms, and
 * reads its name and alias through a fresh SqlExpressionVisitor; buildJoins walks the join
 * operators and constraints around those tables. When visited generically, child results are
 * concatenated into one list through defaultResult and aggregateResult.
 */
package t3.utils.query;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import t3.utils.mongo.query.parser.JoinClauseContext;
import t3.utils.mongo.query.parser.JoinOperatorContext;
import t3.utils.mongo.query.parser.JoinConstraintContext;
import t3.utils.mongo.query.parser.SelectCoreContext;

public class FromClauseBuilder extends BaseSqlVisitor {
   /**
    * True when assertions are off; it reads the SelectParser class flag.
    */
   private static final boolean assertionsDisabled = !SelectParser.class.desiredAssertionStatus();

   public FromClauseBuilder(String sql) {
      super(sql);
   }

   /**
    * Returns a one-element list holding a CROSS entry with no condition; name and optional alias
    * must each parse to a FieldReference, otherwise a RuntimeException is thrown.
    */
   public List buildTable(SelectCoreContext selectCore) {
      if (selectCore.indexedBy() != null) {
         throw new SqlException(this.sql, selectCore, "INDEXED clause is not supported");
      } else if (selectCore.tableFunctionName() != null) {
         throw new SqlException(this.sql, selectCore, "Table functions are not supported");
      } else if (selectCore.selectStatement() != null) {
         throw new SqlException(this.sql, selectCore, "Nested SELECT statements are not supported");
      } else {
         SqlExpressionVisitor expressionVisitor = new SqlExpressionVisitor(this.sql);
         Expression tableName = (Expression)expressionVisitor.visit(selectCore.tableName());
         if (!(tableName instanceof FieldReference)) {
            throw new RuntimeException("unexpected result for table name parsing: " + tableName);
         } else {
            String name = ((FieldReference)tableName).getFieldName();
            String alias = null;
            if (selectCore.tableAlias() != null) {
               Expression tableAlias = (Expression)(new SqlExpressionVisitor(this.sql)).visit(selectCore.tableAlias());
               if (!(tableAlias instanceof FieldReference)) {
                  throw new RuntimeException("unexpected result for table alias parsing: " + tableAlias);
               }

               alias = ((FieldReference)tableAlias).getFieldName();
            }

            return Lists.newArrayList(new JoinSpec[]{new JoinSpec(JoinType.CROSS, name, alias, null)});
         }
      }
   }

   public List buildJoins(JoinClauseContext joinClause) {
      List results = this.buildTable(joinClause.selectCore(0));
      // children after the first table come in triples: operator, table, constraint
      int numJoins = (joinClause.getChildCount() - 1) / 3;
      if (!assertionsDisabled && (joinClause.getChildCount() - 1) % 3 != 0) {
         throw new AssertionError();
      } else {
         for(int i = 0; i < numJoins; ++i) {
            JoinOperatorContext joinOp = joinClause.joinOperator(i);
            if (joinOp.naturalKeyword() != null) {
               throw new SqlException(this.sql, joinOp, "NATURAL JOIN is not possible without a schema");
            }

            // Keywords are checked in the order LEFT, INNER, CROSS; the first one present decides
            // the type.
            JoinType joinType = joinOp.leftKeyword() != null ? JoinType.LEFT : (joinOp.innerKeyword() != null ? JoinType.INNER : (joinOp.crossKeyword() != null ? JoinType.CROSS : null));
            if (joinType == null) {
               throw new SqlException(this.sql, joinOp, "type of JOIN must be specified (INNER, LEFT or CROSS)");
            }

            // Each joined table is parsed as a standalone table to reuse its checks; only its name
            // and alias are kept.
            JoinSpec spec = (JoinSpec)this.buildTable(joinClause.selectCore(i + 1)).get(0);
            if (!assertionsDisabled && spec.getCondition() != null) {
               throw new AssertionError();
            }

            FilterExpression onExpr = null;
            JoinConstraintContext joinConstraint = joinClause.joinConstraint(i);
            // A constraint without an expression leaves the condition null whatever the join type;
            // CROSS joins reject an ON expression, and other ON expressions must build a filter
            // rather than a constant.
            if (joinConstraint.expression() != null) {
               if (joinType == JoinType.CROSS) {
                  throw new SqlException(this.sql, joinOp, "CROSS JOIN does not require an ON expression");
               }

               Expression exprNode = (Expression)(new SqlExpressionVisitor(this.sql)).visit(joinConstraint.expression());
               if (!(exprNode instanceof FilterExpression)) {
                  throw new SqlException(this.sql, joinConstraint, "JOIN constraint must be an expression, not a constant value");
               }

               onExpr = (FilterExpression)exprNode;
            }

            results.add(new JoinSpec(joinType, spec.getName(), spec.getAlias(), onExpr));
         }

         return results;
      }
   }

   protected List mergeLists(List results, List more) {
      // Appends into the left list, so results accumulate in the list from defaultResult; a null
      // child result adds nothing.
      if (more != null) {
         results.addAll(more);
      }

      return results;
   }

   protected List initialResult() {
      return new ArrayList();
   }

   @Override
   public Object visitJoinClause(JoinClauseContext ctx) {
      return this.buildJoins(ctx);
   }

   @Override
   public Object visitSelectCore(SelectCoreContext ctx) {
      return this.buildTable(ctx);
   }

   protected Object aggregateResult(Object left, Object right) {
      return this.mergeLists((List)left, (List)right);
   }

   /**
    * Each call returns a new empty list, so separate visits do not share results.
    */
   protected Object defaultResult() {
      return this.initialResult();
   }
}
