package t3.utils.widgets;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

/** Texts and images of the columns of an {@link EditableTreePanel}. */
public abstract class TreeProvider extends LabelProvider implements ITableLabelProvider {
}
