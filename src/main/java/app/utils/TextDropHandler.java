package app.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * Handler for drop events of {@link TextTransfer} content in SWT widgets.
 */
public class TextDropHandler extends DropTargetAdapter {

	protected Consumer consumer;

	public TextDropHandler(Consumer consumer) {
		this.consumer = consumer;
	}

	@Override
	public void drop(DropTargetEvent event) {
		if (TextTransfer.getInstance().isSupportedType(event.currentDataType)) {
			handleDroppedValue(event.data);
		}
	}

	/**
	 * The dropped text is a key into DragValueRegistry, and its entry is removed, so each value
	 * can be consumed only once.
	 */
	public void handleDroppedValue(Object valueId) {
		if (valueId instanceof String) {
			String valueIdStr = (String) valueId;
			try {
				Object value = DragValueRegistry.values.remove(valueIdStr);
				if (value != null) {
					// A ClassCastException from the consumer is caught, so values of a mismatched
					// type are skipped.
					consumer.accept(value);
				}
			} catch (ClassCastException e) {
				// values of an unexpected type are ignored
			}
		}
	}
}
