/*
 * Expression holding a BSON Document, printed as its JSON text through JsonFormatter.
 */
package t3.utils.query;

import org.bson.Document;

import app.utils.JsonFormatter;

public class DocumentExpression extends DocumentValue {
   protected DocumentExpression(Document val) {
      super(val);
   }

   @Override
   public String toString() {
      return JsonFormatter.toJson((Document)this.getValue());
   }
}
