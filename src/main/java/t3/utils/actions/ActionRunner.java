package t3.utils.actions;

/** Runs the default action of a screen (e.g. the main part of a drop-down tool button). */
public final class ActionRunner {

    /** A screen that has a default action. */
    public interface DefaultAction {
        void runDefaultAction();
    }

    private ActionRunner() {
    }

    /** Runs the target's default action; targets without one are left alone. */
    public static void runDefault(Object target) {
        // Anything else, null included, is ignored.
        if (target instanceof DefaultAction) {
            ((DefaultAction) target).runDefaultAction();
        }
    }
}
