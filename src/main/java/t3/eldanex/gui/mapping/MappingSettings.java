package t3.eldanex.gui.mapping;

/** Whether the mapping is written out together with the data. */
interface MappingSettings {
	/**
	 * True writes the mapping with the data, false leaves it out.
	 */
	void setIncludeMapping(boolean include);
}
