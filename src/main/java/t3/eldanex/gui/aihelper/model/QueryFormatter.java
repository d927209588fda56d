package t3.eldanex.gui.aihelper.model;

import java.util.ArrayList;
import java.util.List;

import com.anthropic.models.messages.MessageParam;
import com.azure.ai.openai.models.ChatRequestAssistantMessage;
import com.azure.ai.openai.models.ChatRequestMessage;
import com.azure.ai.openai.models.ChatRequestSystemMessage;
import com.azure.ai.openai.models.ChatRequestUserMessage;

import t3.eldanex.gui.aihelper.ui.SearchMode;

/**
 * Builds what is sent for one question: the instructions for the kind of code wanted (a find
 * filter, a pipeline or a shell script), the prompt data that describes the collection, the chat
 * so far and the question. OpenAI gets the instructions and data as its system message; Claude,
 * whose messages have no system role, gets them before the question in the last user message.
 */
public class QueryFormatter {

    /**
     * Put before the question in Claude's last user message.
     */
    static final String QUESTION_LABEL = "Question: ";

    private final SearchMode mode;

    private final String contextData;

    private final List<ChatMessage> history;

    private final String question;

    public QueryFormatter(SearchMode mode, String contextData, List<ChatMessage> history, String question) {
        this.mode = mode;
        this.contextData = contextData;
        // Copied, so messages added to the chat after this is made are not sent.
        this.history = new ArrayList<>(history);
        this.question = question;
    }

    /** What the answer must be, for the place the question was asked from. */
    public String getInstructions() {
        String task;
        switch (mode) {
            case AGGREGATION:
                task = "Answer with an aggregation pipeline only: a JSON array of stages that can be pasted into the "
                        + "aggregation editor.";
                break;
            case INTELLISHELL:
                task = "Answer with mongosh code only, that can be run in the MongoDB shell.";
                break;
            // The collection's query, and any other mode, asks for a find filter.
            default:
                task = "Answer with a find filter only: one JSON document that can be typed into the query bar.";
        }
        // For a pipeline this gives: "You help to write MongoDB queries. Answer with an
        // aggregation pipeline only: ... Write no explanation and no code fences."
        return "You help to write MongoDB queries. " + task + " Write no explanation and no code fences.";
    }

    /** The instructions and the description of the collection: what is sent besides the chat. */
    public String getPromptData() {
        // The blank line keeps the instructions apart from the description of the collection.
        return getInstructions() + "\n\n" + contextData;
    }

    public List<ChatRequestMessage> toOpenAiMessages() {
        List<ChatRequestMessage> messages = new ArrayList<>();
        // Order: the system message first, then the chat in its order, then the question.
        messages.add(new ChatRequestSystemMessage(getPromptData()));
        for (ChatMessage message : history) {
            messages.add(message.isFromUser() ? new ChatRequestUserMessage(message.getText())
                    : new ChatRequestAssistantMessage(message.getText()));
        }
        messages.add(new ChatRequestUserMessage(question));
        return messages;
    }

    public List<MessageParam> toClaudeMessages() {
        List<MessageParam> messages = new ArrayList<>();
        for (ChatMessage message : history) {
            messages.add(message.isFromUser() ? MessageParam.ofUser(message.getText())
                    : MessageParam.ofAssistant(message.getText()));
        }
        // The prompt data goes only into this last message, as "instructions\n\ndata\n\nQuestion:
        // q"; earlier turns are sent as they were.
        messages.add(MessageParam.ofUser(getPromptData() + "\n\n" + QUESTION_LABEL + question));
        return messages;
    }
}
