package t3.utils.gui.eula;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The end user licence agreements the program knows, by version; the text of each is a resource
 * beside this class ({@code eula-VERSION.txt}).
 */
public final class EulaRegistry {

    /** The version the user has to accept now. */
    static final String CURRENT_VERSION = "1";

    private static final EulaRegistry INSTANCE = new EulaRegistry();

    /** One version of the agreement. */
    public record Eula(String version) {

        /** Whether this version's text ships with the program. */
        public boolean isValid() {
            // Valid only when the version is set and its text resource exists beside this class.
            return version != null && EulaRegistry.class.getResource(resource()) != null;
        }

        public String getText() {
            // A missing resource or a read error gives empty text rather than an exception.
            try (InputStream in = EulaRegistry.class.getResourceAsStream(resource())) {
                return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return "";
            }
        }

        private String resource() {
            return "eula-" + version + ".txt";
        }

        @Override
        public String toString() {
            return version;
        }
    }

    private EulaRegistry() {
    }

    public static EulaRegistry getInstance() {
        return INSTANCE;
    }

    public Eula getCurrentEula() {
        // A new record on each call; records compare by version, so two calls give equal values.
        return new Eula(CURRENT_VERSION);
    }
}
