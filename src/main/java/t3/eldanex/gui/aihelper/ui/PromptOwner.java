package t3.eldanex.gui.aihelper.ui;

import java.util.function.Consumer;

/** Something that submits a value it holds to a handler (see {@link SubmitSelectionListener}). */
class PromptOwner {

    final Consumer<Object> submitHandler;

    /**
     * This is the value handed to submitHandler. It can be set after construction.
     */
    Object submitValue;

    PromptOwner(Consumer<Object> submitHandler) {
        this.submitHandler = submitHandler;
    }
}
