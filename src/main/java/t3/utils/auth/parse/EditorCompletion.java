package t3.utils.auth.parse;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.Connection;
import t3.utils.shell.auth.MongoAppController;

/**
 * Completion in a shell editor or query field: Ctrl+Space, or typing "." or "$", lists what
 * MongoCompletionProvider proposes at the cursor, narrowed to the name typed so far. A query
 * field's text is completed as part of the script around it (such as db.getCollection("c").find( ).
 */
public final class EditorCompletion {
	private EditorCompletion() {
	}

	/** Completion in a query field of the collection; the field's text follows scriptBefore. */
	public static void attach(Control control, Connection connection, String databaseName, String collectionName, String scriptBefore) {
		MongoCompletionProvider provider = new MongoCompletionProvider();
		provider.setSchema(new OfflineCompleter(connection, databaseName, collectionName));
		attach(control, provider, scriptBefore);
	}

	/**
	 * Completion in a shell script editor whose db is the database: the shell of the IntelliShell
	 * preferences gives the names when there is one, else the collection is sampled through the
	 * driver.
	 */
	public static void attachShell(Control control, Connection connection, String databaseName, String collectionName) {
		MongoCompletionProvider provider = new MongoCompletionProvider();
		MongoAppController shell = MongoAppController.forPreferences(connection, databaseName);
		provider.setSchema(shell != null ? new CachingMongoCompleter(shell) : new OfflineCompleter(connection, databaseName, collectionName));
		attach(control, provider, "");
	}

	static void attach(Control control, MongoCompletionProvider provider, String scriptBefore) {
		// StyledText needs its own adapter; TextContentAdapter serves a Text.
		IControlContentAdapter adapter = control instanceof StyledText ? new StyledTextAdapter() : new TextContentAdapter();
		ContentProposalAdapter assist = new ContentProposalAdapter(control, adapter,
				(contents, position) -> proposals(provider, scriptBefore, contents, position), KeyStroke.getInstance(SWT.MOD1, ' '),
				new char[] { '.', '$' });
		// The adapter inserts nothing itself. The listener applies the proposal, which replaces
		// the whole name at the cursor.
		assist.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_IGNORE);
		assist.addContentProposalListener(proposal -> ((Proposal) proposal).apply(control));
		if (control instanceof StyledText text) {
			// the popup's keys must not reach the editor, which handles its keys before the popup does
			text.addVerifyKeyListener(e -> e.doit &= !(assist.isProposalPopupOpen() && (e.character == SWT.CR
					|| e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.PAGE_UP || e.keyCode == SWT.PAGE_DOWN)));
		}
		control.addDisposeListener(e -> provider.dispose());
	}

	/** The proposals at the position of the text, as the control shows and applies them. */
	static IContentProposal[] proposals(MongoCompletionProvider provider, String scriptBefore, String contents, int position) {
		// Offsets are into the combined script: a scriptBefore of 20 characters and position 3
		// give 23.
		CompletionOutcome outcome = provider.computeCompletionProposals(scriptBefore + contents, scriptBefore.length() + position);
		if (outcome == null) {
			return new IContentProposal[0];
		}
		// Matching ignores case.
		String prefix = outcome.getPrefix().toLowerCase(Locale.ROOT);
		// The name start is in field coordinates: position 10 with prefix "fi" gives 8.
		int nameStart = position - outcome.getPrefix().length();
		// The end is clamped to the field's text: a start of 8 with name "find" gives 12, or the
		// text length if that is shorter.
		int nameEnd = Math.min(contents.length(), nameStart + outcome.getName().length());
		List<IContentProposal> result = new ArrayList<>();
		Set<String> seen = new LinkedHashSet<>();
		for (Object o : outcome.getItems()) {
			CompletionItem item = (CompletionItem) o;
			// A key and text pair already seen is dropped, and the first one wins.
			if (item.getKey().toLowerCase(Locale.ROOT).startsWith(prefix) && seen.add(item.getKey() + "\n" + item.getText())) {
				// The item's offset shifts the start, which is clamped so it never falls before
				// the field.
				int start = Math.max(0, nameStart + item.getOffset());
				// The end never lies before the start.
				result.add(new Proposal(item, start, Math.max(start, nameEnd)));
			}
		}
		return result.toArray(new IContentProposal[0]);
	}

	/** A proposal that replaces the name at the cursor with its text. */
	static final class Proposal implements IContentProposal {
		final CompletionItem item;
		final int start;
		final int end;

		Proposal(CompletionItem item, int start, int end) {
			this.item = item;
			this.start = start;
			this.end = end;
		}

		@Override
		public String getContent() {
			return item.getText();
		}

		@Override
		public int getCursorPosition() {
			// The length is added to the text's end: start 8, text "find()" and length -1 put the
			// cursor at 13, between the parentheses.
			return start + item.getText().length() + item.getLength();
		}

		@Override
		public String getLabel() {
			// The signature is used when there is one, else the key, followed by the kind.
			return (item.getSignature() != null ? item.getSignature() : item.getKey()) + "  - " + item.getType();
		}

		@Override
		public String getDescription() {
			return item.getMarkdown();
		}

		void apply(Control control) {
			if (control instanceof StyledText text) {
				// The range covers the whole name at the cursor, including any part after it.
				text.replaceTextRange(start, end - start, getContent());
				text.setCaretOffset(getCursorPosition());
			} else {
				Text text = (Text) control;
				// Selecting the range and then inserting replaces it in a Text.
				text.setSelection(start, end);
				text.insert(getContent());
				text.setSelection(getCursorPosition());
			}
		}
	}

	/** Lets the proposal popup work on a StyledText. */
	public static final class StyledTextAdapter implements IControlContentAdapter {
		@Override
		public String getControlContents(Control control) {
			return ((StyledText) control).getText();
		}

		@Override
		public void setControlContents(Control control, String contents, int cursorPosition) {
			((StyledText) control).setText(contents);
			((StyledText) control).setCaretOffset(cursorPosition);
		}

		@Override
		public void insertControlContents(Control control, String contents, int cursorPosition) {
			StyledText text = (StyledText) control;
			// The cursor position counts from the insertion point: at 5, inserting "ab" with 2
			// puts the caret at 7.
			int at = text.getCaretOffset();
			text.insert(contents);
			text.setCaretOffset(at + cursorPosition);
		}

		@Override
		public int getCursorPosition(Control control) {
			return ((StyledText) control).getCaretOffset();
		}

		@Override
		public Rectangle getInsertionBounds(Control control) {
			StyledText text = (StyledText) control;
			Point at = text.getLocationAtOffset(text.getCaretOffset());
			// A caret-sized box one pixel wide and one line high, which the popup is placed
			// against.
			return new Rectangle(at.x, at.y, 1, text.getLineHeight());
		}

		@Override
		public void setCursorPosition(Control control, int index) {
			((StyledText) control).setCaretOffset(index);
		}
	}
}
