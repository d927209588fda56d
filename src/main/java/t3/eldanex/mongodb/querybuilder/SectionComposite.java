package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

/**
 * A section of the builder: title and include toggle in the first row, the section's panel below.
 */
class SectionComposite extends Composite {
    SectionComposite(Composite parent, int style) {
        super(parent, style);
        // Two columns of unequal width hold the title and the include toggle side by side.
        setLayout(GridLayoutFactory.create().setNumColumns(2).setEqualWidth(false).setMarginSize(4, 2).build());
        // Fills the width but keeps its own height, so sections stack from the top.
        setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.TOP).setGrab(true, false).build());
    }
}
