/*
 * Callback contract for walking this grammar's parse trees: one enter and one exit method per rule
 * or labeled alternative, each taking that node's context type. Every context class's enterRule
 * and exitRule casts the listener to this type and calls its own pair, as BracketContext does with
 * enterBracket and exitBracket, so a listener that does not implement it gets no rule callbacks. A
 * walker calls enter before a node's children and exit after them, giving a depth-first pre-order
 * and post-order pass. ErrorCollector gets these calls through GrammarBaseListener, overriding
 * enterDeclaration here and visitErrorNode from ParseTreeListener.
 */
package app.utils.grammar;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Callback methods and the context classes that dispatch to them are bound only by the method
 * names used in enterRule and exitRule, so renaming a pair here means changing that context class
 * too.
 */
public interface GrammarListener extends ParseTreeListener {
	/**
	 * In a walk that starts at the script node, enterScript comes before every other rule callback
	 * and exitScript after all of them.
	 */
	void enterScript(ScriptContext ctx);
	void exitScript(ScriptContext ctx);
	void enterPreamble(PreambleContext ctx);
	void exitPreamble(PreambleContext ctx);
	/**
	 * A ListContext holds zero or more ElementContext children, so enterElement and exitElement
	 * fire once per element, between enterList and exitList.
	 */
	void enterElement(ElementContext ctx);
	void exitElement(ElementContext ctx);
	void enterDirective(DirectiveContext ctx);
	void exitDirective(DirectiveContext ctx);
	void enterList(ListContext ctx);
	void exitList(ListContext ctx);
	void enterBlock(BlockContext ctx);
	void exitBlock(BlockContext ctx);
	/**
	 * An item may hold a type, function, constant or variable definition, an Eof node or a KEYWORD
	 * token; callbacks for whichever rule children exist fire between enterItem and exitItem.
	 */
	void enterItem(ItemContext ctx);
	void exitItem(ItemContext ctx);
	void enterConstantDefinition(ConstantDefinitionContext ctx);
	void exitConstantDefinition(ConstantDefinitionContext ctx);
	void enterVariableDefinition(VariableDefinitionContext ctx);
	void exitVariableDefinition(VariableDefinitionContext ctx);
	void enterFunctionDefinition(FunctionDefinitionContext ctx);
	void exitFunctionDefinition(FunctionDefinitionContext ctx);
	void enterTypeDefinition(TypeDefinitionContext ctx);
	void exitTypeDefinition(TypeDefinitionContext ctx);
	void enterModifier(ModifierContext ctx);
	void exitModifier(ModifierContext ctx);
	void enterAnnotation(AnnotationContext ctx);
	void exitAnnotation(AnnotationContext ctx);
	void enterAnnotationArgument(AnnotationArgumentContext ctx);
	void exitAnnotationArgument(AnnotationArgumentContext ctx);
	void enterImport(ImportContext ctx);
	void exitImport(ImportContext ctx);
	void enterImportPath(ImportPathContext ctx);
	void exitImportPath(ImportPathContext ctx);
	void enterExport(ExportContext ctx);
	void exitExport(ExportContext ctx);
	/**
	 * Statement-level callbacks start here; as with every pair in this interface, callbacks for
	 * nested nodes fall strictly between the enter and exit of the node that contains them.
	 */
	void enterStatementList(StatementListContext ctx);
	void exitStatementList(StatementListContext ctx);
	void enterStatement(StatementContext ctx);
	void exitStatement(StatementContext ctx);
	/**
	 * Fired by TerminatorContext, whose only accessor reads a SEMI token.
	 */
	void enterTerminator(TerminatorContext ctx);
	void exitTerminator(TerminatorContext ctx);
	void enterExpressionStatement(ExpressionStatementContext ctx);
	void exitExpressionStatement(ExpressionStatementContext ctx);
	void enterAssignmentStatement(AssignmentStatementContext ctx);
	void exitAssignmentStatement(AssignmentStatementContext ctx);
	void enterIfStatement(IfStatementContext ctx);
	void exitIfStatement(IfStatementContext ctx);
	void enterElseClause(ElseClauseContext ctx);
	void exitElseClause(ElseClauseContext ctx);
	void enterWhileStatement(WhileStatementContext ctx);
	void exitWhileStatement(WhileStatementContext ctx);
	void enterForStatement(ForStatementContext ctx);
	void exitForStatement(ForStatementContext ctx);
	void enterForInit(ForInitContext ctx);
	void exitForInit(ForInitContext ctx);
	void enterForUpdate(ForUpdateContext ctx);
	void exitForUpdate(ForUpdateContext ctx);
	void enterForeachStatement(ForeachStatementContext ctx);
	void exitForeachStatement(ForeachStatementContext ctx);
	void enterDoWhileStatement(DoWhileStatementContext ctx);
	void exitDoWhileStatement(DoWhileStatementContext ctx);
	void enterSwitchStatement(SwitchStatementContext ctx);
	void exitSwitchStatement(SwitchStatementContext ctx);
	void enterCaseClause(CaseClauseContext ctx);
	void exitCaseClause(CaseClauseContext ctx);
	void enterDefaultClause(DefaultClauseContext ctx);
	void exitDefaultClause(DefaultClauseContext ctx);
	void enterBreakStatement(BreakStatementContext ctx);
	void exitBreakStatement(BreakStatementContext ctx);
	void enterContinueStatement(ContinueStatementContext ctx);
	void exitContinueStatement(ContinueStatementContext ctx);
	void enterReturnStatement(ReturnStatementContext ctx);
	void exitReturnStatement(ReturnStatementContext ctx);
	void enterThrowStatement(ThrowStatementContext ctx);
	void exitThrowStatement(ThrowStatementContext ctx);
	void enterTryStatement(TryStatementContext ctx);
	void exitTryStatement(TryStatementContext ctx);
	void enterCatchClause(CatchClauseContext ctx);
	void exitCatchClause(CatchClauseContext ctx);
	void enterFinallyClause(FinallyClauseContext ctx);
	void exitFinallyClause(FinallyClauseContext ctx);
	void enterBlockStatement(BlockStatementContext ctx);
	void exitBlockStatement(BlockStatementContext ctx);
	void enterLocalDeclaration(LocalDeclarationContext ctx);
	void exitLocalDeclaration(LocalDeclarationContext ctx);
	void enterVariableDeclarator(VariableDeclaratorContext ctx);
	void exitVariableDeclarator(VariableDeclaratorContext ctx);
	void enterVariableInitializer(VariableInitializerContext ctx);
	void exitVariableInitializer(VariableInitializerContext ctx);
	void enterTypeReference(TypeReferenceContext ctx);
	void exitTypeReference(TypeReferenceContext ctx);
	void enterTypeArguments(TypeArgumentsContext ctx);
	void exitTypeArguments(TypeArgumentsContext ctx);
	void enterArrayType(ArrayTypeContext ctx);
	void exitArrayType(ArrayTypeContext ctx);
	void enterPrimitiveType(PrimitiveTypeContext ctx);
	void exitPrimitiveType(PrimitiveTypeContext ctx);
	void enterQualifiedName(QualifiedNameContext ctx);
	void exitQualifiedName(QualifiedNameContext ctx);
	void enterClassBody(ClassBodyContext ctx);
	void exitClassBody(ClassBodyContext ctx);
	void enterMemberDeclaration(MemberDeclarationContext ctx);
	void exitMemberDeclaration(MemberDeclarationContext ctx);
	void enterFieldDeclaration(FieldDeclarationContext ctx);
	void exitFieldDeclaration(FieldDeclarationContext ctx);
	void enterMethodDeclaration(MethodDeclarationContext ctx);
	void exitMethodDeclaration(MethodDeclarationContext ctx);
	void enterConstructorDeclaration(ConstructorDeclarationContext ctx);
	void exitConstructorDeclaration(ConstructorDeclarationContext ctx);
	void enterMethodBody(MethodBodyContext ctx);
	void exitMethodBody(MethodBodyContext ctx);
	void enterParameterList(ParameterListContext ctx);
	void exitParameterList(ParameterListContext ctx);
	void enterParameter(ParameterContext ctx);
	void exitParameter(ParameterContext ctx);
	void enterDefaultValue(DefaultValueContext ctx);
	void exitDefaultValue(DefaultValueContext ctx);
	void enterPairValue(PairValueContext ctx);
	void exitPairValue(PairValueContext ctx);
	/**
	 * Argument and bracket callbacks: BracketContext fires enterBracket, and its
	 * BracketContentContext child then fires enterBracketContent and exitBracketContent inside the
	 * bracket's pair.
	 */
	void enterArgumentList(ArgumentListContext ctx);
	void exitArgumentList(ArgumentListContext ctx);
	void enterBracket(BracketContext ctx);
	void exitBracket(BracketContext ctx);
	void enterBracketContent(BracketContentContext ctx);
	void exitBracketContent(BracketContentContext ctx);
	void enterArgument(ArgumentContext ctx);
	void exitArgument(ArgumentContext ctx);
	void enterNamedArgument(NamedArgumentContext ctx);
	void exitNamedArgument(NamedArgumentContext ctx);
	/**
	 * Fired by SelectContext; it and PairContext are alternatives of AccessContext, and that rule
	 * has no pair of its own here, so listeners see only the alternative the parser built.
	 */
	void enterSelect(SelectContext ctx);
	void exitSelect(SelectContext ctx);
	void enterFieldAccess(FieldAccessContext ctx);
	void exitFieldAccess(FieldAccessContext ctx);
	void enterIndexAccess(IndexAccessContext ctx);
	void exitIndexAccess(IndexAccessContext ctx);
	/**
	 * Fired by PairContext; its PairKeyContext and PairValueContext children report their own
	 * pairs within this one.
	 */
	void enterPair(PairContext ctx);
	void exitPair(PairContext ctx);
	void enterCallSuffix(CallSuffixContext ctx);
	void exitCallSuffix(CallSuffixContext ctx);
	void enterMethodCall(MethodCallContext ctx);
	void exitMethodCall(MethodCallContext ctx);
	void enterSelectTarget(SelectTargetContext ctx);
	void exitSelectTarget(SelectTargetContext ctx);
	void enterPrefixOperator(PrefixOperatorContext ctx);
	void exitPrefixOperator(PrefixOperatorContext ctx);
	void enterPostfixOperator(PostfixOperatorContext ctx);
	void exitPostfixOperator(PostfixOperatorContext ctx);
	void enterAssignmentOperator(AssignmentOperatorContext ctx);
	void exitAssignmentOperator(AssignmentOperatorContext ctx);
	void enterComparisonOperator(ComparisonOperatorContext ctx);
	void exitComparisonOperator(ComparisonOperatorContext ctx);
	void enterAdditiveOperator(AdditiveOperatorContext ctx);
	void exitAdditiveOperator(AdditiveOperatorContext ctx);
	void enterMultiplicativeOperator(MultiplicativeOperatorContext ctx);
	void exitMultiplicativeOperator(MultiplicativeOperatorContext ctx);
	void enterLogicalOperator(LogicalOperatorContext ctx);
	void exitLogicalOperator(LogicalOperatorContext ctx);
	void enterBitwiseOperator(BitwiseOperatorContext ctx);
	void exitBitwiseOperator(BitwiseOperatorContext ctx);
	/**
	 * Expression alternatives start here; ExpressionContext has no pair of its own in this
	 * interface, so a listener sees each expression only through its alternative, such as
	 * UnaryContext firing enterUnary and the OperandContext inside it firing enterOperand within
	 * that.
	 */
	void enterUnary(UnaryContext ctx);
	void exitUnary(UnaryContext ctx);
	void enterAddition(AdditionContext ctx);
	void exitAddition(AdditionContext ctx);
	void enterMultiplication(MultiplicationContext ctx);
	void exitMultiplication(MultiplicationContext ctx);
	void enterComparison(ComparisonContext ctx);
	void exitComparison(ComparisonContext ctx);
	void enterEquality(EqualityContext ctx);
	void exitEquality(EqualityContext ctx);
	void enterLogicalAnd(LogicalAndContext ctx);
	void exitLogicalAnd(LogicalAndContext ctx);
	/**
	 * Fired by PrefixedContext; its operator child produces enterPrefixOperator and
	 * exitPrefixOperator nested inside this pair, next to the callbacks of its operand expression.
	 */
	void enterPrefixed(PrefixedContext ctx);
	void exitPrefixed(PrefixedContext ctx);
	void enterLogicalOr(LogicalOrContext ctx);
	void exitLogicalOr(LogicalOrContext ctx);
	void enterTernary(TernaryContext ctx);
	void exitTernary(TernaryContext ctx);
	/**
	 * ErrorCollector overrides this one: on entry it reads the declared element and, when it is a
	 * function element, records the parameter and function names into the shared analysis.
	 */
	void enterDeclaration(DeclarationContext ctx);
	void exitDeclaration(DeclarationContext ctx);
	void enterAssignment(AssignmentContext ctx);
	void exitAssignment(AssignmentContext ctx);
	void enterCast(CastContext ctx);
	void exitCast(CastContext ctx);
	void enterInstanceof(InstanceofContext ctx);
	void exitInstanceof(InstanceofContext ctx);
	void enterLiteral(LiteralContext ctx);
	void exitLiteral(LiteralContext ctx);
	void enterIdentifierExpression(IdentifierExpressionContext ctx);
	void exitIdentifierExpression(IdentifierExpressionContext ctx);
	void enterParenthesized(ParenthesizedContext ctx);
	void exitParenthesized(ParenthesizedContext ctx);
	void enterArrayLiteral(ArrayLiteralContext ctx);
	void exitArrayLiteral(ArrayLiteralContext ctx);
	/**
	 * Fired by NegatedContext, whose children are a BANG token, parentheses and one inner
	 * expression; terminals fire no enter or exit, only visitTerminal from ParseTreeListener.
	 */
	void enterNegated(NegatedContext ctx);
	void exitNegated(NegatedContext ctx);
	void enterMapLiteral(MapLiteralContext ctx);
	void exitMapLiteral(MapLiteralContext ctx);
	void enterNewObject(NewObjectContext ctx);
	void exitNewObject(NewObjectContext ctx);
	void enterLambda(LambdaContext ctx);
	void exitLambda(LambdaContext ctx);
	/**
	 * Fired by GroupContext, which may hold several expressions; each one's alternative callbacks
	 * nest in order inside this pair.
	 */
	void enterGroup(GroupContext ctx);
	void exitGroup(GroupContext ctx);
	void enterRange(RangeContext ctx);
	void exitRange(RangeContext ctx);
	void enterConcatenation(ConcatenationContext ctx);
	void exitConcatenation(ConcatenationContext ctx);
	void enterPower(PowerContext ctx);
	void exitPower(PowerContext ctx);
	void enterModulo(ModuloContext ctx);
	void exitModulo(ModuloContext ctx);
	void enterShift(ShiftContext ctx);
	void exitShift(ShiftContext ctx);
	void enterBitwiseAnd(BitwiseAndContext ctx);
	void exitBitwiseAnd(BitwiseAndContext ctx);
	void enterBitwiseOr(BitwiseOrContext ctx);
	void exitBitwiseOr(BitwiseOrContext ctx);
	void enterBitwiseXor(BitwiseXorContext ctx);
	void exitBitwiseXor(BitwiseXorContext ctx);
	void enterNullCoalescing(NullCoalescingContext ctx);
	void exitNullCoalescing(NullCoalescingContext ctx);
	void enterIn(InContext ctx);
	void exitIn(InContext ctx);
	void enterLike(LikeContext ctx);
	void exitLike(LikeContext ctx);
	void enterBetween(BetweenContext ctx);
	void exitBetween(BetweenContext ctx);
	void enterIsNull(IsNullContext ctx);
	void exitIsNull(IsNullContext ctx);
	void enterExists(ExistsContext ctx);
	void exitExists(ExistsContext ctx);
	void enterCaseExpression(CaseExpressionContext ctx);
	void exitCaseExpression(CaseExpressionContext ctx);
	void enterWhenClause(WhenClauseContext ctx);
	void exitWhenClause(WhenClauseContext ctx);
	/**
	 * Fired by SequenceContext; its expressions and its SequenceItemContext child each report
	 * their own callbacks between these two calls.
	 */
	void enterSequence(SequenceContext ctx);
	void exitSequence(SequenceContext ctx);
	void enterSubquery(SubqueryContext ctx);
	void exitSubquery(SubqueryContext ctx);
	void enterFromClause(FromClauseContext ctx);
	void exitFromClause(FromClauseContext ctx);
	void enterWhereClause(WhereClauseContext ctx);
	void exitWhereClause(WhereClauseContext ctx);
	void enterOperand(OperandContext ctx);
	void exitOperand(OperandContext ctx);
	/**
	 * A declaration's declared element can be a FunctionElementContext, so in a walk
	 * enterDeclaration comes first and this pair fires inside it.
	 */
	void enterFunctionElement(FunctionElementContext ctx);
	void exitFunctionElement(FunctionElementContext ctx);
	void enterOrderByClause(OrderByClauseContext ctx);
	void exitOrderByClause(OrderByClauseContext ctx);
	void enterGroupByClause(GroupByClauseContext ctx);
	void exitGroupByClause(GroupByClauseContext ctx);
	void enterHavingClause(HavingClauseContext ctx);
	void exitHavingClause(HavingClauseContext ctx);
	void enterLimitClause(LimitClauseContext ctx);
	void exitLimitClause(LimitClauseContext ctx);
	void enterSequenceItem(SequenceItemContext ctx);
	void exitSequenceItem(SequenceItemContext ctx);
	void enterJoinClause(JoinClauseContext ctx);
	void exitJoinClause(JoinClauseContext ctx);
	void enterJoinCondition(JoinConditionContext ctx);
	void exitJoinCondition(JoinConditionContext ctx);
	void enterAlias(AliasContext ctx);
	void exitAlias(AliasContext ctx);
	void enterTableReference(TableReferenceContext ctx);
	void exitTableReference(TableReferenceContext ctx);
	void enterColumnReference(ColumnReferenceContext ctx);
	void exitColumnReference(ColumnReferenceContext ctx);
	void enterPairKey(PairKeyContext ctx);
	void exitPairKey(PairKeyContext ctx);
	void enterNumberLiteral(NumberLiteralContext ctx);
	void exitNumberLiteral(NumberLiteralContext ctx);
	void enterStringLiteral(StringLiteralContext ctx);
	void exitStringLiteral(StringLiteralContext ctx);
	/**
	 * Fired for IdentifierContext nodes, such as the one SelectContext reads as its tag name; if
	 * that identifier is absent, no pair fires for it.
	 */
	void enterIdentifier(IdentifierContext ctx);
	void exitIdentifier(IdentifierContext ctx);
	void enterBooleanLiteral(BooleanLiteralContext ctx);
	void exitBooleanLiteral(BooleanLiteralContext ctx);
	void enterNullLiteral(NullLiteralContext ctx);
	void exitNullLiteral(NullLiteralContext ctx);
	void enterKeyword(KeywordContext ctx);
	void exitKeyword(KeywordContext ctx);
	/**
	 * Fired by EofContext; the EOF and SEMI tokens under it are terminals, so they reach a
	 * listener only through visitTerminal, or visitErrorNode if they were produced by error
	 * recovery.
	 */
	void enterEof(EofContext ctx);
	void exitEof(EofContext ctx);
}
