package t3.utils.shellconfig;

import java.nio.file.Files;
import java.nio.file.Path;

import app.utils.AppDataDirectory;

/**
 * Creates the shell configurations and reads them back from their setting values. Bundled shells
 * live in the folder the program setting -Dapp.shells.dir names (by default "shells" in the data
 * folder).
 */
public final class MongoConfigRegistry {

    public static final String SHELLS_DIR_PROPERTY = "app.shells.dir";

    private MongoConfigRegistry() {
    }

    static Path bundledShellsDirectory() {
        String dir = System.getProperty(SHELLS_DIR_PROPERTY);
        // A blank property counts as unset.
        return dir == null || dir.isBlank() ? AppDataDirectory.resolve("shells") : Path.of(dir);
    }

    /** Whether the bundled shells folder holds an executable of each bundled shell. */
    public static boolean hasBundledShells() {
        // Every kind must be there; if one is missing, none count as bundled.
        for (ShellKind kind : ShellKind.values()) {
            if (!Files.isExecutable(bundledShellsDirectory().resolve(kind.getExecutable()))) {
                return false;
            }
        }
        return true;
    }

    public static MongoConfig forKind(ShellKind kind) {
        return new LegacyShell(kind);
    }

    public static MongoConfig pathShell() {
        return new DefaultShell();
    }

    public static MongoConfig customPath(String path) {
        return new CustomPathShell(path);
    }

    /** The shell used when none is set: the bundled mongosh when there is one, else the PATH's. */
    public static MongoConfig createDefault() {
        // The bundled mongosh is chosen only when every bundled shell is there.
        return hasBundledShells() ? forKind(ShellKind.VSH) : pathShell();
    }

    /**
     * The configuration of a setting value, or null for a missing one; an unknown one is null too,
     * unless strict, when it is an error.
     */
    public static MongoConfig parse(String setting, boolean strict) {
        MongoConfig config = parse(setting);
        // A null setting is never an error, even when strict.
        if (config == null && setting != null && strict) {
            throw new IllegalArgumentException("Unknown shell setting: " + setting);
        }
        return config;
    }

    /** The configuration of a setting value, or null for a missing or unknown one. */
    public static MongoConfig parse(String setting) {
        if (setting == null) {
            return null;
        }
        if (setting.equals("path")) {
            return pathShell();
        }
        if (setting.startsWith("custom:")) {
            // "custom:" alone gives an empty path.
            return customPath(setting.substring("custom:".length()));
        }
        if (setting.startsWith("bundled:")) {
            try {
                // valueOf is exact and case-sensitive, so "bundled:vsh" is unknown.
                return forKind(ShellKind.valueOf(setting.substring("bundled:".length())));
            } catch (IllegalArgumentException e) {
                // An unknown kind gives null, as any other unknown value does.
                return null;
            }
        }
        return null;
    }
}
