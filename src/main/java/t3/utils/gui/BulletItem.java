package t3.utils.gui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * One entry of a {@link BulletList}.
 */
public interface BulletItem {

    /** Makes the entry's widget beside its bullet. */
    Control create(Composite parent);
}
