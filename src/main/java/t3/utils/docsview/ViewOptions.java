package t3.utils.docsview;

/**
 * Which commands the context menu of a documents view offers: 1 copy value, 2 copy document, 3
 * copy all documents as JSON, 4 expand all, 5 collapse all, 6 select all, 7 show value types, 8
 * refresh; 9 to 11 are the editing commands (edit, insert, delete), which views of results that
 * cannot be edited turn off.
 */
public class ViewOptions {

    /**
     * Twelve slots, so commands 1 to 11 index the array directly; slot 0 belongs to no command.
     */
    private final boolean[] options = new boolean[12];

    /** All commands on, or all off. */
    public ViewOptions(boolean all) {
        // Slot 0 is filled as well, so get(0) reports the same setting.
        java.util.Arrays.fill(options, all);
    }

    /**
     * The option must be between 0 and 11; any other value throws ArrayIndexOutOfBoundsException.
     */
    boolean get(int option) {
        return options[option];
    }

    public boolean getOption1() { return options[1]; }
    public boolean getOption2() { return options[2]; }
    public boolean getOption3() { return options[3]; }
    public boolean getOption4() { return options[4]; }
    public boolean getOption5() { return options[5]; }
    public boolean getOption6() { return options[6]; }
    public boolean getOption7() { return options[7]; }
    public boolean getOption8() { return options[8]; }
    public boolean getOption9() { return options[9]; }
    public boolean getOption10() { return options[10]; }
    public boolean getOption11() { return options[11]; }

    public void setOption1(boolean on) { options[1] = on; }
    public void setOption2(boolean on) { options[2] = on; }
    public void setOption3(boolean on) { options[3] = on; }
    public void setOption4(boolean on) { options[4] = on; }
    public void setOption5(boolean on) { options[5] = on; }
    public void setOption6(boolean on) { options[6] = on; }
    public void setOption7(boolean on) { options[7] = on; }
    public void setOption8(boolean on) { options[8] = on; }
    public void setOption9(boolean on) { options[9] = on; }
    public void setOption10(boolean on) { options[10] = on; }
    public void setOption11(boolean on) { options[11] = on; }
}
