/*
 * Fills path placeholders and builds export file names. resolvePlaceholders replaces the date,
 * time and datetime keys with current local values and removes the export source key; resolvePath
 * applies it to a whole path, and prepareExportPath also creates the parent folders.
 * applyExportSource inserts a sub source into a file name, and stripPlaceholders removes every
 * placeholder key.
 */
package t3.utils.transfer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides utilities to manage paths
 */
public class PathUtils {

    private static final String TIME_PATTERN = "HH-mm-ss";
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    
    public static String resolvePlaceholders(String text) {
        // Each key reads the clock on its own, so date and time come from separate calls.
        text = text.replace(PlaceholderKey.DATE.getKey(), LocalDate.now().format(DateTimeFormatter.ofPattern(DATE_PATTERN)));
        text = text.replace(PlaceholderKey.TIME.getKey(), LocalTime.now().format(DateTimeFormatter.ofPattern(TIME_PATTERN)));
        text = text.replace(PlaceholderKey.DATETIME.getKey(), LocalDateTime.now().format(DateTimeFormatter.ofPattern(DATE_PATTERN + "_" + TIME_PATTERN)));
        // The export source key has no value here and is removed.
        text = text.replace(PlaceholderKey.EXPORT_SOURCE.getKey(), "");
        return text;
    }

    /** The path with its placeholders filled in, its folders made when missing. */
    public static Path prepareExportPath(Path path) {
        Path resolved = resolvePath(path);
        Path folder = resolved.toAbsolutePath().getParent();
        try {
            if (folder != null) {
                java.nio.file.Files.createDirectories(folder);
            }
        } catch (java.io.IOException e) {
            // Creation errors leave as UncheckedIOException; folders that already exist are
            // accepted by createDirectories.
            throw new java.io.UncheckedIOException(e);
        }
        return resolved;
    }

    public static Path resolvePath(Path path) {
        String fullName = path.toString();
        fullName = resolvePlaceholders(fullName);
        return Paths.get(fullName);
    }
    
    public static String applyExportSource(Path path, String subSource) {
        String fullName;
        if (subSource.contains(PlaceholderKey.EXPORT_SOURCE.getKey())) {
            String sourceName = path.getFileName().toString();
            subSource = subSource.replace(PlaceholderKey.EXPORT_SOURCE.getKey(), sourceName);
            // E.g. /out/users.json with sub source ${exportsource}_1 becomes /out/users.json_1;
            // every occurrence of the file name in the path string is replaced.
            fullName = path.toString().replace(sourceName, subSource);
        } else { // without the placeholder, the sub source is appended to the path
            fullName = path.toString() + subSource;
        }
        return fullName;
    }
      
    public static String stripPlaceholders(String str) {
        // Blank or null input is returned unchanged.
        if(StringUtils.isBlank(str)) return str;        
        PlaceholderKey[] keys = PlaceholderKey.values();
        for (PlaceholderKey key : keys) {
            str = str.replace(key.getKey(), "");
        }
        return str;
    }
}
