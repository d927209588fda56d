/*
 * Holds an ordered list of transformation nodes and converts it to and from a map with one key,
 * "transformations", whose value is the list of each node's own map form. fromMap reads exactly
 * the shape that toMap writes.
 */
package t3.eldanex.gui.fieldtree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.fieldtree.nodes.TransformationNode;

public class TransformationList {

    List<TransformationNode> transformations = new ArrayList<TransformationNode>();

    public TransformationList() {}

    /**
     * Keeps the given list itself rather than a copy, so addTransformation adds to the caller's
     * list.
     */
    public TransformationList(List<TransformationNode> transformations) {
        this.transformations = transformations;
    }

    public List<TransformationNode> getTransformations() {
        return transformations;
    }

    public void addTransformation(TransformationNode transformation) {
        this.transformations.add(transformation);
    }

    public Map toMap() {
        Map query = new HashMap();
        List<Map> transMaps = new ArrayList<Map>();
        for(TransformationNode transformation : transformations) {
            transMaps.add(transformation.toMap());
        }
        query.put("transformations", transMaps);
        return query;
    }

    public static TransformationList fromMap(Map map) {
        // The map must hold a "transformations" list; if the key is missing, the loop below gets
        // null and throws.
        List<Map> transMaps = (List<Map>) map.get("transformations");
        List<TransformationNode> transList = new ArrayList<TransformationNode>();
        for(Map transMap : transMaps) {
            transList.add(TransformationNode.fromMap(transMap));
        }
        return new TransformationList(transList);
    }
}
