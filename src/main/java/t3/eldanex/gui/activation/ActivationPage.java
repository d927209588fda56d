/*
 * Base class for the activation wizard's pages, each drawing the same two-column frame: a left
 * sidebar listing the wizard's steps with the current one highlighted, and a right content area
 * that the subclass fills in buildContent. buildPageLayout derives the sidebar from the names of
 * the wizard's pages, so the step list follows the wizard's page order, and it marks the step that
 * matches the subclass's getStep. Shared helpers build icon-and-link action rows that run a
 * Runnable on click, recolour a widget tree, create read-only text and supply the title font.
 */
package t3.eldanex.gui.activation;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nonnull;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;

import t3.common.license.ActivationModel;
import t3.eldanex.gui.wizard.ActivationWizard;
import app.utils.OperatingSystem;
import t3.utils.gui.ColorCache;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontKey;
import t3.utils.gui.GuiLayouts;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.gui.wizard.AbstractPage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;

public abstract class ActivationPage extends AbstractPage {

    /**
     * Each page instance creates its own model; nothing here shares it between pages.
     */
    protected final ActivationModel model = new ActivationModel();

    public ActivationPage(String pageName) {
        super(pageName);
    }

    /**
     * Called at the end of buildPageLayout with the right-hand composite, after the sidebar
     * exists.
     */
    abstract void buildContent(Composite parent);
    /**
     * Tells the sidebar which step row to draw with the selected bullet and bold text.
     */
    @Nonnull
    public abstract PageId getStep();

    @Override
    protected GridLayoutBuilder createLayout() {
        return GridLayoutBuilder.create();
    }

    @Override
    protected void buildPageLayout(final Composite parentFeature) {

        parentFeature.setLayout(GridLayoutBuilder.create().setSpacing(0, 0).setNumColumns(2).build());
        parentFeature.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

        Composite stepsComposite = new Composite(parentFeature, SWT.NONE);
        stepsComposite.setLayout(GridLayoutBuilder.create().setMargins(20, 20, 35, 0).build());
        stepsComposite.setLayoutData(GridDataBuilder.createFill().setGrab(false, true).build());
        stepsComposite.addPaintListener(ev -> WidgetFactory.drawBorder(ev.gc, stepsComposite,
                Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
                true, false, false, false));

        Image bullet = IconLoader.load(IconName.PostInstallBullet);
        Image selectedBullet = IconLoader.load(IconName.PostInstallBulletSelected);
        Color backgroundColor = ColorCache.create(229, 230, 229);

        // Used only to skip duplicates. If several pages' names map to the same PageId, only the
        // first adds a row, and names that PageId.fromString does not recognise add none.
        Set<PageId> addedSteps = new LinkedHashSet<>();
        for (IWizardPage page : getActivationWizard().getPages()) {
            PageId step = PageId.fromString(page.getName());
            if (step != null && !addedSteps.contains(step)) {
                addedSteps.add(step);
                Composite stepComposite = new Composite(stepsComposite, SWT.NONE);
                stepComposite.setLayout(GridLayoutBuilder.create().setMargins(0, 0, 0, 10).setNumColumns(2).build());
                stepComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
                Label stepIcon = new Label(stepComposite, SWT.NONE);
                stepIcon.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.TOP).build());
                Label stepText = new Label(stepComposite, SWT.NONE);
                stepText.setLayoutData(GridDataBuilder.createFill().setGrab(true, false)
                        .setAlignment(SWT.FILL, SWT.TOP).build());
                stepText.setText(step.getText());
                // SWT controls do not inherit a parent's background by default, so the grey is set
                // on the icon, the text and the row composite separately.
                stepIcon.setBackground(backgroundColor);
                stepText.setBackground(backgroundColor);
                stepComposite.setBackground(backgroundColor);
                // Identity comparison suffices for enum constants. Each page builds its own
                // sidebar, so the highlighted row moves as pages change.
                if (step == getStep()) {
                    stepIcon.setImage(selectedBullet);
                    stepText.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
                } else {
                    stepIcon.setImage(bullet);
                }
            }
        }
        stepsComposite.setBackground(backgroundColor);

        Composite contentComposite = new Composite(parentFeature, SWT.NONE);
        contentComposite.setLayout(GridLayoutBuilder.create().setMargins(1, 0, 1, 1).build());
        contentComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
        contentComposite.addPaintListener(ev -> WidgetFactory.drawBorder(ev.gc, contentComposite,
                Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
                true, false, true, false));
        // Subclass content is built last, inside a composite already placed in the second grid
        // column.
        buildContent(contentComposite);
    }

    /**
     * Table extends Composite in SWT, hence the explicit exclusion: without it the table would be
     * recoloured and its children walked. StyledText is also a Composite, so text from
     * createReadOnlyText takes the colour too, while controls matching no branch keep their own.
     */
    protected void applyBackground(Composite parent) {
        Color color = Theme.getColor("registration-content-background",
                Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        parent.setBackground(color);
        Control[] controls = parent.getChildren();
        for (Control control : controls) {
            if (control instanceof Composite && !(control instanceof Table)) {
                applyBackground((Composite) control);
            } else if (control instanceof Link || control instanceof Label) {
                control.setBackground(color);
            } else if (control instanceof Button) {
                if (OperatingSystem.isWindows()) {
                    control.setBackground(color);
                }
            }
        }
    }

    /**
     * No WRAP style is given, so long lines stay unwrapped; the caller sets layout data on the
     * returned widget.
     */
    public StyledText createReadOnlyText(Composite parent, String text) {
        StyledText descriptionText = new StyledText(parent, SWT.MULTI);
        descriptionText.setEditable(false);
        descriptionText.setText(text);
        return descriptionText;
    }

    protected Font getTitleFont() {
        return FontFactory.create(FontKey.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, WidgetFactory.getDisplay());
    }

    /**
     * A null icon gives a one-column row holding only the link; otherwise the icon sits to the
     * left of it. The whole text goes into one anchor, so clicking any part of it triggers the
     * action through RunnableSelectionListener. Example: "Generate report" becomes "<a>Generate
     * report</a>".
     */
    protected Link addActionLink(Composite parent, IconName icon, String text, Runnable action) {
        boolean hasIcon = icon != null;
        Composite actionComposite = new Composite(parent, SWT.NONE);
        actionComposite.setLayout(GuiLayouts.columnLayout(hasIcon ? 2 : 1));
        if (hasIcon) {
            Label actionIcon = new Label(actionComposite, SWT.NONE);
            actionIcon.setImage(IconLoader.load(icon));
        }
        Link actionLink = new Link(actionComposite, SWT.NONE);
        actionLink.setText("<a>" + text + "</a>");
        actionLink.addSelectionListener(new RunnableSelectionListener(this, action));
        if (OperatingSystem.isMac() && !ThemeSettings.CURRENT.isDefault()) {
            Color actionBackground = actionLink.getBackground();
            actionLink.setBackground(actionBackground);
        }
        return actionLink;
    }

    /**
     * Calls super.getWizard because getWizard is overridden to call this method, so calling
     * getWizard here would recurse without end. The cast throws ClassCastException if the page
     * belongs to a different wizard type.
     */
    public ActivationWizard getActivationWizard() {
        return (ActivationWizard) super.getWizard();
    }

    /**
     * Routes every getWizard call through the cast above, so all callers receive an
     * ActivationWizard.
     */
    @Override
    public IWizard getWizard() {
        return getActivationWizard();
    }
}
