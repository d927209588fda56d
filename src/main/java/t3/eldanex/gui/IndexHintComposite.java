/*
 * Builds the index-hint panel: a check box that turns the hint on, and three radio-chosen modes (a
 * natural collection scan with a direction, an index name from a supplied list, or a JSON index
 * specification). It turns the current choice into a BsonValue. The setters and the spec editor's
 * modify listener reach recomputeHintValue, most through updateEnabledState and
 * updateControlStates, which also enable only the active mode's control. After a change,
 * updateQueryCode and the registered change listeners run so dependants read the fresh value
 * through getHintValue. State is saved as an IndexHintState map and restored through the state
 * constructor.
 */
package t3.eldanex.gui;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bson.BSONException;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonInt64;
import org.bson.BsonNumber;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.json.JsonParseException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.editor.JsonSyntax;
import t3.utils.editor.text.JsonEditor;
import app.utils.JsonFormatter;
import t3.utils.settings.editor.EditorSettings;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

public final class IndexHintComposite extends Composite implements ReadyAware {
    
    /**
     * Placeholder shown in the spec editor; it is made only of // comments, which
     * recomputeHintValue strips before parsing.
     */
    private static final String SPEC_TEMPLATE = 
            "// Provide a specification document \n"
            + "\t// describing an existing collection index";
	
	public final Button useHintButton;	
	private final Composite optionsPanel;
    Button collectionScanButton;
	private Combo scanDirectionCombo;
	public Button indexNameButton;
	private Combo indexNameCombo;
	Button indexSpecButton;
	JsonEditor indexSpecEditor;
	
	/**
	 * Whether the hint is on; when false, every option control is disabled and hintValue stays
	 * null.
	 */
	private boolean hintEnabled = false;
	/**
	 * The active mode; the default matches the collection-scan radio being preselected in
	 * buildScanSection.
	 */
	IndexHintType hintType = IndexHintType.COLLECTION_SCAN;
	
	/**
	 * Last hint computed by recomputeHintValue, or null when the hint is off, nothing is selected
	 * or the spec text does not parse.
	 */
	private BsonValue hintValue = null;	
    /**
     * Change listeners, stored as Runnables and run in registration order by fireListeners.
     */
    private final List listeners = new ArrayList();
    
    private Supplier indexNamesSupplier;
    
    /**
     * Parse error from the last recomputeHintValue call, reset to null on every call.
     */
    private String errorMessage;
    
    /**
     * Index name restored from saved state; refreshIndexNames reselects it by name after the list
     * is reloaded.
     */
    public String indexName = null;
    /**
     * Editor text handled by the last modify event that recomputed; it starts null, so the first
     * event always recomputes.
     */
    String lastSpecText;
    
    private Runnable queryUpdater;
    
    private static final String TYPE_NAME = "IndexHintComposite";
    
    /**
     * Returns what ReadyAware.find yields for this class and bundle; only when that is null is a
     * new composite built and initState called on it.
     */
    public static IndexHintComposite create(Composite parent, int style,
            Supplier indexNamesSupplier, Runnable updateQueryCodeWidget) {

        ParamBundle bundle = new ParamBundle("parent", parent, 
                "style", style, "indexNamesSupplier", 
                indexNamesSupplier, "updateQueryCodeWidget", 
                updateQueryCodeWidget);
        
        IndexHintComposite composite = (IndexHintComposite) ReadyAware.find(
                IndexHintComposite.class, bundle);
        
        if (composite == null) {
            composite = new IndexHintComposite(parent, style, 
                    indexNamesSupplier, updateQueryCodeWidget);
            composite.initState();
        }
        return composite;
    }
	
