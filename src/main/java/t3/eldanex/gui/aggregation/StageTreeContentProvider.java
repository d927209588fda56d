/*
 * Supplies tree content for stage viewers. The input must be an Object array, whose entries become
 * the root elements, and a StageEntry's children come from getChildren. Any other input gives no
 * roots. getParent returns null for every element, so the viewer cannot walk upward from a child.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class StageTreeContentProvider implements ITreeContentProvider{
    public Object[] getElements(Object inputElement){
        return inputElement instanceof Object[] ? (Object[])inputElement : new Object[0];
    }

    public Object[] getChildren(Object parentElement){
        return parentElement instanceof StageEntry ? ((StageEntry)parentElement).getChildren().toArray() : new Object[0];
    }

    public Object getParent(Object element){
        return null;
    }

    public boolean hasChildren(Object element){
        return element instanceof StageEntry && !((StageEntry)element).getChildren().isEmpty();
    }

    public void dispose(){
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput){
    }
}
