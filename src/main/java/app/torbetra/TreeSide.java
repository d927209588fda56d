package app.torbetra;

/**
 * Indicator showing if a property represents a source or target.
 *
 */
enum TreeSide
{
    /**
     * Constant names use camel case, unlike the other enums here.
     */
    SourceTree,
    TargetTree;
}
