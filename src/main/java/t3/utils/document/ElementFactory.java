/*
 * Concrete generator for the character-based layout. Each create method builds one element, passes
 * it through the inherited register and casts the result back to its concrete type. Each
 * overridden new method is a generic entry point that forwards to the matching create method, so
 * an element goes through register whether it is requested generically or through ElementBuilder.
 * Containers, surfaces, panels and views map to Label2, Content, ResultPanel and TooltipText
 * respectively.
 */
package t3.utils.document;

import org.eclipse.swt.widgets.Composite;

import t3.utils.document.layout.ElementContainer;
import t3.utils.document.layout.ElementGenerator;
import t3.utils.document.layout.LayoutContext;
import t3.utils.document.layout.LayoutElement;
import t3.utils.document.layout.LayoutPanel;
import t3.utils.document.layout.LayoutView;
import t3.utils.document.layout.Surface;
import t3.utils.document.layout.elements.BoxElement;
import t3.utils.document.layout.elements.CounterElement;
import t3.utils.document.layout.elements.DocumentElement;
import t3.utils.document.layout.elements.GroupElement;
import t3.utils.document.layout.elements.LabelElement;
import t3.utils.document.layout.elements.NoteElement;
import t3.utils.document.layout.elements.ResultPanelElement;
import t3.utils.document.layout.elements.SectionElement;
import t3.utils.document.layout.elements.TextElement;
import t3.utils.document.layout.text.elements.CharBox;
import t3.utils.document.layout.text.elements.CharCounter;
import t3.utils.document.layout.text.elements.CharDocument;
import t3.utils.document.layout.text.elements.CharGroup;
import t3.utils.document.layout.text.elements.CharLabel;
import t3.utils.document.layout.text.elements.CharNote;
import t3.utils.document.layout.text.elements.CharResultPanel;
import t3.utils.document.layout.text.elements.CharSection;
import t3.utils.document.layout.text.elements.CharText;

public class ElementFactory extends ElementGenerator
{

   public ElementFactory(LayoutContext context)
   {
      super(context);
   }

   public TooltipText createTooltipText(Composite parent)
   {
      // The cast succeeds only if register returns an object of the requested type. A null parent
      // yields a TooltipText that has no editor widget.
      return (TooltipText) register(new TooltipText(parent));
   }

   public Content createContent()
   {
      return (Content) register(new Content());
   }
   
   public Label2 createLabel()
   {
      return (Label2) register(new Label2());
   }

   public ResultPanel createResultPanel()
   {
      return (ResultPanel ) register(new ResultPanel());
   }
   
   /**
    * This method lacks the For suffix of its siblings but is used the same way, by addBox and
    * newBox.
    */
   public CharBox createBox(LayoutElement position)
   {
      return (CharBox ) register(new CharBox(position));
   }

   public CharCounter createCounterFor(LayoutElement position)
   {
      return (CharCounter) register(new CharCounter(position));
   }

   public CharResultPanel createResultPanelFor(LayoutElement position)
   {
      return (CharResultPanel ) register(new CharResultPanel(position));
   }
   
   public CharSection createSectionFor(LayoutElement position)
   {
      return (CharSection) register(new CharSection(position));
   }

   public CharGroup createGroupFor(LayoutElement position)
   {
      return (CharGroup) register(new CharGroup(position));
   }


   public CharLabel createLabelFor(LayoutElement position)
   {
      return (CharLabel) register(new CharLabel(position));
   }

   public CharDocument createDocumentFor(LayoutElement position)
   {
      return (CharDocument) register(new CharDocument(position));
   }


   public CharText createTextFor(LayoutElement position)
   {
      return (CharText) register(new CharText(position));
   }
   
   public CharNote createNoteFor(LayoutElement position)
   {
      return (CharNote) register(new CharNote(position));
   }

   /**
    * Each Char class is returned where the generator's signature expects a NoteElement or similar,
    * so every Char class must be a subtype of that element type for these overrides to compile.
    */
   @Override
   public NoteElement newNote(LayoutElement position)
   {
      return createNoteFor(position);
   }

   @Override
   public TextElement newText(LayoutElement position)
   {
      return createTextFor(position);
   }

   @Override
   public DocumentElement newDocument(LayoutElement position)
   {
      return createDocumentFor(position);
   }

   @Override
   public LabelElement newLabel(LayoutElement position)
   {
      return createLabelFor(position);
   }

   @Override
   public GroupElement newGroup(LayoutElement position)
   {
      return createGroupFor(position);
   }

   @Override
   public SectionElement newSection(LayoutElement position)
   {
      return createSectionFor(position);
   }

   @Override
   public ResultPanelElement newResultPanel(LayoutElement position)
   {
      return createResultPanelFor(position);
   }

   @Override
   public CounterElement newCounter(LayoutElement position)
   {
      return createCounterFor(position);
   }

   @Override
   public BoxElement newBox(LayoutElement position)
   {
      return createBox(position);
   }

   @Override
   public ElementContainer newContainer()
   {
      // The generic container is a Label2, which adds nothing to ElementContainer.
      return createLabel();
   }

   @Override
   public Surface newSurface()
   {
      // New surfaces are Content buffers, the same type that Canvas draws into.
      return createContent();
   }

   @Override
   public LayoutPanel newPanel()
   {
      // New panels are ResultPanel instances, which fill a target with the query result when
      // populated.
      return createResultPanel();
   }

   @Override
   public LayoutView newView(Composite parent)
   {
      // Views are editor-backed TooltipText widgets created inside parent.
      return createTooltipText(parent);
   }

}
