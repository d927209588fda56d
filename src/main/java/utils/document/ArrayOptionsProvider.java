/*
 * Implementers that override nothing report SQUASH and isIncludeSubs true.
 */
package utils.document;

public interface ArrayOptionsProvider
{
    default ArrayMode getArrayMode()
    {
        return ArrayMode.SQUASH;
    }

    default boolean isIncludeSubs()
    {
        return true;
    }
}
