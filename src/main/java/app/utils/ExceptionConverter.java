/*
 * XStream converter that writes an exception as className, message, and Base64-serialized class
 * and stack-trace child nodes. Reading restores the exception by calling its class's String
 * constructor. If the class cannot be restored or built, reading falls back to a plain Exception
 * carrying the stored class name and message, so unmarshal always yields an exception.
 */
package app.utils;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

public class ExceptionConverter implements Converter {

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		Exception e = (Exception) source;

		writer.startNode("className");
		writer.setValue(e.getClass().getName());
		writer.endNode();

		writer.startNode("message");
		// A null message is written as an empty string, so a rebuilt exception gets "" rather than
		// null.
		writer.setValue(e.getMessage() != null ? e.getMessage() : "");
		writer.endNode();

		// serialize actual exception class to get the actual type
		String cls = ObjectCodec.serializeToBase64(e.getClass());
		// serializeToBase64 returns null after an IO error. The node is then omitted, and reading
		// later takes the fallback path.
		if (cls != null) {
			writer.startNode("class");
			writer.setValue(cls);
			writer.endNode();
		}

		// serialize the whole stack trace
		String trace = ObjectCodec.serializeToBase64(e.getStackTrace());
		if (trace != null) {
			writer.startNode("stackTrace");
			writer.setValue(trace);
			writer.endNode();
		}
	}

	public Exception readException(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// Child nodes are gathered by name regardless of order; if a name repeats, the last value
		// wins.
		Map values = new HashMap<>();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			values.put(reader.getNodeName(), reader.getValue());
			reader.moveUp();
		}

		Exception e = null;

		String exMessage = (String) values.get("message");
		// Without a class node, deserialization yields null and canConvert rejects it.
		Class exClass = (Class) ObjectCodec.deserializeFromBase64((String) values.get("class"));

		if (canConvert(exClass)) {
			Constructor constructor = null;
			try {
				constructor = exClass.getConstructor(String.class);
			} catch (NoSuchMethodException ex) {
				// A class without a public String constructor is only logged here, and the
				// fallback below still produces an exception.
				Logger.warn(ex);
			}

			if (constructor != null) {
				try {
					e = (Exception) constructor.newInstance(exMessage);
				} catch (IllegalAccessException | InvocationTargetException | InstantiationException ex) {
					Logger.error(ex);
				}
			}
		} else {
			Logger.warn("not a subclass of {}: {}", Exception.class.getName(),
					exClass != null ? exClass.getName() : null);
		}

		if (e == null) {
			String exClassName = (String) values.get("className");
			// Example: className "java.io.IOException" and message "disk full" give a plain
			// Exception with the message "java.io.IOException: disk full".
			e = new Exception(String.format("%s: %s", exClassName, exMessage));
		}

		StackTraceElement[] stack = (StackTraceElement[]) ObjectCodec.deserializeFromBase64((String) values.get("stackTrace"));
		// Without a stored trace, the exception keeps the trace captured when it was created here.
		if (stack != null) {
			e.setStackTrace(stack);
		}

		return e;
	}

	@Override
	public boolean canConvert(Class type) {
		return type != null && Exception.class.isAssignableFrom(type);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		return readException(reader, context);
	}
}
