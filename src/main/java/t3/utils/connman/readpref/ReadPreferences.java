package t3.utils.connman.readpref;

import com.mongodb.TagSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.utils.connman.Connection2;

/**
 * The read preference of a connection's settings, as text for the user.
 */
public final class ReadPreferences {

    /** The read preference modes a connection can use, in the order the settings dialog offers them. */
    public static final String[] MODES = {"primary", "primaryPreferred", "secondary", "secondaryPreferred", "nearest"};

    private ReadPreferences() {
    }

    /** The mode and tag sets, e.g. "secondary {dc : east}"; empty for the default mode primary. */
    public static Optional<String> fromDetails(Connection2 details) {
        // Compares the saved mode text exactly.
        if ("primary".equals(details.getReadPreference())) {
            return Optional.empty();
        }
        List<String> sets = new ArrayList<>();
        for (TagSet set : details.getTagSets()) {
            List<String> tags = new ArrayList<>();
            set.forEach(t -> tags.add(t.getName() + " : " + t.getValue()));
            sets.add("{" + String.join(", ", tags) + "}");
        }
        // Tag sets {dc: east, rack: 1} and {dc: west} under secondary give "secondary {dc : east,
        // rack : 1} {dc : west}". With no tag sets, just the mode.
        return Optional.of(details.getReadPreference() + (sets.isEmpty() ? "" : " " + String.join(" ", sets)));
    }
}
