package app.utils;

 /**
  * Callback interface to provide a value.
  */
public interface ValueCallback {
	/**
	 * The value arrives as Object, so implementations must cast it themselves.
	 */
	public void onValue(Object value);
}
