/*
 * Lets the user pick one of the unused datasets from a three-column table of name, alias and join
 * condition, with a Content panel for the field placed beside it. Each selection shows the
 * dataset's definition name in that panel and passes the TabItem to the given callback. The first
 * row is selected during construction and handled the same way, so the panel and callback start
 * out on it.
 */
package t3.eldanex.gui.schemamapping;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.datasets.TabItem;
import t3.utils.docsview.DocumentTableViewer;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.swt.LayoutHelper;
import t3.utils.widgets.WidgetFactory;

public class UnusedDatasetsComposite extends Composite {
  private final Content datasetPanel;

  public UnusedDatasetsComposite(Composite parent,
                                 List<TabItem> unusedDatasets,
                                 Consumer<? super TabItem> function,
                                 NameSetHolder field)
  {
    super(parent, SWT.NONE);
    setLayout(GridLayoutFactory.createDefault()
        .setMargins(10, 10).setSpacing(10, 15)
        .setPadding(0, 0, 5, 15)
        .build());
    Composite leftPanel = new Composite(this, SWT.NONE);
    leftPanel.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).setHint(-1, 220).build());
    leftPanel.setLayout(GridLayoutFactory.createDefault().build());
    
    Label label = new Label(leftPanel, SWT.NONE);
    label.setText("Select one of the following unused datasets:");

    Table datasets = (Table) WidgetFactory.TABLE.create(leftPanel);
    datasets.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
    
    TableColumn column0 = new TableColumn(datasets, SWT.NONE);
    column0.setText("Table/Query");
    column0.setWidth(120);
    TableColumn column1 = new TableColumn(datasets, SWT.NONE);
    column1.setText("Alias");
    column1.setWidth(100);
    TableColumn column2 = new TableColumn(datasets, SWT.NONE);
    column2.setText("Joined on");
    column2.setWidth(220);

    // The viewer wraps the table whose columns already exist, and the TableViewerColumns below
    // wrap those columns instead of adding new ones.
    TableViewer v = new DocumentTableViewer(datasets);

    TableViewerColumn tvc1 = new TableViewerColumn(v, column0);
    TableViewerColumn tvc2 = new TableViewerColumn(v, column1);
    TableViewerColumn tvc4 = new TableViewerColumn(v, column2);

    tvc1.setLabelProvider(new TableLabelProvider(this));
    tvc2.setLabelProvider(new QueryPanel(this));
    tvc4.setLabelProvider(new DatasetJoinLabelProvider(this));

    LayoutHelper.applyDefaults(this);
    
    // Must be assigned before the selection listener can fire, since the listener writes to this
    // panel.
    datasetPanel = new Content(this, SWT.NONE, field);

    v.setContentProvider(new ArrayContentProvider());

    // Only a TabItem first element is handled: an empty selection does nothing, and with several
    // rows selected the first one wins.
    v.addSelectionChangedListener((SelectionChangedEvent evt) -> {
      IStructuredSelection selection = v.getStructuredSelection();
      Object firstElement = selection.getFirstElement();

      if (firstElement instanceof TabItem) {
        datasetPanel.setName(((TabItem) firstElement).getDefinition().getName());
        function.accept((TabItem) firstElement);
      }
    });

    // toArray takes a snapshot, so later changes to the list are not shown.
    v.setInput(unusedDatasets.toArray());
    v.refresh();
    // Selecting on the widget directly raises no viewer selection event, so the next lines repeat
    // the listener's work. With an empty list the index is out of range, nothing is selected, and
    // nothing happens.
    datasets.setSelection(0);

    Object firstElement = v.getStructuredSelection().getFirstElement();
    if (firstElement instanceof TabItem) {
      datasetPanel.setName(((TabItem) firstElement).getDefinition().getName());
      function.accept((TabItem) firstElement);
    }
  }

  public Content getDatasetPanel()
  {
    return datasetPanel;
  }
}
