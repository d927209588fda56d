/*
 * Mixin for anything that builds layout elements. Each add method asks the context's generator,
 * cast to ElementFactory, for a new character-based element tied to getPosition. It sets the
 * element's single property, passes it to addChild and returns it so the caller can still move or
 * decorate it. Implementers supply only the context, the position and what addChild does with each
 * element.
 */
package t3.utils.document;

import utils.document.Annotation;
import utils.document.DocumentSet;
import utils.document.Grouper;
import t3.utils.document.layout.LayoutContext;
import t3.utils.document.layout.LayoutElement;
import t3.utils.document.layout.Range;
import t3.utils.document.layout.text.elements.CharBox;
import t3.utils.document.layout.text.elements.CharCounter;
import t3.utils.document.layout.text.elements.CharDocument;
import t3.utils.document.layout.text.elements.CharGroup;
import t3.utils.document.layout.text.elements.CharLabel;
import t3.utils.document.layout.text.elements.CharNote;
import t3.utils.document.layout.text.elements.CharResultPanel;
import t3.utils.document.layout.text.elements.CharSection;
import t3.utils.document.layout.text.elements.CharText;

public interface ElementBuilder
{
   public LayoutContext getContext();

   public void addChild(LayoutElement position);

   public LayoutElement getPosition();

   /**
    * The ranges array goes to setRanges as given, so calling with no arguments passes an empty
    * array rather than null.
    */
   public default CharBox addBox(Range... ranges)
   {
      CharBox box = getFactory().createBox(getPosition());
      box.setRanges(ranges);
      // Every add method configures the element before addChild, so addChild already sees the set
      // value.
      addChild(box);
      return box;
   }
   
   public default CharCounter addCounter(long count)
   {
      CharCounter counter = getFactory().createCounterFor(getPosition());
      counter.setCount(count);
      addChild(counter);
      return counter;
   }
   
   public default CharResultPanel addResultPanel(long count)
   {
      CharResultPanel resultPanel = getFactory().createResultPanelFor(getPosition());
      resultPanel.setResultCount(count);
      addChild(resultPanel);
      return resultPanel;
   }
   
   public default CharSection addSection(String name)
   {
      CharSection section = getFactory().createSectionFor(getPosition());
      section.setName(name);
      addChild(section);
      return section;
   }
   
   public default CharGroup addGroup(Grouper grouper, int topEdge, int bottomEdge)
   {
      CharGroup group = getFactory().createGroupFor(getPosition());
      group.setGrouper(grouper);
      // topEdge and bottomEdge reach setEdges in that order.
      group.setEdges(topEdge, bottomEdge);
      addChild(group);
      return group;
   }
   
   public default CharLabel addLabel(String label)
   {
      CharLabel labelContainer = getFactory().createLabelFor(getPosition());
      labelContainer.setText(label);
      addChild(labelContainer);
      return labelContainer;
   }
   
   public default CharDocument addDocument(DocumentSet doc)
   {
      CharDocument document = getFactory().createDocumentFor(getPosition());
      document.setDocument(doc);
      addChild(document);
      return document;
   }
   
   public default CharText addText(String text)
   {
      CharText textContainer = getFactory().createTextFor(getPosition());
      textContainer.setText(text);
      addChild(textContainer);
      return textContainer;
   }
   
   public default CharNote addNote(Annotation other)
   {
      CharNote note = getFactory().createNoteFor(getPosition());
      note.setAnnotation(other);
      addChild(note);
      return note;
   }

   /**
    * If the context's generator is any other ElementGenerator this cast throws ClassCastException,
    * so every add method requires an ElementFactory in the context.
    */
   public default ElementFactory getFactory()
   {
      return (ElementFactory) getContext().getGenerator();
   }
   
   
}