    /**
     * The bundle supplies the constructor arguments under the same keys that create puts in it,
     * and the map supplies the hint settings.
     */
    IndexHintComposite(IndexHintState mainState, 
            ParamBundle bundle) {
        
        this((Composite) bundle.get("parent"), (int) bundle.get("style"), 
                (Supplier) bundle.get("indexNamesSupplier"), 
                (Runnable) bundle.get("updateQueryCodeWidget"));
        
        if (mainState.get("useIndexHint") != null) {
            hintEnabled = (boolean) mainState.get("useIndexHint");
        }

        // The rest of this block, including applyState, runs only when a hint type was saved;
        // otherwise the widgets keep the defaults set by the main constructor.
        if (mainState.get("indexHintType") != null) {
            
            // Version 1 maps hold the enum itself, later maps hold its name (saveState writes
            // hintType.name()), so valueOf turns for example "INDEX_NAME" back into the constant.
            if (mainState.getVersion() == 1) {         
                hintType = (IndexHintType) mainState.get("indexHintType");                
            } else {
                hintType = IndexHintType.valueOf((String) 
                        mainState.get("indexHintType"));
            }
            
            // Maps up to version 2 pass the three value widgets to registerWidget under fixed
            // names and then call refreshHintWidgets; newer maps have their selections and text
            // set directly by applyState.
            if (mainState.getVersion() <= 2) {
                registerWidget(scanDirectionCombo,
                        "scanDirectionDropDown");                
                registerWidget(indexNameCombo,
                        "indexNamesDropDown");
                registerWidget(indexSpecEditor,
                        "indexSpecEditor");
                refreshHintWidgets();
            } else {
                applyState(mainState);
            }
        }
        
        // Syncs the check box with the restored flag, then enables the controls and recomputes the
        // hint for the restored mode.
        useHintButton.setSelection(hintEnabled);
        updateEnabledState();
    }
	
	/**
	 * The check box spans both columns of this two-column grid. optionsPanel below it holds, for
	 * each mode, a panel with the radio in the left column and the mode's value control in the
	 * right column.
	 */
	public IndexHintComposite(Composite parent, int style, 
	        Supplier indexNamesSupplier, Runnable updateQueryCodeWidget) {
		super(parent, style);
		
		this.indexNamesSupplier = indexNamesSupplier;
		queryUpdater = updateQueryCodeWidget;
				
		setLayout(GridLayoutFactory.create().margins(0, 8)
				.columns(2).buildLayout());		
		
		useHintButton = WidgetUtils.createCheckButton(this);
		useHintButton.setText("Use index hint");
		useHintButton.setLayoutData(GridDataBuilder.createFill()
				.setGrab(true, false).setSpan(2, 1).build());	
		useHintButton.addSelectionListener(new UseHintSelectionAdapter(this));
		
		optionsPanel = new Composite(this, SWT.NONE);
		optionsPanel.setLayoutData(GridDataBuilder.createFill().setGrab(true, false)
				.setSpan(2, 1).build());
		optionsPanel.setLayout(GridLayoutFactory.create().margins(20, 5).columns(2).buildLayout());
		
		// scan
		buildScanSection();
		
		// index name
		buildIndexNameSection();
		
		// index specification
		buildSpecSection();
		
		updateEnabledState();
	}
	
	/**
	 * Sets whether index hint is in use or not.
	 *
	 * @param useHint Use hint or not
	 */
	public void setUseHint(boolean useHint) {
		// Enabling runs first because it recomputes hintValue through updateControlStates, so the
		// query code and listeners that follow see the new value.
		hintEnabled = useHint;
		updateEnabledState();
		updateQueryCode();
		fireListeners();
	}

    /**
     * Called by the state constructor for map versions above 2; a key that is absent leaves its
     * widget as built.
     */
    void applyState(IndexHintState mainState) {
        if (mainState.get("collectionScanIndex") != null) {
            scanDirectionCombo.select(
                    (int) mainState.get("collectionScanIndex"));            
        }
        
        if (mainState.get("indexName") != null) {
            indexName = (String) mainState.get("indexName");
            // A saved name missing from the list gives -1, which SWT Combo.select ignores, but
            // indexName is still kept for later refreshes.
            indexNameCombo.select(indexNameCombo.indexOf(indexName));
        }
        
        if (mainState.get("indexSpecText") != null) {
            indexSpecEditor.setSpecText((String) 
                    mainState.get("indexSpecText"));
        }
    }
	
