package app.utils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * XStream instances for the program's XML files. They read only plain data (texts, numbers,
 * dates, collections and maps) and exceptions, which {@link ExceptionConverter} writes.
 */
public final class XmlSerializers {

	private XmlSerializers() {
	}

	public static XStream create() {
		XStream xstream = new XStream();
		// Starts from no allowed types, so only the types allowed below can be read.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		// String and Date are allowed exactly, while Number, Collection, Map and Exception are
		// allowed with their subclasses.
		xstream.allowTypes(new Class[] { String.class, Date.class });
		xstream.allowTypeHierarchy(Number.class);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypeHierarchy(Exception.class);
		// Exceptions are written and read through this converter rather than XStream's default
		// handling.
		xstream.registerConverter(new ExceptionConverter());
		return xstream;
	}
}
