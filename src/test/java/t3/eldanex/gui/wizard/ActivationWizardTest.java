package t3.eldanex.gui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import t3.common.services.license.LicenseServerClient;
import t3.eldanex.gui.activation.EulaPage;
import t3.eldanex.gui.activation.ProductActivationPage;
import t3.stubs.LicenseServerStandIn;
import t3.utils.gui.eula.EulaRegistry;
import t3.utils.gui.wizard.WizardDialog;
import t3.utils.settings.ProfileSettings;

class ActivationWizardTest {

    static HttpServer server;

    @BeforeAll
    static void startStandIn() throws Exception {
        // Creates the display on this thread before any dialog is built.
        Display.getDefault();
        server = LicenseServerStandIn.start(0);
        System.setProperty(LicenseServerClient.ADDRESS_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterAll
    static void stopStandIn() {
        System.clearProperty(LicenseServerClient.ADDRESS_PROPERTY);
        server.stop(0);
    }

    static WizardDialog open(ActivationWizard wizard) {
        WizardDialog dialog = new WizardDialog(null, wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    static void acceptEula(boolean accepted) {
        // Records either the current EULA or a different one built from "0", so that in the second
        // case the current EULA is not the one accepted.
        ProfileSettings.getInstance().recordAcceptance(
                accepted ? EulaRegistry.getInstance().getCurrentEula() : new EulaRegistry.Eula("0"));
    }

    @Test
    void withoutLicenceTheWizardRunsWithTheEulaPageOnlyUntilItIsAccepted() {
        acceptEula(false);
        ActivationWizard first = new ActivationWizard();
        assertTrue(first.isNeeded());
        WizardDialog dialog = open(first);
        try {
            assertInstanceOf(EulaPage.class, first.getStartingPage());
            // Without acceptance the wizard has ten pages starting with EulaPage; after acceptance
            // it has nine, starting with the activation page.
            assertEquals(10, first.getPageCount());
            assertFalse(first.canFinish());
        } finally {
            dialog.close();
        }

        acceptEula(true);
        ActivationWizard second = new ActivationWizard();
        assertTrue(second.isNeeded(), "no licence: the wizard still runs");
        dialog = open(second);
        try {
            assertInstanceOf(ProductActivationPage.class, second.getStartingPage());
            assertEquals(9, second.getPageCount());
            assertTrue(Arrays.stream(second.getPages()).noneMatch(EulaPage.class::isInstance));
        } finally {
            dialog.close();
        }
    }

    @Test
    void signingInAgainstTheStandInEndsOnTheFailurePageWithoutFinish() throws Exception {
        acceptEula(true);
        ActivationWizard wizard = new ActivationWizard();
        WizardDialog dialog = open(wizard);
        try {
            dialog.getButton(IDialogConstants.NEXT_ID).notifyListeners(SWT.Selection, new Event());
            // Waits because pressing Next starts the server check, and the done page is only
            // reached after the events that follow it.
            waitUntil(() -> dialog.getCurrentPage() == wizard.activationDonePage);

            assertTrue(texts(dialog.getShell()).stream()
                    .anyMatch(t -> t.contains("Unable to connect to the authentication server")));
            assertFalse(dialog.getButton(IDialogConstants.FINISH_ID).isEnabled());
            ExecutionException refusal = assertThrows(ExecutionException.class,
                    () -> wizard.productActivationPage.connectivityCheck.get());
            assertEquals(LicenseServerStandIn.MESSAGE, refusal.getCause().getMessage());
        } finally {
            dialog.close();
        }
    }

    static void waitUntil(BooleanSupplier condition) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Fails once 15 seconds have passed.
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) {
                // When no event is waiting, a no-op 50 ms timer makes sure sleep() wakes up so the
                // condition is checked again.
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }

    static List<String> texts(Control control) {
        List<String> texts = new ArrayList<>();
        // Walks the control tree depth first, collecting each Label's text in child order.
        if (control instanceof Label label) {
            texts.add(label.getText());
        }
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                texts.addAll(texts(child));
            }
        }
        return texts;
    }
}
