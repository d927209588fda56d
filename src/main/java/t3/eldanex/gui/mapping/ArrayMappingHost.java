package t3.eldanex.gui.mapping;

/** A form with array mapping options, checked after each change. */
interface ArrayMappingHost {
	/**
	 * Run after each change of an option to check the whole form.
	 */
	void validate();
}
