package t3.tools;

/** The command-line options of MongoDB's dump and restore tools that the program passes. */
public enum ToolOption {
    URI("--uri"),
    DB("--db"),
    COLLECTION("--collection"),
    OUT("--out"),
    DIR("--dir"),
    ARCHIVE("--archive"),
    GZIP("--gzip"),
    DROP("--drop");

    private final String flag;

    /**
     * The flag is written as given, followed by "=value" when the option has a value.
     */
    ToolOption(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }
}
