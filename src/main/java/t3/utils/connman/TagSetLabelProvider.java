/*
 * Label provider that renders a TagSet as its tags in iteration order. For example, tags dc=east
 * and rack=1 become "{dc : east, rack : 1}", and an empty set gives "{}".
 */
package t3.utils.connman;

import com.mongodb.Tag;
import com.mongodb.TagSet;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.LabelProvider;
import org.pmw.tinylog.Logger;

class TagSetLabelProvider extends LabelProvider {
    
    TagSetLabelProvider(ActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getText(Object element) {
        // Any other element, including null, is shown as "<invalid entry>"; only non-null elements
        // are logged, with their class.
        if (!(element instanceof TagSet)) {
            // Log an error, but do not throw an exception.
            if (null != element) {
                Logger.error("Expected TagSet but received {0}", element.getClass());
            }
            return "<invalid entry>";
        }

        final List<Tag> tags = new ArrayList<>();
        ((TagSet)element)
                .iterator()
                .forEachRemaining(tags::add);

        return tags.stream()
                .map(t -> t.getName() + " : " + t.getValue())
                .collect(Collectors.joining(", ", "{", "}"));
    }

    final ActionDialog dialog;

}
