package t3.eldanex.gui.schemamapping;

/** A view that shows tree nodes. */
interface NodeOwner {
}
