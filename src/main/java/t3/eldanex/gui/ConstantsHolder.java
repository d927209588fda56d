/*
 * Holds one package-wide SharedHelper instance; the private constructor blocks instantiation.
 */
package t3.eldanex.gui;

class ConstantsHolder {
	private ConstantsHolder() {}
	
	static final SharedHelper sharedHelper = new SharedHelper();
}
