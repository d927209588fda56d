/*
 * Builds the operations tab: a toolbar of five buttons above the application window's operation
 * tree, with listeners that enable or disable the buttons as the selection and the status model
 * change. The tree is taken from the window when it exists, otherwise made by the operations' tree
 * factory, and is moved into this tab either way. The tab carries split weights and a minimized
 * flag that it restores from a state bundle and writes back in saveState. On dispose, unless the
 * window is closing, it detaches its focus listener, suspends operations and may hide the
 * operations view.
 */
package app.utils.tree.view;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Disposable;
import app.utils.DialogModel;
import app.utils.OperatingSystem;
import t3.utils.state.ParamBundle;
import t3.utils.state.SettingsMap;
import t3.utils.tree.Operation;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.aq.tabs.TabContentComposite;
import t3.eldanex.gui.AppWindow;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

public final class OperationsTab extends TabContentComposite implements Disposable {

   private static final String TREE_WEIGHTS_KEY = "treeViewWeights";
   private static final String WAS_MINIMIZED_KEY = "wasMinimized";
   /**
    * Stored as passed in and saved back unchanged; nothing here reads its contents.
    */
   private List weights;
   /**
    * Set once at construction; on dispose it decides whether the operations view is hidden or only
    * suspended.
    */
   private boolean minimized;
   private AppWindow appWindow;
   /**
    * Shared by the toolbar and the tree, so focusing either one activates this tab's shell; it is
    * removed from the window's tree on dispose.
    */
   FocusListener focusListener;

   private static final String TAB_NAME = "OperationsTab";

   /**
    * Parent and window come from params, weights and the minimized flag from state; the minimized
    * entry must be present, because unboxing a missing value throws NullPointerException.
    */
   OperationsTab( StateBundle state, ParamBundle params ) {
      this( (Composite) params.get( "parent" ),
            (AppWindow) params.get( "appWindow" ),
            (List) state.get( TREE_WEIGHTS_KEY ),
            ( (Boolean) state.get( WAS_MINIMIZED_KEY ) ).booleanValue()
      );
   }

   @Override
   protected void focusWindow() {
      this.appWindow.restore( getShell() );
   }

