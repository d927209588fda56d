/*
 * Remembers the Shell that was activated most recently, for listeners registered on shells. It
 * forgets that shell again when the same shell is deactivated or closed, so getActiveShell returns
 * null whenever no tracked shell is active.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

public class ActiveShellTracker implements ShellListener {
    
    /**
     * Null until a Shell is activated, and null again after that shell is deactivated or closed.
     */
    private Shell activeShell;

    @Override
    public void shellActivated(ShellEvent se) {
        
        Logger.debug("widget: " + se.widget);        
        
        // Events whose widget is not a Shell leave the tracked shell as it is.
        if (se.widget instanceof Shell) {
            activeShell = (Shell) se.widget;
        }
    }
    
    @Override
    public void shellClosed(ShellEvent se) {
        
        Logger.debug("widget: " + se.widget);
        
        if (se.widget == activeShell) {
            activeShell = null;
        }        
    }
    
    @Override
    public void shellDeactivated(ShellEvent se) {
        
        Logger.debug("widget: " + se.widget);       
        
        if (se.widget == activeShell) {
            activeShell = null;
        }
    }
    
    @Override
    public void shellDeiconified(ShellEvent se) {
        // Nothing to do.
    }
    
    @Override
    public void shellIconified(ShellEvent se) {
        // Nothing to do.
    }
    
    public Shell getActiveShell() {
        return activeShell;
    }
    
}
