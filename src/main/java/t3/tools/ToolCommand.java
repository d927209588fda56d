package t3.tools;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import t3.utils.settings.AppSettings;

/**
 * The command line of one of MongoDB's command-line tools (e.g. mongodump): the program is the
 * setting {@code tools.NAME} (or the system property {@code app.tools.NAME}), a command line split
 * at spaces, by default the tool's name on the PATH; the options follow it.
 */
public class ToolCommand {

    private final String tool;
    /**
     * Insertion order is kept, so options appear in the order added; setting an option again
     * replaces its value but keeps its place.
     */
    private final Map<ToolOption, String> options = new LinkedHashMap<>();
    /**
     * Null unless result() is called.
     */
    private Path result;

    public ToolCommand(String tool) {
        this.tool = tool;
    }

    /** The program that runs the tool, as the settings name it. */
    public static String getProgram(String tool) {
        // The system property wins over the settings; a blank property counts as unset.
        String program = System.getProperty("app.tools." + tool);
        if (program == null || program.isBlank()) {
            program = AppSettings.getInstance().getStore().getString("tools." + tool, tool);
        }
        // Stripped so that splitting does not give an empty first argument from leading spaces.
        return program.strip();
    }

    /** Adds an option with a value ({@code --db=shop}). */
    public ToolCommand option(ToolOption option, String value) {
        options.put(option, value);
        return this;
    }

    /** Adds an option without a value ({@code --gzip}). */
    public ToolCommand flag(ToolOption option) {
        // A null value marks a flag; toArguments then writes it without "=".
        options.put(option, null);
        return this;
    }

    public boolean hasOption(ToolOption option) {
        return options.containsKey(option);
    }

    /** The file or folder the tool writes, handed to the operation for "reveal". */
    public ToolCommand result(Path path) {
        this.result = path;
        return this;
    }

    public String getTool() {
        return tool;
    }

    public List<String> toArguments() {
        // The program setting may carry its own arguments: "mongodump --quiet" gives two entries
        // before the options. Option values are not split, so each stays one argument.
        List<String> args = new ArrayList<>(List.of(getProgram(tool).split("\\s+")));
        options.forEach((option, value) -> args.add(value == null ? option.getFlag() : option.getFlag() + "=" + value));
        return args;
    }

    public ToolProcess start() throws ToolStartException {
        List<String> args = toArguments();
        try {
            // Error output is merged into standard output so that one reader sees both, in order.
            return new ToolProcess(tool, new ProcessBuilder(args).redirectErrorStream(true).start(), result);
        } catch (IOException | RuntimeException e) {
            // Only the program, the first argument, is named, so option values such as the URI
            // stay out of the message.
            throw new ToolStartException("Could not start " + String.join(" ", args.subList(0, 1))
                    + " (the setting tools." + tool + " names the program): " + e.getMessage(), e);
        }
    }
}
