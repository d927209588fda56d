package t3.eldanex.gui.schemamapping;

import t3.utils.datasets.DatasetRoot;
import t3.utils.mapping.Dataset;

/** The dataset tree a view shows and the dataset selected in it. */
class MappingModel {
    final DatasetRoot datasetTree;
    /**
     * Set to the dataset selected in the view; not set by the constructor.
     */
    Dataset selectedDataset;

    MappingModel(DatasetRoot datasetTree) {
        this.datasetTree = datasetTree;
    }
}
