/*
 * Checks the weight typed for the field chosen in the owning panel's combo and, if the weight is
 * usable, adds that field with that weight and refreshes the combo. A blank weight counts as 1.
 * Any other weight that is not an integer from 1 to 99999 shows an error dialog and adds nothing.
 */
package t3.eldanex.gui.geoindex;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageBoxes;

class FieldWeightSelectionListener extends SelectionAdapter {
    final TextIndexOptionsPanel owner;

    FieldWeightSelectionListener(TextIndexOptionsPanel owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // With no field chosen the click is ignored, and no error is shown.
        if (StringUtils.isNotBlank(owner.fieldCombo.getText())) {
            int weight = 0;

            try {
                // An empty or whitespace-only weight box defaults to 1, so a field can be added
                // without typing a weight.
                if (StringUtils.isBlank ( owner.weightText.getText() ) ) {
                    weight = 1;
                } else {
                    weight = Integer.parseInt(owner.weightText.getText());
                    // Exclusive limits give an accepted range of 1 to 99999: "0" and "100000" are
                    // rejected, while "99999" is accepted.
                    if (weight <= 0 || weight >= 100000) {
                        MessageBoxes.showError(
                            owner.root.getShell(), 
                            "Invalid field weight", 
                            "The weight value must be an integer ranging from 1 to 99999."
                        );
                        return;
                    }
                }
            } catch (NumberFormatException e1) {
                // A non-numeric entry such as "1.5" or "abc" gets the same message as an
                // out-of-range value.
                MessageBoxes.showError(
                    owner.root.getShell(), 
                    "Invalid field weight", 
                    "The weight value must be an integer ranging from 1 to 99999."
                );
                return;
            }

            // The combo is refreshed only after the field has been added, so the refreshed list
            // reflects the new entry.
            owner.addField(owner.fieldCombo.getText(), weight);
            owner.refreshFieldCombo();
        }
    }
}
