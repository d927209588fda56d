/*
 * Consumer that disposes a SashForm and then also disposes its parent when that parent is a Shell.
 */
package t3.utils.aq.tabs;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.SashForm;

class ShellDisposingConsumer implements Consumer
{
    final TabManager tabManager;

    ShellDisposingConsumer(TabManager tabManager)
    {
        this.tabManager = tabManager;
    }

    public void disposeSash(SashForm element)
    {
        // The parent is read before dispose, because SWT throws when getParent is called on a
        // disposed widget.
        Composite shell = element.getParent();

        element.dispose();

        if (shell instanceof Shell)
            shell.dispose();
    }

    @Override
    public void accept(Object o)
    {
        // Any argument that is not a SashForm fails here with ClassCastException.
        disposeSash((SashForm) o);
    }
}
