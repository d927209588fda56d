/*
 * Wizard steps, each carrying the display text used as page names.
 */
package t3.eldanex.gui.activation;

import java.util.Arrays;
import java.util.Objects;

public enum PageId {
	Eula("EULA"),
	ProductActivation("Product activation"),
	LoginPage("Login / Registration"),
	Finish("Finish");

	private final String text;

	PageId(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/**
	 * Exact, case-sensitive match on display text: "Finish" gives Finish, while unknown text or
	 * null gives null.
	 */
	public static PageId fromString(String title) {
		return Arrays.stream(PageId.values())
				.filter(p -> Objects.equals(p.text, title))
				.findFirst().orElse(null);
	}
}
