/*
 * An ElementContainer with no added behaviour, returned by ElementFactory.newContainer as the
 * generic container.
 */
package t3.utils.document;

import t3.utils.document.layout.ElementContainer;

public class Label2 extends ElementContainer
{
}