	private void buildScanSection() {
		Composite scanPanel = new Composite(optionsPanel, SWT.NONE);
		scanPanel.setLayout(GridLayoutFactory.create().buildLayout());
		scanPanel.setLayoutData(GridDataBuilder.createFill().build());
		
		collectionScanButton = new Button(scanPanel, SWT.RADIO);
		collectionScanButton.setText("Perform collection scan:");
		collectionScanButton.setSelection(true);
		collectionScanButton.setLayoutData(
		        GridDataBuilder.createFill()
		        .setAlignment(SWT.LEFT, SWT.TOP)
		        .build());
		collectionScanButton.addSelectionListener(
		        new CollectionScanSelectionAdapter(this));
		
		scanDirectionCombo = (Combo) WidgetFactory.comboFactory.create(optionsPanel);
		scanDirectionCombo.setLayoutData(
				GridDataBuilder.createFill().setGrab(true, false).build());
		
		// Items are the NaturalScanDirection values in declaration order, by toString;
		// recomputeHintValue maps the selected text back with fromString.
		Arrays.stream(NaturalScanDirection.values())
			.forEach(f -> scanDirectionCombo.add(f.toString()));
		
		scanDirectionCombo.select(0);
		scanDirectionCombo.addSelectionListener(new ScanDirectionSelectionAdapter(this));
	}
	
	private void buildIndexNameSection() {
		Composite indexNamePanel = new Composite(optionsPanel, SWT.NONE);
		indexNamePanel.setLayout(GridLayoutFactory.create().buildLayout());
		indexNamePanel.setLayoutData(GridDataBuilder.createFill().build());
		
		indexNameButton = new Button(indexNamePanel, SWT.RADIO);
		indexNameButton.setText("Select index name:");
		indexNameButton.setLayoutData(GridDataBuilder.createFill()
		        .setAlignment(SWT.LEFT, SWT.TOP).build());
		indexNameButton.addSelectionListener(
		        new IndexNameSelectionAdapter(this));
		
		indexNameCombo = (Combo) WidgetFactory.comboFactory.create(optionsPanel);
		indexNameCombo.setLayoutData(
				GridDataBuilder.createFill().setGrab(true, false).build());
		
		// Fills the combo only if a supplier was given; select(0) has no effect while the list is
		// empty.
		refreshIndexNames();
		indexNameCombo.select(0);
		indexNameCombo.addSelectionListener(new TreeRefreshListener(this));
		indexNameCombo.addMouseListener(new IndexNameComboMouseAdapter(this));
	}
	
	private void buildSpecSection() {
		Composite specPanel = new Composite(optionsPanel, SWT.NONE);
		specPanel.setLayout(GridLayoutFactory.create().buildLayout());
		specPanel.setLayoutData(GridDataBuilder.createFill().setIndent(SWT.DEFAULT, 100).build());
		
		indexSpecButton = new Button(specPanel, SWT.RADIO);
		indexSpecButton.setText("Provide index specification:");
		indexSpecButton.addSelectionListener(
		        new IndexSpecSelectionAdapter(this));
		
		// The editor goes into optionsPanel, not specPanel, so it takes the right column beside
		// the radio.
		indexSpecEditor = new JsonEditor(optionsPanel, SWT.BORDER, 
		        JsonSyntax.JAVA_JSON, 6);
		
		// Braces around two comment lines; once the comments are stripped this parses to an empty
		// document.
		indexSpecEditor.setSpecText(
		        "{\n\t" + SPEC_TEMPLATE + "\n}");
		indexSpecEditor.addModifyListener((ModifyListener) event -> {
		    String value = indexSpecEditor.getValueSupplier().get();
		    // Skips recomputing when the text equals the last handled text; lastSpecText is
		    // updated only after the listeners have run.
		    if (!value.equals(lastSpecText)) {
	            recomputeHintValue();
	            updateQueryCode();
	            fireListeners();
	            
	            lastSpecText = value;
		    }            
		});
		
		indexSpecEditor.getViewer().getTextWidget()
		        .addKeyListener(new IndexSpecKeyAdapter(this));
	}
	
