package t3.utils.tree;

/**
 * A node of the connection tree, known by its name.
 */
public interface TreeNode {

	String getName();
}
