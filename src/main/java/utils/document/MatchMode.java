package utils.document;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;

/**
 * Match state of a document node when comparing a source and a target
 * document. The *_SIDE values tell on which side of a pair the node is.
 */
public enum MatchMode {

    /** Identical entities. */
    IDENTICAL,

    /** Entity only present in the source. */
    SOURCE_ONLY,

    /** Source-only entity on the source side. */
    SOURCE_ONLY_SOURCE_SIDE,

    /** Source-only entity on the target side. */
    SOURCE_ONLY_TARGET_SIDE,

    /** Entity only present in the target. */
    TARGET_ONLY,

    /** Target-only entity on the source side. */
    TARGET_ONLY_SOURCE_SIDE,

    /** Target-only entity on the target side. */
    TARGET_ONLY_TARGET_SIDE,

    /** Entity shared by first and second document, differing. */
    DIFFERING,

    /** Differing entity on the source side. */
    DIFFERING_SOURCE_SIDE,

    /** Differing entity on the target side. */
    DIFFERING_TARGET_SIDE;

    /** The color for nodes of this match mode/type. */
    private Color syncColour;

    /** The synchronization color for differing fields. */
    public static Color differingColour = null;

    /** The synchronization color for fields only defined for the source. */
    public static Color sourceOnlyColour = null;

    /** The synchronization color for fields only defined for the target. */
    public static Color targetOnlyColour = null;

    // The following sets are constant Enumsets and should NOT be modified:
    /** Match modes which are only defined on one side. */
    public static final Set ONE_SIDE_ONLY =
            EnumSet.of(SOURCE_ONLY_SOURCE_SIDE,
                       SOURCE_ONLY_TARGET_SIDE,
                       TARGET_ONLY_SOURCE_SIDE,
                       TARGET_ONLY_TARGET_SIDE);

    /** Match modes which only have data on the other side of the tree. */
    public static final Set ONE_SIDE_OTHER_SIDE_ONLY =
            EnumSet.of(SOURCE_ONLY_TARGET_SIDE,
                       TARGET_ONLY_SOURCE_SIDE);

    /** The match mode which indicate that data exists on both sides. */
    public static final Set IDENTICAL_OR_DIFFERING =
            EnumSet.of(IDENTICAL,
                       DIFFERING,
                       DIFFERING_SOURCE_SIDE,
                       DIFFERING_TARGET_SIDE);

    /**
     * Get the synchronization colour for this match mode/type.
     * @return the color, may be null
     */
    public Color getSyncColour() {
        // Null until initColours has run, and always null for IDENTICAL.
        return syncColour;
    }

    /**
     * Dispose the colours.
     */
    public static void dispose() {
        // Only the three shared colours are disposed. The statics and every mode's syncColour
        // still reference them, so getSyncColour returns disposed colours until initColours runs
        // again.
        if (MatchMode.differingColour != null) {
            MatchMode.differingColour.dispose();
        }

        if (MatchMode.sourceOnlyColour != null) {
            MatchMode.sourceOnlyColour.dispose();
        }

        if (MatchMode.targetOnlyColour != null) {
            MatchMode.targetOnlyColour.dispose();
        }
    }

    /**
     * Set the synchronization color for this match mode/type.
     * @param syncColour the color
     */
    public void setSyncColour(final Color syncColour) {
        this.syncColour = syncColour;
    }

    /**
     * Initialise colours.
     */
    public static void initColours() {
        // create synchronization colors
        final Display display = Display.getCurrent();

        // Display.getCurrent() is null off the SWT UI thread. initColours must run on that thread,
        // or the system colour lookup throws NullPointerException.
        MatchMode.differingColour =
            Theme.getColour(
                "dcs-differing-pair-background",
                display.getSystemColor(SWT.COLOR_YELLOW));

        MatchMode.sourceOnlyColour =
            Theme.getColour(
                "dcs-no-target-match-background",
                display.getSystemColor(SWT.COLOR_GREEN));

        MatchMode.targetOnlyColour =
            Theme.getColour(
                "dcs-no-source-match-background",
                display.getSystemColor(SWT.COLOR_RED));

        // IDENTICAL receives no colour. All source-only, target-only and differing modes share one
        // of the three Color objects per group.
        SOURCE_ONLY.setSyncColour(MatchMode.sourceOnlyColour);
        SOURCE_ONLY_SOURCE_SIDE.setSyncColour(MatchMode.sourceOnlyColour);
        SOURCE_ONLY_TARGET_SIDE.setSyncColour(MatchMode.sourceOnlyColour);
        TARGET_ONLY.setSyncColour(MatchMode.targetOnlyColour);
        TARGET_ONLY_SOURCE_SIDE.setSyncColour(MatchMode.targetOnlyColour);
        TARGET_ONLY_TARGET_SIDE.setSyncColour(MatchMode.targetOnlyColour);
        DIFFERING.setSyncColour(MatchMode.differingColour);
        DIFFERING_SOURCE_SIDE.setSyncColour(MatchMode.differingColour);
        DIFFERING_TARGET_SIDE.setSyncColour(MatchMode.differingColour);
    }

    /**
     * Returns the type for a node on the other side.
     * @return the matching type of the other side, or this type if it
     *      is not bound to a side
     */
    public MatchMode getOtherSideType() {
        // Side-bound modes swap to their counterpart; for example, DIFFERING_SOURCE_SIDE gives
        // DIFFERING_TARGET_SIDE. IDENTICAL, SOURCE_ONLY, TARGET_ONLY and DIFFERING map to
        // themselves, so applying this twice returns the original.
        switch (this) {
            case SOURCE_ONLY_SOURCE_SIDE: return SOURCE_ONLY_TARGET_SIDE;
            case SOURCE_ONLY_TARGET_SIDE: return SOURCE_ONLY_SOURCE_SIDE;
            case TARGET_ONLY_SOURCE_SIDE: return TARGET_ONLY_TARGET_SIDE;
            case TARGET_ONLY_TARGET_SIDE: return TARGET_ONLY_SOURCE_SIDE;
            case DIFFERING_SOURCE_SIDE: return DIFFERING_TARGET_SIDE;
            case DIFFERING_TARGET_SIDE: return DIFFERING_SOURCE_SIDE;
            default: return this;
        }
    }
}
