/*
 * States of a stage results panel: nothing shown, a placeholder waiting for execution, or
 * documents shown.
 */
package t3.eldanex.gui.aggregation;

enum StageResultState{
    Empty,
    ExecutionPlaceholder,
    Results
}
