/*
 * Names one bundled shell by its kind and resolves its executable in the bundled shells folder on
 * each getPath call. It stores itself as "bundled:" plus the enum name, which parse reads back.
 */
package t3.utils.shellconfig;

import t3.utils.mongo.MongoSource;

/**
 * A shell bundled with the program: mongosh, or the legacy mongo shell.
 */
public class LegacyShell extends MongoConfig {

    private final ShellKind kind;

    LegacyShell(ShellKind kind) {
        this.kind = kind;
    }

    /**
     * Only the V50 kind counts as legacy.
     */
    public boolean isLegacyShell() {
        return kind == ShellKind.V50;
    }

    @Override
    public String getPath() {
        return MongoConfigRegistry.bundledShellsDirectory().resolve(kind.getExecutable()).toString();
    }

    @Override
    public String toSetting() {
        return "bundled:" + kind.name();
    }

    @Override
    public MongoSource getSource() {
        return MongoSource.BUNDLED;
    }
}