	/**
	 * Switches every option control with hintEnabled, sets the radios from hintType, then narrows
	 * enabling to the active mode.
	 */
	private void updateEnabledState() {
		Arrays.stream(optionsPanel.getChildren()).forEach(child -> {
			// Children of the radio panels are switched too, so each radio button's own enabled
			// flag follows the hint; the JsonEditor is switched only as a whole.
			if (child instanceof Composite && !(child instanceof JsonEditor)) {
				Arrays.stream(((Composite) child).getChildren()).forEach(
						grandChild -> grandChild.setEnabled(hintEnabled));
			}
			child.setEnabled(hintEnabled);
		});
		
		collectionScanButton.setSelection(hintType == IndexHintType.COLLECTION_SCAN);
		indexNameButton.setSelection(hintType == IndexHintType.INDEX_NAME);
		indexSpecButton.setSelection(hintType == IndexHintType.INDEX_SPEC_DOC);
		
		updateControlStates();
	}
	
	/**
	 * Only the active mode's value control stays enabled, and only while the hint is on; every
	 * call also recomputes hintValue.
	 */
	final void updateControlStates() {
		scanDirectionCombo.setEnabled(hintEnabled 
		        && hintType == IndexHintType.COLLECTION_SCAN);
		indexNameCombo.setEnabled(hintEnabled 
		        && hintType == IndexHintType.INDEX_NAME);
		indexSpecEditor.setEnabled(hintEnabled 
		        && hintType == IndexHintType.INDEX_SPEC_DOC);
		
		recomputeHintValue();
	}
	
	/**
	 * With the hint off, both hintValue and errorMessage end up null.
	 */
	final void recomputeHintValue() {
        
        BsonValue value = null;
        errorMessage = null;
        
        if (hintEnabled) {
            switch (hintType) {
                case COLLECTION_SCAN:
                    int index = scanDirectionCombo.getSelectionIndex();
                    NaturalScanDirection f = NaturalScanDirection.fromString(
                            scanDirectionCombo.getItem(index));
                    // NATURAL gives {"$natural": 1} and REVERSE gives {"$natural": -1}; any other
                    // direction leaves the value null.
                    if (f == NaturalScanDirection.NATURAL) {
                        value = new BsonDocument("$natural", new BsonInt32(1));
                    } else if (f == NaturalScanDirection.REVERSE) {
                        value = new BsonDocument("$natural", new BsonInt32(-1));
                    }
                    break;
                case INDEX_NAME:
                    index = indexNameCombo.getSelectionIndex();
                    if (index >= 0) {
                        value = new BsonString(indexNameCombo.getItem(index));
                    }
                    break;
                case INDEX_SPEC_DOC:
                    // Empty editor text yields no hint rather than an empty document.
                    if (!indexSpecEditor.getText().isEmpty()) {
                        value = new BsonDocument();
                        
                        try {
                            // Each // comment that is followed by a newline is removed up to that
                            // newline, so the initial template reduces to braces around blank
                            // lines and parses to an empty document.
                            value = BsonDocument.parse(
                                    indexSpecEditor.getText()
                                    .replaceAll("//.*(?=\\n)", ""));
                            
                        } catch (JsonParseException | BSONException e) {
                            // A parse failure clears the value and keeps the parser's message for
                            // getErrorMessage.
                            value = null;
                            errorMessage = e.getMessage();
                        } catch (NumberFormatException e) {
                            value = null;
                            errorMessage = "Illegal number: " + e.getMessage();
                        }
                    }
                    break;
                default:
            }
        }
        hintValue = value;
    }
    
