package t3.eldanex.gui;

/**
 * Kind of a tree node; NONE covers every node that is not a collection, view or bucket.
 */
public enum TreeNodeKind {
    COLLECTION, // a MongoDB collection found in the connected server
    VIEW, // a MongoDB view found in the connected server
    BUCKET, // a bucket found in the connected server
    COLLECTION_MODIFIABLE,
    NONE; // not a collection/ view/ bucket
}
