/*
 * Supplies an SWT Color on demand through one no-argument method, so a lambda can implement it.
 */
package utils.document;

import org.eclipse.swt.graphics.Color;

@FunctionalInterface
public interface ColorProvider {
    Color getColor();
}
