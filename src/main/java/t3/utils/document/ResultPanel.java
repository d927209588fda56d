/*
 * Renders the outcome of a query as one row. The row holds a Result or Failure caption, a box with
 * an explanatory tooltip, the returned document set, and a document counter when the count is not
 * negative. The elements are built with the ElementBuilder add methods, but addChild ignores them
 * and getPosition is null. Each element therefore appears only because populate passes it to
 * target.add.
 */
package t3.utils.document;

import utils.document.DocumentSet;
import utils.document.QueryResult;
import t3.utils.document.layout.ElementContainer;
import t3.utils.document.layout.LayoutElement;
import t3.utils.document.layout.LayoutPanel;
import t3.utils.document.layout.Range;
import t3.utils.document.layout.TooltipDecoration;
import t3.utils.document.layout.text.elements.CharBox;
import t3.utils.document.layout.text.elements.CharCounter;
import t3.utils.document.layout.text.elements.CharDocument;
import t3.utils.document.layout.text.elements.CharText;

public class ResultPanel extends LayoutPanel implements ElementBuilder
{

   public ResultPanel()
   {
      super();
   }

   @Override
   public void populate(ElementContainer target)
   {
      QueryResult doc = getContext().getResult();
      DocumentSet documentDecoration = doc.getDocuments();
      long count = documentDecoration.getCount();
      CharText text = addText(doc.isFailure() ? "Failure" : "Result");
      target.add(text);
      // Both ranges are derived from the caption width: for a width of 6 they are Range(12, 1) and
      // Range(4, 1).
      CharBox box = addBox(new Range(text.getWidth() + 6, 1), new Range(text.getWidth() - 2, 1));
      box.setDecoration(new TooltipDecoration("Query result", 
            "The produced documents are returned as a result of the query"));
      target.add(box);
      // Example: a caption width of 6 and a box width of 10 give 6 + 10 - 3 = 13, the x where the
      // document element starts.
      int anchorY = text.getWidth() + box.getWidth() - 3;
      CharDocument docContainer = addDocument(documentDecoration);
      docContainer.setX(anchorY);
      target.add(docContainer);
      // A negative count skips the counter entirely, while zero still shows one.
      if (count >= 0) {
         // Right align the document count against the document element
         CharCounter countDoc = addCounter(count);
         countDoc.setDecoration(new TooltipDecoration("Document count", String.format("%d document(s)", count)));
         // With the anchor at 13 and a counter 3 wide, the counter sits at x 10 on row 0 and ends
         // where the document begins.
         countDoc.setX(anchorY - countDoc.getWidth());
         countDoc.setY(0);
         target.add(countDoc);
      }
   }

   @Override
   public void addChild(LayoutElement position)
   {
      
   }

   @Override
   public LayoutElement getPosition()
   {
      return null;
   }

   
}
