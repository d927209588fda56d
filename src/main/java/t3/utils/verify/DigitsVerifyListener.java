package t3.utils.verify;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/** Lets only digits be typed or pasted into a text field. */
public class DigitsVerifyListener implements VerifyListener {

    @Override
    public void verifyText(VerifyEvent e) {
        // An empty text, as when deleting, passes, since allMatch is true over no characters.
        e.doit = e.text.chars().allMatch(Character::isDigit);
    }
}
