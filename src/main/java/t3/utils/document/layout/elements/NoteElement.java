package t3.utils.document.layout.elements;

import utils.document.Annotation;

/** A part of a text diagram that the generator creates. */
public interface NoteElement {
    /**
     * CharNote draws the annotation's text after "* ".
     */
    void setAnnotation(Annotation annotation);
}
