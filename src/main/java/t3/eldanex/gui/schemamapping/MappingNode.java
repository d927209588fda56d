/*
 * Base for nodes in the mapping tree. Each node holds the model and its parent. Display text
 * defaults to empty, and colours, icon and hint default to null, for subclasses to override.
 * Subclasses must supply a dataset, which drives background highlighting against the model's
 * selected dataset.
 */
package t3.eldanex.gui.schemamapping;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ColorCache;
import t3.utils.gui.theming.Theme;
import t3.utils.mapping.Dataset;

abstract class MappingNode {
    final MappingModel model;
    final MappingNode parent;

    public MappingNode(MappingModel model, MappingNode parent) {
        this.model = model;
        this.parent = parent;
    }

    public final MappingNode getParent() {
        return this.parent;
    }

    public List getChildren() {
        return Collections.emptyList();
    }

    public Image getIcon() {
        return null;
    }

    public String getText() {
        return "";
    }

    public Color getTextColor() {
        return null;
    }

    public String getSecondaryText() {
        return "";
    }

    public Color getSecondaryTextColor() {
        return null;
    }

    public String getDetailText() {
        return "";
    }

    public Color getDetailTextColor() {
        return null;
    }

    public String getHint() {
        return null;
    }

    public Color getForegroundColor() {
        return null;
    }

    /**
     * Highlights by dataset ancestry. A node whose dataset equals the selected one gets the main
     * blue, one whose dataset is an ancestor of the selected one in the dataset tree gets the
     * lighter blue, and anything else gets null. For example, with A the parent of B and B
     * selected, B's nodes are main blue and A's are lighter blue. getDataset must not return null,
     * since equals is called on it.
     */
    public Color getBackgroundColor() {
        Color primary = Theme.getColor( "sql-import-main-blue", ColorCache.get( 188, 207, 220 ) );
        Color secondary = Theme.getColor( "sql-import-lighter-blue", ColorCache.get( 222, 231, 237 ) );
        Dataset dataset = this.model.selectedDataset;
        if ( getDataset().equals( dataset ) ) {
            return primary;
        }
        if ( dataset != null ) {
            dataset = this.model.datasetTree.getParent( dataset );
        }
        while ( dataset != null ) {
            if ( getDataset().equals( dataset ) ) {
                return secondary;
            }
            dataset = this.model.datasetTree.getParent( dataset );
        }
        return null;
    }

    public abstract Dataset getDataset();

}
