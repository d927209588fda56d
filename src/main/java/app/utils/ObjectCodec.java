package app.utils;

import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

import org.pmw.tinylog.Logger;

/**
 * Helper class to encode and decode objects so that they can be represented by
 * plain text strings, i/e to store exceptions.
 */
public class ObjectCodec {

	/**
	 * Basic Base64 alphabet with padding and no line breaks.
	 */
	private static final Base64.Encoder ENCODER = Base64.getEncoder();
	private static final Base64.Decoder DECODER = Base64.getDecoder();

	/**
	 * Takes an object, serializes it, and converts the serialized binary content to
	 * a Base64 String.
	 * 
	 * @param object the object to serialize
	 * @return the Base64 representation of the serialized object
	 */
	public static String serializeToBase64(Serializable object) {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bao);
			oos.writeObject(object);
		} catch (IOException e) {
			Logger.error(e);
			return null;
		}
		return ENCODER.encodeToString(bao.toByteArray());
	}

	/**
	 * Takes a Base64 String representation of a serialized object, decodes that
	 * String to a byte array and deserializes the object from that byte array.
	 * 
	 * @param base64 a Base64 String representation of a serialized object
	 * @return a deserialized object representation
	 */
	@SuppressFBWarnings(value = "OBJECT_DESERIALIZATION", justification = "Object deserialization is only used for error reporting")
	public static Object deserializeFromBase64(String base64) {
		if (base64 == null)
			return null;
		byte[] bytes = DECODER.decode(base64);
		ByteArrayInputStream bai = new ByteArrayInputStream(bytes);
		try {
			ObjectInputStream ois = new ObjectInputStream(bai);
			return ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			Logger.error(e);
			return null;
		}
	}
}
