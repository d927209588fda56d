package t3.utils.export.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.OperatingSystem;
import t3.utils.editor.JsonSyntax;
import t3.utils.editor.viewer.JsonEditor;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Shows a JSON preview and lets the user page through the previewed documents.
 * 
 *
 */
public final class JsonPreview extends Composite {
	
	private final Composite pageBar;
	private final ProgressBar progressBar;
	// label that shows the page number
	private final Label pageLabel;
	// label at the top of component
	private final Label previewLabel;

	/**
	 * Stays null unless the preview was built with showSize true. addSizeChangeListener
	 * dereferences it directly, so call that only when the size combo exists. It is
	 * package-visible so SizeFocusListener can read it.
	 */
	Combo sizeCombo;
	
	/**
	 * May briefly hold -1 or pages.size() after previousPage or nextPage; updatePage folds it back
	 * into range.
	 */
	private int pageIndex = 0;
	private final JsonEditor sourceViewer;
	/**
	 * Every element must be a String, because updatePage casts it. setPages keeps the caller's
	 * list by reference.
	 */
	private List pages = new ArrayList();
	
	
	/**
	 * Builds the component.
	 * 
	 * @param background
	 * @param i
	 */
	public JsonPreview(Composite background, int i) {
		// null can only match the Consumer overload, since a boolean cannot be null. The result
		// has no progress bar, no size combo and no extra composite.
		this(background, i, false, null);
	}

	
	/**
	 * Builds the component.
	 * 
	 * @param background
	 * @param i
	 * @param hasProgress
	 * @param showSize
	 */
	public JsonPreview(Composite background, int i, boolean hasProgress, boolean showSize) {
		this(background, i, hasProgress, showSize, null);
	}
	
	/**
	 * Builds the component.
	 * 
	 * @param background
	 * @param i
	 * @param hasProgress
	 * @param onCompositeCreated additional composite which will be created in 
	 * meta panel and pre-injected to caller allows to insert
	 * UI elements
	 */
	public JsonPreview(Composite background, int i, boolean hasProgress, Consumer onCompositeCreated) {
		this(background, i, hasProgress, false, onCompositeCreated);
	}


