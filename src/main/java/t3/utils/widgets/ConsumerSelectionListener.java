package t3.utils.widgets;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Reports the default choice, no colour (null), to the consumer. */
class ConsumerSelectionListener extends SelectionAdapter {

    final Consumer consumer;

    ConsumerSelectionListener(Consumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Null stands for the default colour, so consumers must accept null.
        consumer.accept(null);
    }
}
