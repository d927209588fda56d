/*
 * Implements XStream's DataHolder over a private HashMap. get, put and keys delegate straight to
 * it, and a missing key yields null.
 */
package app.utils;

import com.thoughtworks.xstream.converters.DataHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A map-backed XStream {@link DataHolder}.
 */
public class DataMap implements DataHolder {
	private final Map values = new HashMap();

	@Override
	public Object get(Object key) {
		return values.get(key);
	}

	@Override
	public void put(Object key, Object value) {
		values.put(key, value);
	}

	@Override
	public Iterator keys() {
		// The iterator walks the map's live key set.
		return values.keySet().iterator();
	}
}
