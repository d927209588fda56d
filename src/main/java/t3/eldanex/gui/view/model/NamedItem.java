package t3.eldanex.gui.view.model;

/** Something that is shown by its name. */
public interface NamedItem {
	String getName();
}