   private OperationsTab( Composite parent, AppWindow window, List weights, boolean wasMinimized ) {
      super( parent, SWT.NONE );
      this.appWindow = window;
      this.weights = weights;
      this.minimized = wasMinimized;
      this.focusListener = new ActivateWindowListener( this, window );

      // One column: the button row sits above the tree.
      setLayout( GridLayoutFactory.create().numColumns( 1 ).build() );

      var buttonsArea = new Composite( this, SWT.NONE );
      buttonsArea.setLayoutData( GridDataBuilder.create().setAlignment( SWT.FILL, SWT.FILL ).setGrab( true, false ).build() );
      buttonsArea.setLayout( GridLayoutFactory.create().numColumns( 2 ).equalWidth( false ).spacing( 3, 1 ).margins( 0, 0, 1, 2 ).build() );

      // The spacer grabs all spare width, which pushes the toolbar to the right edge.
      var buttonsSpacer = new Label( buttonsArea, SWT.NONE );
      buttonsSpacer.setBackground( buttonsArea.getBackground() );
      buttonsSpacer.setLayoutData( GridDataBuilder.create().setAlignment( SWT.FILL, SWT.CENTER ).setGrab( true, false ).build() );

      ToolBar tools = (ToolBar) WidgetFactory.TOOLBAR.create( buttonsArea );
      tools.setBackground( buttonsArea.getBackground() );
      tools.addFocusListener( focusListener );

      // All per-selection buttons start disabled; the selection and status listeners enable them
      // later.
      ToolItem buttonCancel = new ToolItem( tools, SWT.PUSH );
      buttonCancel.setToolTipText( "Cancel operation" );
      buttonCancel.setImage( IconLoader.load( IconName.Cancel ) );
      buttonCancel.setEnabled( false );
      buttonCancel.addSelectionListener( new CancelOperationListener( this, window ) );

      ToolItem buttonStatusLog = new ToolItem( tools, SWT.PUSH );
      buttonStatusLog.setToolTipText( "Show status log" );
      buttonStatusLog.setImage( IconLoader.load( IconName.ShowStatusLog ) );
      buttonStatusLog.setEnabled( false );
      buttonStatusLog.addSelectionListener( new ShowStatusLogListener( this, window ) );

      ToolItem buttonOpenLocation = new ToolItem( tools, SWT.PUSH );
      buttonOpenLocation.setToolTipText( OperatingSystem.isMac() ? "Reveal in Finder" : "Open in File Explorer" );
      buttonOpenLocation.setImage( IconLoader.load( IconName.FilePicker ) );
      buttonOpenLocation.setEnabled( false );
      buttonOpenLocation.addSelectionListener( new OpenLocationListener( this, window ) );

      ToolItem buttonClear = new ToolItem( tools, SWT.PUSH );
      buttonClear.setToolTipText( "Remove one finished operation" );
      buttonClear.setImage( IconLoader.load( IconName.Broom ) );
      buttonClear.setEnabled( false );
      // Receives all four per-selection buttons so it can turn them off after removing the
      // selected operation.
      buttonClear.addSelectionListener( new RemoveFinishedListener( this, this.appWindow, buttonCancel, buttonStatusLog, buttonOpenLocation, buttonClear ) );

      ToolItem buttonClearMultiple = new ToolItem( tools, SWT.PUSH );
      buttonClearMultiple.setImage( IconLoader.load( IconName.BroomMultiple ) );
      buttonClearMultiple.setToolTipText( "Remove all finished operations" );
      // The only button that can start enabled, and only when the window already has a non-empty
      // tree; the window's tree may still be null here.
      buttonClearMultiple.setEnabled( window.getOperationTree() != null && !window.getOperationTree().isEmpty() );
      buttonClearMultiple.addSelectionListener( new RemoveAllListener( this, this.appWindow ) );

      // A new tree is created with this tab as parent; setParent is then called in both cases.
      OperationTree tree = this.appWindow.getOperationTree();
      if ( tree == null ) {
         tree = window.getOperations().getTreeFactory().createTree( this );
      }
      tree.setParent( this );
      tree.setLayoutData( GridDataBuilder.createFill().setGrab( true, true ).build() );
      tree.addFocusListener( this.focusListener );

      // Argument order here is reveal, log, cancel, clear, which differs from
      // RemoveFinishedListener's cancel, log, reveal, clear.
      tree.addSelectionListener( new UpdateButtonsListener( this, buttonOpenLocation, buttonStatusLog, buttonCancel, buttonClear, window ) );

      this.appWindow.getStatusModel().addListener( new ButtonStateUpdater( this, buttonClearMultiple, buttonClear, buttonOpenLocation, buttonStatusLog ) );
      // Refreshes operations after the listeners are attached; operations are resumed only at the
      // end of construction.
      this.appWindow.getOperations().refresh();

      // Skipped entirely while the window is closing.
      addDisposeListener( event -> {
         if ( !this.appWindow.isClosing() ) {
            this.appWindow.getOperationTree().removeFocusListener( this.focusListener );
            // Suspension applies in every branch. On other platforms, a minimized tab hides the
            // operations view at once; otherwise operations are only suspended.
            this.appWindow.getOperations().setSuspended( true );
            if ( OperatingSystem.isMac() ) {
               // on macOS the tab is hidden asynchronously
               WidgetUtils.runAsync( () -> {
                  this.appWindow.hideOperations();
                  if ( !this.minimized ) {
                     this.appWindow.getOperations().setSuspended( true );
                  }
               } );
            }
            else {
               if ( this.minimized ) {
                  this.appWindow.hideOperations();
               }
               else {
                  this.appWindow.getOperations().setSuspended( true );
               }
            }
         }
      } );

      // Each refresh disables cancel through runSync, skipped once the button is disposed; the
      // next tree selection re-enables it for an unfinished operation.
      tree.addRefreshListener( () -> {
         if ( !WidgetUtils.isDisposed( buttonCancel ) ) {
            WidgetUtils.runSync( () -> buttonCancel.setEnabled( false ) );
         }
      } );

      // An effectively final copy, because the lambda cannot capture tree, which may have been
      // reassigned above.
      final OperationTree selectionTree = tree;
      tree.addSelectionChangedListener( event -> {
         // When the selection resolves to no operation, all four per-selection buttons are
         // disabled; each is checked separately because any of them may already be disposed.
         if ( selectionTree.getOperation() == null ) {
            if ( !WidgetUtils.isDisposed( buttonCancel ) ) {
               buttonCancel.setEnabled( false );
            }
            if ( !WidgetUtils.isDisposed( buttonStatusLog ) ) {
               buttonStatusLog.setEnabled( false );
            }
            if ( !WidgetUtils.isDisposed( buttonOpenLocation ) ) {
               buttonOpenLocation.setEnabled( false );
            }
            if ( !WidgetUtils.isDisposed( buttonClear ) ) {
               buttonClear.setEnabled( false );
            }
         }
      } );

      this.appWindow.getOperations().setResumed( true );

   }

   /**
    * initialize is called only after the constructor has built every widget and listener.
    */
   public static OperationsTab create( Composite parent, AppWindow parentWindow, List weights, boolean wasMinimized ) {
      OperationsTab tab = new OperationsTab( parent, parentWindow, weights, wasMinimized );
      tab.initialize();
      return tab;
   }

   /**
    * No settings apply to this tab.
    */
   @Override
   public void applySettings( DialogModel settings ) {
   }

   @Override
   public boolean allowsDetach() {
      return false;
   }

   /**
    * Asks the window's tree, the same tree this tab displays.
    */
   final boolean canOpenOperation( Operation operation ) {
      return this.appWindow.getOperationTree().canOpen( operation );
   }

   /**
    * Writes the same two keys the bundle constructor reads, so saved state can rebuild the tab;
    * minimized is autoboxed to Boolean.
    */
   public final StateBundle saveState() {
      StateBundle state = new StateBundle();
      state.put( TREE_WEIGHTS_KEY, this.weights );
      state.put( WAS_MINIMIZED_KEY, this.minimized );
      return state;
   }

   /**
    * Returning saveState here requires StateBundle to be a SettingsMap.
    */
   @Override
   public SettingsMap getState() {
      return saveState();
   }
}
