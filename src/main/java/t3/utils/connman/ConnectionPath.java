package t3.utils.connman;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds an ordered list of path segments, which a parsed path keeps free of blank entries.
 */
public final class ConnectionPath {
    private final List path;
    
    public ConnectionPath(List path) {
        this.path = path;
    }

    /**
     * Returns an unmodifiable copy, so callers cannot change the segments held here.
     */
    public List getPath() {
        return List.copyOf(path);
    }

    public static ConnectionPath empty() {
        return new ConnectionPath(List.of());
    }

    /**
     * Parses a connection path from a comma-separated string.
     *
     * @param str the input string to parse, in comma-separated format
     * @return a new ConnectionPath instance containing the split, trimmed and URL-decoded path segments
     */
    public static ConnectionPath parse(String str) {
        // Blank segments are dropped after stripping and the rest are URL-decoded, so " a%20b ,
        // ,c" gives [a b, c] and an empty string gives an empty path.
        return new ConnectionPath(Arrays.stream(str.split(","))
                .map(StringUtils::stripToNull)
                .filter(Objects::nonNull)
                .map(p -> URLDecoder.decode(p, StandardCharsets.UTF_8))
                .collect(Collectors.toList()));
    }
}
