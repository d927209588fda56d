package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.listeners;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMessage;

/**
 * Follows one masking run: keeps the messages it gives (fields left unchanged, fields of a type
 * without a rule, ...). Shuffling is registered per listener.
 */
public class MaskingListener {

    /**
     * Synchronized because a run may report from its own thread while the UI reads. getMessages
     * returns a copy, so the caller's list does not change while it is read.
     */
    private final List<MaskingMessage> messages = Collections.synchronizedList(new ArrayList<>());
    private final MessageSink sink = messages::add;

    public MessageSink messageSink() {
        return sink;
    }

    public List<MaskingMessage> getMessages() {
        return new ArrayList<>(messages);
    }
}
