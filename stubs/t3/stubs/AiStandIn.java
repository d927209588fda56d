/*
 * Stand-in AI service for trying the AI helper on this machine: a plain HTTP server on 127.0.0.1
 * that answers the chat calls of OpenAI (POST .../chat/completions), Azure OpenAI
 * (POST /openai/deployments/{deployment}/chat/completions) and Anthropic (POST /v1/messages) in
 * their wire formats. It is no language model: its answer is built from the prompt it receives,
 * a find filter (or a one-stage pipeline, or a shell line, as the prompt asks) on the fields that
 * the prompt's "Fields:" line lists and the question mentions, e.g. "age over 30" gives
 * {"age": {"$gt": 30}}, name "Ada" gives {"name": "Ada"}, a field named alone {"f": {"$exists": true}}.
 * A call without an API key (or, when one is given here, with another key) is refused with 401.
 * Usage: AiStandIn [port] [api-key]   (default port 8089; any non-empty key without the second argument)
 */
package t3.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AiStandIn {

    private final HttpServer server;
    private final String apiKey;
    private final AtomicInteger calls = new AtomicInteger();

    private AiStandIn(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in; port 0 takes a free port. A null key accepts any non-empty key. */
    public static AiStandIn start(int port, String apiKey) throws IOException {
        return new AiStandIn(port, apiKey);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AiStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : null);
        System.out.println("AI stand-in listening on http://127.0.0.1:" + standIn.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            boolean claude = path.endsWith("/v1/messages");
            if (!"POST".equals(exchange.getRequestMethod()) || !(claude || path.endsWith("/chat/completions"))) {
                send(exchange, 404, error(claude, "not_found_error", "No such call: " + path));
                return;
            }
            // Azure sends its key as "api-key", Anthropic's clients as "x-api-key" or as a bearer token
            String key = path.startsWith("/openai/deployments/") ? exchange.getRequestHeaders().getFirst("api-key")
                    : claude && exchange.getRequestHeaders().containsKey("x-api-key") ? exchange.getRequestHeaders().getFirst("x-api-key")
                    : bearer(exchange.getRequestHeaders().getFirst("Authorization"));
            if (key == null || key.isEmpty() || (apiKey != null && !apiKey.equals(key))) {
                send(exchange, 401, error(claude, "authentication_error", "Incorrect API key provided."));
                return;
            }
            JsonObject request;
            try (InputStream in = exchange.getRequestBody()) {
                request = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                send(exchange, 400, error(claude, "invalid_request_error", "The body is no JSON object."));
                return;
            }
            List<String> texts = new ArrayList<>();
            String lastUser = "";
            for (JsonElement message : request.getAsJsonArray("messages")) {
                String text = text(message.getAsJsonObject().get("content"));
                texts.add(text);
                if ("user".equals(message.getAsJsonObject().get("role").getAsString())) {
                    lastUser = text;
                }
            }
            String model = request.has("model") ? request.get("model").getAsString()
                    : path.replaceAll("^/openai/deployments/([^/]+)/.*$", "$1");
            // Only the messages and the model are read from the request. Options such as
            // max_tokens or temperature are ignored here, while the real services honour them, for
            // instance by cutting the reply at max_tokens.
            String answer = answer(String.join("\n", texts), lastUser);
            // Counts are the whitespace-separated words of the messages, not tokens of a model
            // tokenizer as OpenAI and Anthropic report; for example, "find age over 30" counts 4.
            int promptTokens = String.join(" ", texts).split("\\s+").length;
            int answerTokens = answer.split("\\s+").length;
            send(exchange, 200, claude ? claudeReply(model, answer, promptTokens, answerTokens)
                    : openAiReply(model, answer, promptTokens, answerTokens));
        }
    }

    private static String bearer(String header) {
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
    }

    /** A message's content: a string, or the texts of its blocks. */
    private static String text(JsonElement content) {
        if (content == null || content.isJsonNull()) {
            return "";
        }
        if (content.isJsonPrimitive()) {
            return content.getAsString();
        }
        StringBuilder text = new StringBuilder();
        for (JsonElement block : content.getAsJsonArray()) {
            JsonElement part = block.getAsJsonObject().get("text");
            text.append(part == null ? "" : part.getAsString());
        }
        return text.toString();
    }

    /** The answer to the prompt: what kind of code it asks for, on the fields its question names. */
    static String answer(String prompt, String lastUserMessage) {
        int label = lastUserMessage.lastIndexOf("Question: ");
        String question = label < 0 ? lastUserMessage : lastUserMessage.substring(label + "Question: ".length());
        JsonObject filter = new JsonObject();
        for (String field : line(prompt, "Fields: ").split(",\\s*")) {
            if (!field.isBlank()) {
                condition(filter, field.trim(), question);
            }
        }
        if (prompt.contains("aggregation pipeline")) {
            JsonObject match = new JsonObject();
            match.add("$match", filter);
            JsonArray pipeline = new JsonArray();
            pipeline.add(match);
            return pipeline.toString();
        }
        if (prompt.contains("mongosh")) {
            return "db.getCollection(" + new JsonPrimitive(line(prompt, "Collection: ")) + ").find(" + filter + ")";
        }
        return filter.toString();
    }

    private static String line(String prompt, String label) {
        Matcher matcher = Pattern.compile("^" + Pattern.quote(label) + "(.*)$", Pattern.MULTILINE).matcher(prompt);
        return matcher.find() ? matcher.group(1).trim() : "";
    }

    /** Adds the field's condition when the question names the field: with the value after it, if any. */
    private static void condition(JsonObject filter, String field, String question) {
        Matcher named = Pattern.compile("\\b" + Pattern.quote(field) + "\\b", Pattern.CASE_INSENSITIVE).matcher(question);
        if (!named.find()) {
            return;
        }
        Matcher value = Pattern.compile("^\\s*(?:is\\s+|=\\s*|equals\\s+)?(?:(over|above|greater than|more than|>)\\s*"
                + "|(under|below|less than|<)\\s*)?(\"[^\"]*\"|-?\\d+(?:\\.\\d+)?)", Pattern.CASE_INSENSITIVE)
                .matcher(question.substring(named.end()));
        if (!value.find()) {
            JsonObject exists = new JsonObject();
            exists.addProperty("$exists", true);
            filter.add(field, exists);
            return;
        }
        String token = value.group(3);
        JsonPrimitive operand = token.startsWith("\"") ? new JsonPrimitive(token.substring(1, token.length() - 1))
                : token.contains(".") ? new JsonPrimitive(Double.parseDouble(token)) : new JsonPrimitive(Long.parseLong(token));
        String operator = value.group(1) != null ? "$gt" : value.group(2) != null ? "$lt" : null;
        if (operator == null) {
            filter.add(field, operand);
        } else {
            JsonObject comparison = new JsonObject();
            comparison.add(operator, operand);
            filter.add(field, comparison);
        }
    }

    private String openAiReply(String model, String answer, int promptTokens, int answerTokens) {
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", answer);
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", message);
        // finish_reason is always "stop" here, whereas OpenAI also reports "length" when a reply
        // is cut off at the token limit.
        choice.addProperty("finish_reason", "stop");
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject usage = new JsonObject();
        usage.addProperty("prompt_tokens", promptTokens);
        usage.addProperty("completion_tokens", answerTokens);
        usage.addProperty("total_tokens", promptTokens + answerTokens);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", "chatcmpl-standin-" + calls.incrementAndGet());
        reply.addProperty("object", "chat.completion");
        reply.addProperty("created", System.currentTimeMillis() / 1000);
        reply.addProperty("model", model);
        reply.add("choices", choices);
        reply.add("usage", usage);
        return reply.toString();
    }

    private String claudeReply(String model, String answer, int promptTokens, int answerTokens) {
        JsonObject block = new JsonObject();
        block.addProperty("type", "text");
        block.addProperty("text", answer);
        JsonArray content = new JsonArray();
        content.add(block);
        JsonObject usage = new JsonObject();
        usage.addProperty("input_tokens", promptTokens);
        usage.addProperty("output_tokens", answerTokens);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", "msg_standin_" + calls.incrementAndGet());
        reply.addProperty("type", "message");
        reply.addProperty("role", "assistant");
        reply.addProperty("model", model);
        reply.add("content", content);
        // stop_reason is always "end_turn" and stop_sequence null here, whereas Anthropic reports
        // "max_tokens" or "stop_sequence" when generation ends for those reasons.
        reply.addProperty("stop_reason", "end_turn");
        reply.add("stop_sequence", null);
        reply.add("usage", usage);
        return reply.toString();
    }

    /** An error body: Anthropic's {"type":"error","error":{...}}, else OpenAI's {"error":{...}}. */
    private static String error(boolean claude, String type, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("type", type);
        error.addProperty("message", message);
        if (!claude) {
            error.addProperty("code", type.toLowerCase(Locale.ROOT));
        }
        JsonObject body = new JsonObject();
        if (claude) {
            body.addProperty("type", "error");
        }
        body.add("error", error);
        return body.toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
