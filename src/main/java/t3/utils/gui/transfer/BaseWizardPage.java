package t3.utils.gui.transfer;

import com.google.common.base.Strings;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import app.utils.export.ErrorBanner;
import t3.utils.gui.DialogFonts;
import t3.utils.gui.FontFactory;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.wizard.ItemHelper;
import t3.utils.settings.Preference;
import t3.utils.settings.PreferenceRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.StyledDescriptionText;
import t3.utils.widgets.WidgetUtils;

/*******************************************************************************
 * Base wizard page.
 */
public abstract class BaseWizardPage extends WizardPage {

    //////////////////////////////////////////////////////////
    // WizardPage API

    @Override
    public final void createControl(
            final Composite _parent) {
        // Final, so subclasses supply only createContents. The body is registered with setControl
        // only after its contents exist.
        final Composite body = new Composite(_parent, SWT.NONE);
        body.setLayout(createLayout().build());
        createContents(body);
        setControl(body);
    }

    /***********************************************************
     * Implement to validate the content of this page.
     * @return {@link String}, error message or an empty one
     * @throws ItemHelper Wrap any forwarded exceptions so
     * that they can be handled with the appropriate user
     * message dialog
     */
    public String validate() throws ItemHelper {
        // The default returns null. finishPage treats null the same as an empty string, meaning
        // valid.
        return null;
    }

    /***********************************************************
     * Override to perform additional steps when the user selects
     * 'finish'.<p> Override {@link #validate()} to implement value
     * validation.
     * @return <tt>true</tt> if the task should complete; <tt>false</tt>
     * otherwise
     */
    public boolean finishPage() {
        // Validation runs first. A non-empty message shows an error box and keeps the wizard open
        // without saving settings.
        try {
            final String error = validate();
            if(!Strings.isNullOrEmpty(error)) {
                MessageBoxes.showError(getShell(), "Error", error);
                return false;
            }
        } catch(final ItemHelper e) {
            // The handler's return value decides whether the wizard finishes, and settings are not
            // saved on this path.
            return e.handle(getShell());
        }

        // Settings are saved only after validation has passed.
        final Preference store = getPropertyStore();
        if(store != null) {
            store.save();
        }
        return true;
    }

    /***********************************************************
     * Override to set whether the wizard can finish from this
     * page.<p>The default implementation returns <code>true</code>
     * @return A boolean value indicating whether the wizard can
     * be completed from the active page: <code>true</code> if
     * the wizard can be completed; <code>false</code> otherwise
     */
    public boolean canFinish() {
        return true;
    }

    /***********************************************************
     * Override to allow cancellation.<p>The default implementation
     * returns <code>true</code>.
     * @return A boolean value indicating whether or not the wizard
     * can be canceled: <code>true</code> if it can be canceled;
     * <code>false</code> otherwise
     */
    public boolean canClose() {
        return true;
    }

    /***********************************************************
     * Ask confirmation to user for this wizard when trying to
     * exit.
     * @return <tt>true</tt> to apply the 'cancel' action; <tt>false</tt>
     * if the user asks for staying
     */
    public boolean confirmClose() {
        // Unless a subclass enables confirmation, closing proceeds without asking.
        return (needsConfirmation())
            ? MessageBoxes.confirm(
                getShell(),
                getTitle(),
                "Are you sure you want to close this wizard?")
            : true;
    }

    @Override
    public void setVisible(
            final boolean _visible) {
        // The refresh runs before the page becomes visible. The flag is not cleared here, so it
        // repeats on every show until setNeedsRefresh(false) is called.
        if(_visible) {
            if(needsRefresh) {
                refresh();
            }
        }
        super.setVisible(_visible);
        // Records the last requested state, so wasShown is false again after the page is hidden.
        visible = _visible;
    }

    /***********************************************************
     * Retrieve activation status.
     * @return <tt>true</tt> if the card was shown
     */
    public boolean wasShown() {
        return visible;
    }

    /***********************************************************
     * Refresh the card; called when it is shown after
     * {@link #setNeedsRefresh(boolean)} was set.
     */
    public void refresh() {
        // Do nothing
    }

    //////////////////////////////////////////////////////////
    // Properties

    /***********************************************************
     * Access settings repository for this object.
     * @return {@link Preference} instance
     */
    public Preference getPropertyStore() {
        return propertyStore;
    }

    /***********************************************************
     * Whether the page can be navigated: default implementation
     * returns <tt>true</tt>. Override if appropriate.
     * @return <tt>true</tt> if other pages can be navigated
     * to
     */
    public boolean canNavigate() {
        return true;
    }

    //////////////////////////////////////////////////////////
    // Extendable API

    /***********************************************************
     * Declare whether the wizard needs a cancel confirmation
     * message.
     * @return <code>true</code> if yes
     */
    protected boolean needsConfirmation() {
        return false;
    }

    /***********************************************************
     * Allow customized grid.
     * @return {@link GridLayoutBuilder} builder
     */
    protected GridLayoutBuilder createLayout() {
        return GridLayoutBuilder.defaults().margins(10, 10).spacing(5, 5);
    }

    /***********************************************************
     * Let the implementor put contents to display in the
     * body section.
     * @param _parent the page's parent container
     */
    protected abstract void createContents(Composite _parent);

    //////////////////////////////////////////////////////////
    // Implementation

    /***********************************************************
     * Flag to signal that the next time the card is shown,
     * {@link #refresh()} should be called.
     */
    public void setNeedsRefresh(final boolean _need) {
        needsRefresh = _need;
    }

    /**  Declare for refresh status. */
    private boolean needsRefresh = false;
    
