/*
 * Reads completion-data.txt once, when the class initializes, into immutable tables. A line
 * "[name]" starts a list, and each later line that is not blank or a "#" comment is a
 * "|"-separated entry added to it. The "defaults" and "root" lists become their own fields, and
 * every other list goes to byName. Return types from the sixth column go to memberTypes under
 * their list's name.
 */
package t3.utils.auth.parse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import app.utils.SqlTypeHolder;
import t3.utils.connman.version.ServerVersion;
import t3.utils.shellconfig.ShellKind;

/**
 * The names the shell editors propose, read from completion-data.txt beside this class: the shell
 * commands (defaults), the keywords proposed at the start of a statement (rootItems), the lists by
 * name ("" for the script's globals, a type such as "collection" for its members, "operators" and
 * "hashtags"), and the type each member returns by owner type (memberTypes).
 */
public final class CompletionData {
	public static final List defaults;
	public static final List rootItems;
	public static final ImmutableMap byName;
	public static final ImmutableMap memberTypes;

	static {
		Map<String, List<SqlTypeHolder>> sections = new LinkedHashMap<>();
		Map<String, Map<String, String>> returns = new LinkedHashMap<>();
		List<SqlTypeHolder> section = null;
		String sectionName = null;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				CompletionData.class.getResourceAsStream("completion-data.txt"), StandardCharsets.UTF_8))) {
			// A read failure becomes an UncheckedIOException, so the class fails to initialize.
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.startsWith("#") || line.isBlank()) {
					continue;
				}
				if (line.startsWith("[")) {
					// The header's first and last characters are dropped, so "[collection]" names
					// the list "collection". A repeated header adds to the same list.
					sectionName = line.substring(1, line.length() - 1);
					section = sections.computeIfAbsent(sectionName, k -> new ArrayList<>());
					continue;
				}
				// The padding makes sure there are at least eight columns, so a short line such as
				// "find | method" gives empty strings for c[2] to c[7]. The -1 limit keeps those
				// trailing empty strings.
				String[] c = (line + " | | | | | | | ").split("\\s*\\|\\s*", -1);
				section.add(new SqlTypeHolder(c[0], c[1], blank(c[2]), blank(c[3]), blank(c[4]), version(c[6]), null,
						c[7].isEmpty() ? null : ShellKind.valueOf(c[7])));
				if (!c[5].isEmpty()) {
					returns.computeIfAbsent(sectionName, k -> new LinkedHashMap<>()).put(c[0], c[5]);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// The "defaults" and "root" lists are removed here, so byName never holds them.
		defaults = ImmutableList.copyOf(sections.remove("defaults"));
		rootItems = ImmutableList.copyOf(sections.remove("root"));
		ImmutableMap.Builder lists = ImmutableMap.builder();
		sections.forEach((name, items) -> lists.put(name, ImmutableList.copyOf(items)));
		byName = lists.build();
		ImmutableMap.Builder types = ImmutableMap.builder();
		returns.forEach((owner, members) -> {
			ImmutableMap.Builder byMember = ImmutableMap.builder();
			// Each member's single return type is wrapped in a one-element set.
			members.forEach((member, type) -> byMember.put(member, ImmutableSet.of(type)));
			types.put(owner, byMember.build());
		});
		memberTypes = types.build();
	}

	private CompletionData() {
	}

	private static String blank(String text) {
		// A '^' stands for a '|' in a text column, because '|' separates the columns.
		return text.isEmpty() ? null : text.replace('^', '|');
	}

	private static ServerVersion version(String text) {
		if (text.isEmpty()) {
			return null;
		}
		String[] parts = text.split("\\.");
		// Only the major and minor numbers are used, so "4.2" becomes ServerVersion.of(4, 2).
		return ServerVersion.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
	}
}