	/**
	 * Builds the component.
	 * 
	 * @param background
	 * @param i
	 * @param hasProgress
	 * @param showSize
	 * @param onCompositeCreated
	 */
	public JsonPreview(Composite background, int i, boolean hasProgress, boolean showSize, Consumer onCompositeCreated) {
		super(background, i);
		
		setLayout(GridLayoutFactory.defaults().build());
		
		Composite metaPanel = new Composite(this, SWT.NONE);
		metaPanel.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
		// Columns cover the preview label and page bar, plus the size composite when shown. The
		// progress bar and the caller's composite are not counted, so they wrap onto later grid
		// rows.
		int columns = 2;
		if(showSize) {
			columns++;
		}
		// number of columns depends on if we show the preview size or not
		metaPanel.setLayout(GridLayoutFactory.create().setMargins(5, 5).setColumns(columns).build());
		
		previewLabel = new Label(metaPanel, SWT.NONE);
		previewLabel.setText("JSON output preview");
		previewLabel.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.BEGINNING, SWT.CENTER).setGrab(true, false).build());
		
		if(showSize) {
			Composite sizeComp = new Composite(metaPanel, SWT.NONE);
			sizeComp.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.RIGHT, SWT.CENTER).setGrab(true, false).build());
			sizeComp.setLayout(GridLayoutFactory.create()
					.setColumns(2)
					.build());
			
			Label sizeLabel = new Label(sizeComp, SWT.NONE);
			sizeLabel.setText("Preview size: ");
			
			sizeCombo = (Combo) WidgetFactory.comboBuilder.create(sizeComp);
			// The width hint scales with the font's text height rather than a fixed pixel count.
			sizeCombo.setLayoutData(GridDataBuilder.createFill()
					.setAlignment(SWT.FILL, SWT.CENTER)
					.setHint(3 * sizeCombo.getTextHeight(), SWT.DEFAULT)
					.build())
			;
			sizeCombo.addVerifyListener(new SizeVerifyListener(this));
			sizeCombo.addFocusListener(new SizeFocusListener(this));
			
			// EnumSet iterates in declaration order, so getIndex must equal the constant's
			// position for the select below to pick the default.
			sizeCombo.setItems(EnumSet.allOf(PreviewSize.class).stream()
					.map(PreviewSize::getSizeAsString)
					.toArray(String[]::new)
			);
			sizeCombo.select(PreviewSize.getDefaultSize().getIndex());
		}
		
		pageBar = new Composite(metaPanel, SWT.NONE);
		pageBar.setLayoutData(GridDataBuilder.createFill().build());
		pageBar.setLayout(GridLayoutFactory.create().setColumns(4).build());

		Label label = new Label(pageBar, SWT.NONE);
		label.setText("Document number: ");
		label.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.CENTER, SWT.CENTER).setGrab(true, false).build());
		addPageButton(pageBar, true, this::previousPage);
		
		pageLabel = new Label(pageBar, SWT.NONE);
		pageLabel.setText("-");
		Point c = pageLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Hint is the width of "-" times 6 on Linux, otherwise 4. For example, a 5 px dash gives
		// 30 px, leaving room for multi-digit page numbers.
		int size = (OperatingSystem.isLinux()) ? 6 : 4;
		pageLabel.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.CENTER, SWT.CENTER).setHint(c.x * size, SWT.DEFAULT).build());
		pageLabel.setAlignment(SWT.CENTER);
		addPageButton(pageBar, false, this::nextPage);
		
		if(hasProgress) {
			progressBar = new ProgressBar(metaPanel, SWT.INDETERMINATE);
			progressBar.setVisible(false);
		}
		else {
			// Null here; setProgressVisible checks it through WidgetUtils.isGone before use.
			progressBar = null;
		}
		
		if(onCompositeCreated != null) {
			Composite cmp = new Composite(metaPanel, SWT.NONE);
			cmp.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.END, SWT.CENTER).setGrab(true, false).build());
			cmp.setLayout(GridLayoutFactory.create()
					.build())
			;
			// The consumer runs before applyDefaults(this), so the controls it adds already exist
			// when that call runs.
			onCompositeCreated.accept(cmp);
		}
		
		WidgetUtils.applyDefaults(this);

		// Created after metaPanel so it takes the next grid row and grabs the remaining height. It
		// starts as NO_LANGUAGE and is switched to JSON at once.
		sourceViewer = new JsonEditor(this, SWT.NONE, JsonSyntax.NO_LANGUAGE, 1029);
		setJsonLanguage();
		sourceViewer.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
	}

	private void setJsonLanguage() {
		applyLanguage(JsonSyntax.JAVA_JSON);
	}

	private void setPlainLanguage() {
		applyLanguage(JsonSyntax.NO_LANGUAGE);
	}
	
	/**
	 * The partitioner is connected to the document before being installed. The viewer is
	 * unconfigured before configure so the new language's configuration replaces the old one.
	 */
	private void applyLanguage(JsonSyntax language) {
		sourceViewer.setLanguage(language);
		
		IDocumentPartitioner partitioner = sourceViewer.createPartitioner();
		partitioner.connect(sourceViewer.getDocument());
		sourceViewer.getDocument().setDocumentPartitioner(partitioner);
		
		SourceViewerConfiguration conf = sourceViewer.getViewerConfiguration(4);
		sourceViewer.getSourceViewer().unconfigure();
		sourceViewer.getSourceViewer().configure(conf);
	}

	/**
	 * Sets content of the viewer.
	 *
	 * @param pages the documents to page through
	 */
	public void setPages(List pages) {
		// save ref
		this.pages = pages;
		// Restores JSON highlighting in case setErrorMessage left the viewer in plain mode.
		setJsonLanguage();
		updatePage();
	}
	
	public void setErrorMessage(String message) {
		// The message becomes a single page without highlighting, so the label shows "1".
		this.pages = Collections.singletonList(message);
		setPlainLanguage();
		updatePage();
	}
	public void clear() {
		// With an empty list the editor text is cleared and the label shows "-".
		setPages(Collections.emptyList());
	}
	
	/**
	 * Hides or shows progress bar depending on flag.
	 * 
	 * @param visible
	 */
	public void setProgressVisible(boolean visible) {
		if(!WidgetUtils.isGone(progressBar)) {
			progressBar.setVisible(visible);
		}
	}


	public void addSizeChangeListener(Runnable r) {
		sizeCombo.addModifyListener(e -> r.run());
	}

	public int getPreviewSize() {
		// The one-element array lets the lambda hand back its value. Blank text gives the default;
		// unparsable text is logged and also gives the default.
		int[] result = new int[1];
		WidgetUtils.runSync(sizeCombo, () -> {
			try {
				String text = sizeCombo.getText();
				if(StringUtils.isBlank(text)) {
					result[0] = PreviewSize.getDefaultSizeAsInt();
				}
				else {
					result[0] = Integer.parseInt(text);
				}
			}
			catch(Exception e) {
				Logger.error(e);
				result[0] = PreviewSize.getDefaultSizeAsInt();
			}
		});
		
		return result[0];
	}


	/**
	 * Loads next page into editor and updates GUI accordingly,
	 * wrapping around after the last page.
	 */
	private void nextPage() {
		// check there is something to show
		if(!pages.isEmpty()) {
			// No bounds check here; updatePage wraps the index.
			pageIndex = pageIndex + 1;
		}
		updatePage();
	}


	/**
	 * Loads previous page into editor and updates GUI accordingly,
	 * wrapping around before the first page.
	 */
	private void previousPage() {
		if(!pages.isEmpty()) {
			pageIndex = pageIndex - 1;
		}
		updatePage();
	}


	/**
	 * Updates GUI with information about current page.
	 */
	private void updatePage() {
		if(WidgetUtils.skipUpdate(pageLabel, sourceViewer, pageBar)) {
			return;
		}
		
		// check if there is anything to show
		String buttonText = "-";
		if(pages.isEmpty()) {
			// set a default text
			sourceViewer.setText("");
		}
		else {
			// keep the index within the page count
			pageIndex = Math.floorMod(pageIndex, pages.size());
			// The floorMod above turns -1 into size-1 and size into 0. With 3 pages, -1 becomes 2,
			// and the label shows the one-based "3".
			buttonText = pageIndex + 1 + "";
			sourceViewer.setText((String) pages.get(pageIndex));
		}
		
		// update UI any ways
		pageLabel.setText(buttonText);
		// Relayout because the label text, and so its width, may have changed.
		pageBar.layout(true, true);
	}


	/**
	 * Sets text that will be labeled on top of output area
	 * 
	 * @param prefix
	 */
	public void setPreviewTitle(String prefix) {
		previewLabel.setText(prefix);
	}
	
	/**
	 * Adds button on parent composite to control pagination.
	 * 
	 * 
	 * @param parten
	 * @param back mark if this is back or forward navigation button
	 * @param action action to be called when button is pressed
	 */
	private static void addPageButton(Composite parten, boolean back, Runnable action) {
		// Each page button sits on its own single-item toolbar in the page bar's grid.
		ToolBar bar = (ToolBar) WidgetFactory.toolBarBuilder.create(parten);
		bar.setLayoutData(GridDataBuilder.createFill().build());

		ToolItem item = new ToolItem(bar, SWT.PUSH);
		if(back) {
			item.setImage(IconLoader.load(IconName.PrevPage));
		}
		else {
			item.setImage(IconLoader.load(IconName.NextPage));
		}
		item.addSelectionListener(new RunnableSelectionAdapter(action));
	}

}
