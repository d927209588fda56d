package t3.eldanex.gui.mapping;

/** The view whose mappings a label provider shows. */
interface MappingLabelContext {
}
