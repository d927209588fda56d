package t3.eldanex.gui.geoindex;

import t3.eldanex.gui.fieldtree.nodes.TransformationNode;
import t3.eldanex.gui.index.model.IndexDefinition;
import t3.utils.connman.version.Version;

/**
 * What the text options panel edits and asks: the index definition, the collection's fields, the
 * server's version and whether the index may be changed; it is told when the options change.
 */
public interface Content {

	Version getServerVersion();

	IndexDefinition getIndexDefinition();

	/** The fields found in the collection's documents. */
	TransformationNode getSchema();

	/**
	 * While true, the weights table refuses drops.
	 */
	boolean isReadOnly();

	/**
	 * Called when an option changes, so the owner can check the definition again.
	 */
	void optionsChanged();

	/**
	 * Called when the weights rows were reordered.
	 */
	void fieldOrderChanged();
}
