/*
 * Tree listener that fills a shared ScriptAnalysis while a parsed script is walked. From the first
 * function declaration it meets, it records the parameter names and the function name. On error
 * nodes it marks the analysis invalid and records one syntax error message together with its line.
 * It writes straight into the analysis object's fields, so it has to be built with the analysis it
 * should fill before the walk starts.
 */
package app.utils.grammar;

import java.util.ArrayList;
import java.util.Iterator;

import org.antlr.v4.runtime.tree.ErrorNode;

public class ErrorCollector extends GrammarBaseListener {
    final ScriptAnalysis outer;

    protected ErrorCollector(ScriptAnalysis analysis) {
        super();
        this.outer = analysis;
    }

    @Override
    public void enterDeclaration(DeclarationContext declarationContext) {
        DeclaredElementContext declared = declarationContext.getDeclared();
        if (declared instanceof FunctionElementContext) {
            FunctionElementContext function = (FunctionElementContext) declared;
            // Filled only while the list is still null, so a later function declaration leaves the
            // first one's names untouched; a function without a parameter list gets an empty list.
            if (this.outer.parameterNames == null) {
                this.outer.parameterNames = new ArrayList();
                ParameterListContext parameterList = function.getSignature().getParameterList();
                if (parameterList != null) {
                    Iterator<ParameterContext> it = parameterList.getParameters().iterator();
                    while (it.hasNext()) {
                        // Takes each parameter's declared identifier text in order, so parameters
                        // a and b give [a, b].
                        this.outer.parameterNames.add(it.next().getDeclarator().getIdentifier().getText());
                    }
                }
            }
            // Checked apart from the list; a signature with no identifier still sets the name to
            // an empty string, which is non-null and so stops later declarations from filling it.
            if (this.outer.functionName == null) {
                if (function.getSignature().getIdentifier() != null) {
                    this.outer.functionName = function.getSignature().getIdentifier().getText();
                } else {
                    this.outer.functionName = "";
                }
            }
        }
    }

    @Override
    public void visitErrorNode(ErrorNode errorNode) {
        // Cleared on every error node, not only the first, so validity reflects the whole tree.
        this.outer.valid = false;
        int line = errorNode.getSymbol().getLine();
        // only the first syntax error is reported
        if (this.outer.errorLine < 0) {
            int charPositionInLine = errorNode.getSymbol().getCharPositionInLine();
            this.outer.errors.add("syntax error on line " + line + " near character " + charPositionInLine + ": " + errorNode.getText());
            this.outer.errorLine = line;
        }
    }
}
