package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.listeners;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMessage;

/**
 * Takes the messages that masking documents gives.
 */
public interface MessageSink {
    void report(MaskingMessage message);
}
