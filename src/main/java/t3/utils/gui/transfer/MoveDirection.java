package t3.utils.gui.transfer;

/*********************************************************************
 * Direction in which to transfer elements.
 */
public enum MoveDirection {
    /**
     * NONE is a value distinct from LEFT and RIGHT, meaning no transfer.
     */
    LEFT, RIGHT, NONE;
}
