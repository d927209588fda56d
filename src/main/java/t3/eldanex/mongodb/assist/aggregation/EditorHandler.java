package t3.eldanex.mongodb.assist.aggregation;

import java.util.function.Consumer;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;

import t3.utils.auth.parse.EditorCompletion;

/**
 * Offers the suggestions of a {@link SuggestionProvider} in a stage editor for the word before the
 * caret, or right after an opening quote: always on Ctrl+Space, and while hints are enabled also
 * as "$", a quote or a dot is typed.
 */
public class EditorHandler implements Consumer<StyledText> {

    /**
     * These characters only open the suggestions while hints are enabled; Ctrl+Space always does.
     */
    private static final char[] HINT_CHARACTERS = { '$', '"', '.' };

    private final SuggestionProvider provider;
    private boolean enabled;
    private ContentProposalAdapter adapter;

    public EditorHandler(SuggestionProvider provider, boolean enabled) {
        this.provider = provider;
        this.enabled = enabled;
    }

    /** Equips the editor's text with the suggestions. */
    @Override
    public void accept(StyledText text) {
        adapter = new ContentProposalAdapter(text, new EditorCompletion.StyledTextAdapter(), (contents, position) -> {
            String prefix = wordBefore(contents, position);
            // With nothing typed, suggestions only appear right after a quote that opens a string.
            if (prefix.isEmpty() && !opensString(contents, position)) {
                return new IContentProposal[0];
            }
            return provider.getSuggestions(prefix, contents.substring(0, position)).stream()
                    .map(s -> (IContentProposal) new ContentProposal(s, s, null))
                    .toArray(IContentProposal[]::new);
        }, KeyStroke.getInstance(SWT.MOD1, ' '), null);
        // The adapter inserts nothing itself; the listener below replaces the typed word instead.
        adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_IGNORE);
        adapter.addContentProposalListener((IContentProposalListener) proposal -> {
            int caret = text.getCaretOffset();
            // Replaces the word before the caret, e.g. "$su" with "$sum", and puts the caret after
            // the inserted text.
            int start = caret - wordBefore(text.getText(), caret).length();
            text.replaceTextRange(start, caret - start, proposal.getContent());
            text.setCaretOffset(start + proposal.getContent().length());
        });
        setEnabled(enabled);
    }

    /** Whether the suggestions also come up while typing. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (adapter != null) {
            // null turns auto-activation off.
            adapter.setAutoActivationCharacters(enabled ? HINT_CHARACTERS : null);
        }
    }

    /** Whether the text before the position ends with the quote that opens a string. */
    static boolean opensString(String contents, int position) {
        // An odd number of quotes up to the position means the last quote opens a string.
        return position > 0 && contents.charAt(position - 1) == '"'
                && contents.substring(0, position).chars().filter(c -> c == '"').count() % 2 == 1;
    }

    /** The operator or field name being typed before the position. */
    static String wordBefore(String contents, int position) {
        int start = position;
        // Letters, digits, "$", "_" and "." count as word characters, so "$sum" or "a.b" is taken
        // whole. At position 0 the word is "".
        while (start > 0 && (Character.isLetterOrDigit(contents.charAt(start - 1)) || "$_.".indexOf(contents.charAt(start - 1)) >= 0)) {
            start--;
        }
        return contents.substring(start, position);
    }
}