    /**
     * Null turns the hint off; a BsonString selects an index name; a document with $natural
     * selects the scan direction; any other document goes to the spec editor; other BSON types
     * throw.
     */
    public void setHint(BsonValue hint) throws InvalidHintException {
        
        if (hint != null) {
            hintEnabled = true;
            
            if (hint instanceof BsonString) {
                
                applyIndexNameHint((BsonString) hint);
                
            } else if (hint instanceof BsonDocument) {
                BsonDocument doc = (BsonDocument) hint;
                
                if (doc.containsKey("$natural")) {
                   applyNaturalHint(doc);
                } else {                   
                    applySpecHint(doc);
                }
            } else {
                throw new InvalidHintException("The hint must either be "
                        + "an index name or an index specification "
                        + "document.");
            }            
        } else {
            hintEnabled = false;
            hintValue = null;
        }
        
        // After any accepted hint, the check box and radios are synced and hintValue is recomputed
        // before the query code is updated.
        useHintButton.setSelection(hintEnabled);
        updateEnabledState();
        updateQueryCode();
    }
    
    private void applyIndexNameHint(BsonString hint)
            throws InvalidHintException {
        
        // The name must already be in the combo, so the current collection's names must have been
        // loaded by refreshIndexNames first.
        int index = indexNameCombo.indexOf(hint.getValue());
        if (index < 0) {
            throw new InvalidHintException(String.format("Index with "
                    + "the name \"%s\" does not exist in the current "
                    + "collection.", hint.getValue()));
        }
        
        hintType = IndexHintType.INDEX_NAME;
        indexNameCombo.select(index);
    }
    
    private void applyNaturalHint(BsonDocument hint) throws InvalidHintException {
        
        BsonValue val = hint.get("$natural");
        
        // A string value is accepted if it parses as a long; for example "-1" becomes BsonInt64 -1
        // and then selects REVERSE.
        if (val instanceof BsonString) {
           
            try {
                val = new BsonInt64(Long.parseLong(
                        ((BsonString) val).getValue()));
            } catch (NumberFormatException ex) {
                throw new InvalidHintException("The value of the \""
                        + "$natural\" field in the index hint must "
                        + "be an integer.");
            }
        }
        
        if (val instanceof BsonNumber) {
            
            hintType = IndexHintType.COLLECTION_SCAN;
            
            int index;
            
            // Zero and positive values select NATURAL and negative values select REVERSE; only the
            // sign counts, so 5 acts like 1.
            if (((BsonNumber) val).longValue() >= 0) {
                index = scanDirectionCombo.indexOf(
                        NaturalScanDirection.NATURAL.toString());
            } else {
                index = scanDirectionCombo.indexOf(
                        NaturalScanDirection.REVERSE.toString());
            }
            scanDirectionCombo.select(index);
        } else {
            throw new InvalidHintException("The value of the "
                    + "\"$natural\" field in the index hint must "
                    + "be an integer.");
        }
    }
    
    /**
     * Shows the document pretty-printed with the editor's configured indent; setHint recomputes
     * the value afterwards through updateEnabledState.
     */
    private void applySpecHint(BsonDocument hint) {
        hintType = IndexHintType.INDEX_SPEC_DOC;            
        indexSpecEditor.setText(JsonFormatter.format(hint.toJson(), 
                EditorSettings.getInstance().getFormatSettings().getIndent())); 
    }
    
    public String getErrorMessage() {
        return errorMessage;
    }
	
	public Optional getHintValue() {
		return Optional.ofNullable(hintValue);
	}
    
    public void addChangeListener(Runnable listener) {
        listeners.add(listener);
    }
    
    final void fireListeners() {
        listeners.forEach(l -> ((Runnable) l).run());
    }
    
