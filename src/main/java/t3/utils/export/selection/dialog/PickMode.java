package t3.utils.export.selection.dialog;

/** Whether a {@link SelectionDialog} picks an import's source (an existing collection) or its target (any name). */
public enum PickMode {
    /**
     * TARGET lets the dialog's database and collection fields accept typed names.
     */
    SOURCE, TARGET
}
