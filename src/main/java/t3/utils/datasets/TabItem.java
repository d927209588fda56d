package t3.utils.datasets;

import t3.utils.mapping.Dataset;
import t3.utils.mapping.DatasetChoice;

/** A dataset with its definition, as listed for the user to choose from. */
public abstract class TabItem extends Dataset implements DatasetChoice {

    public abstract DatasetDefinition getDefinition();

    @Override
    public String getBaseName() {
        // The definition's name, not the alias a dataset may carry.
        return getDefinition().getName();
    }
}