    public void setIndexNamesSupplier(Supplier indexNamesSupplier) {
        this.indexNamesSupplier = indexNamesSupplier;
    }
	
	/**
	 * Reloads the names and keeps a selection. A saved indexName wins when present, otherwise the
	 * old position is kept if it is still in range, otherwise the first item is selected.
	 */
	public void refreshIndexNames() {
		
	    if (indexNamesSupplier != null) {
		
			int index = indexNameCombo.getSelectionIndex();
			indexNameCombo.removeAll();
			
            ((Collection) indexNamesSupplier.get())
                    .forEach((Consumer<String>) indexNameCombo::add);
            
            // For example, old index 2 with a new one-item list falls back to 0, and a saved name
            // missing from the list gives -1, which also falls back to 0.
            if (indexName != null) {
                index = indexNameCombo.indexOf(indexName);
            }
			
			indexNameCombo.select((index >= 0 && index < indexNameCombo.getItemCount())? 
			        index : 0);
			
			// Only in index-name mode with the hint on does the reload change the hint, so only
			// then are the hint, the query code and the listeners refreshed.
			if (useHintButton.getSelection() && 
			        indexNameButton.getSelection()) {
                
                recomputeHintValue();
                updateQueryCode();
                fireListeners();
                
                queryUpdater.run();
            }
		}
	}
	
	/**
	 * Returns preferred widths over optionsPanel's direct children: [0] is the widest Button and
	 * [1] is the widest Combo or JsonEditor, each 0 when there is none.
	 */
	public int[] computeLabelWidths() {
        
        int[] res = { 0, 0 };
        
        Arrays.stream(optionsPanel.getChildren()).forEach(child -> {
            if (child instanceof Button) {
                res[0] = Math.max(res[0], 
                        child.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
            } else if (child instanceof Combo || 
                    child instanceof JsonEditor) {
                res[1] = Math.max(res[1], 
                        child.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
            }
        });
        
        return res;
    }
    
    /**
     * Replaces the layout data of optionsPanel's direct children: Labels get widths[0] as
     * horizontal indent, while Combos and JsonEditors grab space and get widths[1]; the array
     * needs at least two entries.
     */
    public void setLabelWidths(int[] widths) {
        
        Arrays.stream(optionsPanel.getChildren()).forEach(child -> {
            if (child instanceof Label) {
                child.setLayoutData(GridDataBuilder.createFill()
                        .setIndent(widths[0], SWT.DEFAULT).build());
            } else if (child instanceof Combo || 
                    child instanceof JsonEditor) {
                child.setLayoutData(GridDataBuilder.createFill()
                        .setGrab(true, false)
                        .setIndent(widths[1], SWT.DEFAULT).build());
            }            
        });
    }

    public static String getSubordinateStateKey() {
        return "indexHintComposite";
    }
    
    @Override
    public SettingsMap getState() {
        return saveState();
    }
    
    /**
     * The mode is stored by name, matching the valueOf path in the state constructor, and the
     * index name is stored only when one is selected.
     */
    public IndexHintState saveState() {
        
        IndexHintState state = new IndexHintState();
        
        state.put("useIndexHint", hintEnabled); 
        state.put("indexHintType", hintType.name());        
        state.put("collectionScanIndex", 
                scanDirectionCombo.getSelectionIndex());
        
        if (indexNameCombo.getSelectionIndex() >= 0) {
            state.put("indexName", indexNameCombo.getItem(
                    indexNameCombo.getSelectionIndex()));
        }        
        state.put("indexSpecText", indexSpecEditor.getText());
        
        return state;
    }
    
    /**
     * Registers an XStream alias for IndexHintType, so saved enum values are written and read
     * under that alias.
     */
    public static void registerConverters(XStream xstream) {
        xstream.aliasType("t3.eldanex.gui.cy", 
                IndexHintType.class);
    }
}
