/*
 * Input of the join tree. It gives one root node, built anew on each getRoots call from the
 * filtered dataset or the whole dataset tree. It also holds metadata, a table repository for the
 * root, and the row mode.
 */
package t3.eldanex.gui.schemamapping;

import java.util.List;

import t3.utils.datasets.DatasetInfo;
import t3.utils.datasets.DatasetRoot;
import t3.utils.datasets.Metadata;
import t3.utils.datasets.display.ShellWindow;
import t3.utils.datasets.display.TableRepository;

/** The input of the join tree: the root dataset's node; with a filter only that dataset's branch. */
class TreeInput extends MappingModel {
    /**
     * Null shows the whole tree; when set, the tree starts at this dataset.
     */
    DatasetInfo filter;
    final Metadata metadata = new Metadata();
    final TableRepository repository;
    final ShellWindow rowMode;

    TreeInput(DatasetRoot root, ShellWindow rowMode) {
        super(root);
        this.repository = new TableRepository(root);
        this.rowMode = rowMode;
    }

    List<MappingNode> getRoots() {
        // With no dataset tree yet, the tree is empty.
        if (datasetTree == null) {
            return List.of();
        }
        DatasetInfo top = filter != null ? filter : datasetTree;
        // A parentless dataset gets a MainDatasetNode and a joined one a TabItemNode. Either gets
        // no parent node, so it shows at the top.
        return List.of(top.getParent() == null ? new MainDatasetNode(this, null, top) : new TabItemNode(this, null, top));
    }
}
