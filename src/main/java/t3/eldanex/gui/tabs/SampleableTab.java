package t3.eldanex.gui.tabs;

/** A stage of the map-reduce screen whose input and output can be sampled. */
public interface SampleableTab {

    String getInputDescription();

    String getOutputDescription();

    /**
     * Screen calls these on the control of the selected stage tab. Tabs that do not implement this
     * interface cannot be sampled.
     */
    void sampleInput();

    void sampleOutput();
}