    /**  Showed status. */
    private boolean visible = false;

    /***********************************************************
     * Constructor.
     * @param _title Page name and title
     */
    protected BaseWizardPage(final String _title) {
        // A null store selects the shared default repository.
        this(_title, null);
    }

    /***********************************************************
     * Constructor with alternate storage protocol: use this
     * constructor to enforce isolation from standard configuration
     * for this dialog. Otherwise settings will be handled at
     * base schema for this class.
     * @param _name Setting's name
     * @param _store The settings store to use
     */
    protected BaseWizardPage(final String _name, final Preference _store) {
        super(_name, _name, null);
        // Settings go in a child named after the page. A null name becomes an empty child name.
        // Without a store, the child is taken from the "T3WizardPage" root.
        propertyStore = (null != _store)
            ? _store.child(Strings.nullToEmpty(_name))
            : DEFAULT_STORE.child(Strings.nullToEmpty(_name));
    }

    /***********************************************************
     * Constructor.
     * @param _pageName Page name
     * @param _title Page title
     * @param _titleImage An {@link ImageDescriptor}
     */
    protected BaseWizardPage(final String _pageName, final String _title, final ImageDescriptor _titleImage) {
        super(_pageName, _title, _titleImage);
        // Keyed by title rather than page name, so pages with the same title share settings.
        propertyStore = DEFAULT_STORE.child(Strings.nullToEmpty(_title));
    }

    /***********************************************************
     * Compose a custom header for all implementing cards.
     * @param _parent The parent object
     * @param _title The card title
     * @param _description The card description
     * @return Root container
     */
    protected Control createHeader(
            final Composite _parent,
            final String _title,
            final String _description) {
        // The plain text is wrapped as an unstyled StyledString.
        return createHeader(_parent, _title, new StyledString(_description));
    }

    /***********************************************************
     * Compose a custom header for all implementing cards.
     * @param _parent The parent object
     * @param _title The card title
     * @param _description The card description
     * @return Root container
     */
    protected Control createHeader(
            final Composite _parent,
            final String _title,
            final StyledString _description) {

        final Composite header = new Composite(_parent, SWT.NONE);
        // The outer header has no margins except 9 pixels below, which separates the trailing
        // separator from the page content.
        header.setLayout(GridLayoutBuilder
            .fillDefaults()
            .columns(1)
            .margins(0, 0)
            .extendedMargins(0, 0, 0, 9)
            .spacing(0, 0)
            .create());
        header.setLayoutData(GridDataBuilder
            .create()
            .setAlignment(SWT.FILL, SWT.FILL)
            .setGrab(true, false)
            .build());

        final Composite wrap = new Composite(header, SWT.NONE);
        // Inner padding is 14 pixels left and right, 16 on top and 15 below, with 3 pixels between
        // the title and the description.
        wrap.setLayout(GridLayoutBuilder
            .fillDefaults()
            .columns(1)
            .extendedMargins(14, 14, 16, 15)
            .spacing(0, 3)
            .create());
        wrap.setLayoutData(GridDataBuilder
            .create()
            .setAlignment(SWT.FILL, SWT.FILL)
            .setGrab(true, false)
            .build());

        titleLabel = new Label(wrap, SWT.LEFT);
        titleLabel.setFont(FontFactory.getFont(DialogFonts.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        titleLabel.setText(_title);
        titleLabel.setLayoutData(GridDataBuilder
            .create()
            .setGrab(true, false)
            .build());

        descriptionText = new StyledDescriptionText(wrap, 0);
        descriptionText.makeReadOnly();
        descriptionText.enableWrap();
        descriptionText.setStyledText(_description);
        descriptionText.setFont(FontFactory.getFont(DialogFonts.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
        descriptionText.setLayoutData(GridDataBuilder
            .create()
            .setGrab(true, false)
            .build());

        // Added after the title block, so the separator sits at the bottom of the header.
        WidgetUtils.addSeparator(header);

        return header;
    }

    /***********************************************************
     * Let the implementor the ability to update description text.
     * @param _description Text information to put in the description
     * area
     */
    public void setDescription(final StyledString _description) {
        // Requires createHeader to have run first, since descriptionText is only set there.
        // Relayout is needed because wrapped text can change height.
        descriptionText.setStyledText(_description);
        descriptionText.getParent().layout();
    }

    /***********************************************************
     * Initialize message area for this card.
     * @param _parent the page's parent container
     */
    protected void createMessageArea(final Composite _parent) {
        // Until this is called, showMessage, clearMessage and hasMessage do nothing or return
        // false.
        messageArea = new ErrorBanner(_parent, SWT.NONE);
    }

    /***********************************************************
     * Report specific message.
     * @param _message String value
     */
    protected void showMessage(final String _message) {
        // Null or empty messages are ignored and do not clear a banner already shown.
        if(!Strings.isNullOrEmpty(_message) && (null != messageArea)) {
            messageArea.showError(_message);
        }
    }

    /***********************************************************
     * Remove current message.
     */
    protected void clearMessage() {
        if(null != messageArea) {
            messageArea.hideError();
        }
    }

    /***********************************************************
     * Whether this card is displaying a message.
     * @return <tt>true</tt> if yes
     */
    protected boolean hasMessage() {
        return (null == messageArea) ? false : messageArea.isErrorVisible();
    }

    /**  Default settings repository. */
    private static final Preference DEFAULT_STORE = PreferenceRegistry.getInstance().forKey("T3WizardPage");

    /**  Header label. */
    private Label titleLabel;

    /**  Header description label. */
    private StyledDescriptionText descriptionText;

    private final Preference propertyStore;
    
    private ErrorBanner messageArea;
}
