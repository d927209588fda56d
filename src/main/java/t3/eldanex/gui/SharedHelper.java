package t3.eldanex.gui;

/** The helper object shared by the window's classes, held once by {@link ConstantsHolder}. */
final class SharedHelper {
}
