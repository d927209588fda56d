/*
 * Sends a chat query to one of two backends chosen from the settings: an OpenAI or Azure OpenAI
 * client, or an Anthropic client for Claude. The constructor picks the provider through
 * ProviderFactory; initClient then builds the matching client into a field, and sendQuery or the
 * query methods use that field, so initClient has to run first. If the runtime flag disables
 * client setup, or the API key is empty, no client is built and the fields stay null. Each query
 * reads the API key again and returns null when it is empty. The answer is the text of the first
 * completion choice or the first content block.
 */
package t3.eldanex.gui.aihelper;

import com.anthropic.client.AnthropicClient;
import com.anthropic.client.okhttp.AnthropicOkHttpClient;
import com.anthropic.core.JsonValue;
import com.anthropic.models.messages.ContentBlock;
import com.anthropic.models.messages.Message;
import com.anthropic.models.messages.MessageCreateParams;
import com.azure.ai.openai.OpenAIClient;
import com.azure.ai.openai.OpenAIClientBuilder;
import com.azure.ai.openai.implementation.NonAzureOpenAIClientImpl;
import com.azure.ai.openai.models.ChatCompletions;
import com.azure.ai.openai.models.ChatCompletionsOptions;
import com.azure.core.credential.AzureKeyCredential;
import com.azure.core.credential.KeyCredential;
import com.azure.core.http.HttpClient;
import com.azure.core.http.HttpPipelineCallContext;
import com.azure.core.http.ProxyOptions;
import com.azure.core.http.netty.NettyAsyncHttpClientBuilder;
import com.azure.core.http.policy.HttpPipelinePolicy;
import com.azure.core.http.policy.HttpPipelineSyncPolicy;
import com.azure.core.util.Configuration;
import com.google.common.base.Strings;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.resolver.DefaultAddressResolverGroup;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.pmw.tinylog.Logger;

import t3.common.lic2.KeyPairUtils;
import t3.common.net.proxy.ProxyOptionsProvider;
import t3.eldanex.gui.aihelper.model.AiProvider;
import t3.eldanex.gui.aihelper.model.ClaudeProvider;
import t3.eldanex.gui.aihelper.model.QueryFormatter;
import t3.utils.prefs.ai.AiHelperSettings;
import t3.utils.runtime.RuntimeFlags;
import t3.utils.security.truststore.TrustStore;

public class AiHelperService {

    private final AiProvider provider;

    private OpenAIClient openAiClient;

    private AnthropicClient anthropicClient;

    public AiHelperService(AiHelperSettings instance) {
        provider = ProviderFactory.create(instance);
    }

    public boolean isReady() {
        // Despite the variable names, hasEndpoint records whether an API key is set and hasKey
        // records whether a model is named.
        boolean hasEndpoint = provider.getApiKey().isSet();
        boolean hasKey = !Strings.isNullOrEmpty(provider.getModel());
        // A Claude provider needs both an API key and a model, and nothing else.
        if (provider instanceof ClaudeProvider) {
            return hasEndpoint && hasKey;
        }
        // For other providers the API key is always required. Plain OpenAI needs nothing more,
        // while Azure also needs a non-empty endpoint and a model. For example, Azure with a key
        // and model but no endpoint gives false.
        return hasEndpoint && (!provider.isAzure() || (!Strings.isNullOrEmpty(provider.getEndpoint()) && hasKey));
    }

    public void initClient() {
        // When this flag is set, both client fields keep their current values, which are null if
        // no client was built before.
        if (RuntimeFlags.isClientSetupDisabled()) {
            return;
        }
        // The proxy options are looked up once here, before the branch.
        ProxyOptions proxyOptions = new ProxyOptionsProvider().getProxyOptions();
        if (provider instanceof ClaudeProvider) {
            createAnthropicClient();
        } else {
            createOpenAiClient(proxyOptions);
        }
    }

    /**
     * The provider chosen in the constructor decides which client is used. That client must
     * already exist from initClient.
     */
    public String sendQuery(QueryFormatter queryFormatter) {
        if (provider instanceof ClaudeProvider) {
            return queryClaude(queryFormatter);
        } else {
            return queryOpenAi(queryFormatter);
        }
    }

    private void createOpenAiClient(ProxyOptions proxyOptions) {
        // The key is only handed over inside this callback. An empty or null key returns early and
        // leaves openAiClient as it was.
        provider.getApiKey().read(chr -> {
            if (chr == null || chr.length == 0) {
                return;
            }
            String accessToken = new String(chr);
            if (!accessToken.isEmpty()) {
                OpenAIClientBuilder builder = new OpenAIClientBuilder()
                        .credential(provider.isAzure() ? new AzureKeyCredential(accessToken) : new KeyCredential(accessToken));
                applyHttpClient(builder, proxyOptions);
                // Azure takes the endpoint as the builder's; OpenAI's client has its service address
                // built in, so its requests are sent on to the endpoint instead. The client sends
                // keys over HTTPS only: a plain HTTP endpoint (a service on this machine) gets the
                // requests once the key is added.
                String endpoint = provider.getEndpoint();
                if (provider.isAzure() && endpoint != null) {
                    String secured = endpoint.replaceFirst("^http://", "https://");
                    builder.endpoint(secured);
                    if (!secured.equals(endpoint)) {
                        // The policy is added only when the scheme was really changed. It maps the
                        // https address back to the original http one.
                        builder.addPolicy(endpointPolicy(secured, endpoint));
                    }
                } else if (endpoint != null) {
                    // For plain OpenAI, every request aimed at the client's built-in service
                    // address is redirected to the configured endpoint.
                    builder.addPolicy(endpointPolicy(NonAzureOpenAIClientImpl.OPEN_AI_ENDPOINT, endpoint));
                }
                // The client is built only when a non-empty key reached the callback.
                openAiClient = builder.buildClient();
            }
        });
    }

    /** Sends the requests whose address starts with {@code built} to the endpoint instead. */
    private static HttpPipelinePolicy endpointPolicy(String built, String endpoint) {
        String from = built.endsWith("/") ? built.substring(0, built.length() - 1) : built;
        String to = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
        return new HttpPipelineSyncPolicy() {
            @Override
            protected void beforeSendingRequest(HttpPipelineCallContext context) {
                String url = context.getHttpRequest().getUrl().toString();
                // This is a plain string prefix test. Requests whose URL does not start with from
                // pass through unchanged.
                if (url.startsWith(from)) {
                    context.getHttpRequest().setUrl(to + url.substring(from.length()));
                }
            }
        };
    }

    private void applyHttpClient(OpenAIClientBuilder builder, ProxyOptions proxyOptions) {
        builder.httpClient(buildHttpClient(proxyOptions));
    }

    public String queryOpenAi(QueryFormatter queryFormatter) {
        // A single-element array is used so that the lambda can store the key; a lambda cannot
        // assign a local variable.
        final String[] tk = new String[1];
        provider.getApiKey().read(chr -> {
            tk[0] = new String(chr);
        });
        // An empty key returns null without sending anything.
        if (tk[0].isEmpty()) {
            return null;
        }

        // The message list comes from the formatter, and the temperature comes from the provider
        // settings.
        ChatCompletionsOptions chatCompletionsOptions = new ChatCompletionsOptions(queryFormatter.toOpenAiMessages())
                .setTemperature(provider.getTemperature());

        ChatCompletions chatCompletions = openAiClient.getChatCompletions(provider.getModel(), chatCompletionsOptions);

        // Only the first choice's message content is returned. When there are no choices, or no
        // completions, the result is null.
        if (chatCompletions != null && !chatCompletions.getChoices().isEmpty()) {
            return chatCompletions.getChoices().get(0).getMessage().getContent();
        }
        return null;
    }

    private HttpClient buildHttpClient(ProxyOptions proxyOptions) {
        try {
            // The client trusts only the certificates from the system trust store, converted to
            // PEM and loaded into the Netty SslContext.
            String certificates = toPemCertificates(TrustStore.SYSTEM.getCertificates());
            SslContext sslContext = SslContextBuilder.forClient()
                    .trustManager(new ByteArrayInputStream(certificates.getBytes(StandardCharsets.UTF_8)))
                    .build();
            reactor.netty.http.client.HttpClient tlsClient =
                    reactor.netty.http.client.HttpClient.create()
                            .resolver(DefaultAddressResolverGroup.INSTANCE)
                            .secure(ssl -> ssl.sslContext(sslContext));
            NettyAsyncHttpClientBuilder nettyBuilder = new NettyAsyncHttpClientBuilder(tlsClient);
            // A given proxy is applied as is. Without one, Configuration.NONE keeps the builder
            // from reading proxy settings out of the environment.
            if (null != proxyOptions) {
                nettyBuilder.proxy(proxyOptions);
            } else {
                nettyBuilder.configuration(Configuration.NONE);
            }
            return nettyBuilder.build();
        } catch (Exception e) {
            Logger.error(e, "Failed to build HttpClient for OpenAI with system certs");
            throw new RuntimeException("SSL configuration failed", e);
        }
    }

    private String toPemCertificates(List<? extends Certificate> certificates) throws IOException {
        List<X509Certificate> x509Certificates = new ArrayList<>();
        for (Certificate cert : certificates) {
            // Certificates that are not X.509 are silently dropped before PEM encoding.
            if (cert instanceof X509Certificate x509Cert) {
                x509Certificates.add(x509Cert);
            }
        }
        return KeyPairUtils.printInPemFormat(x509Certificates);
    }

    /**
     * Builds the Anthropic client from the API key and the endpoint; it gets neither the proxy
     * options nor the custom trust store.
     */
    private void createAnthropicClient() {
        provider.getApiKey().read(chr -> {
            if (chr == null || chr.length == 0) {
                return;
            }
            String accessToken = new String(chr);
            if (!accessToken.isEmpty()) {
                anthropicClient = AnthropicOkHttpClient.builder()
                        .apiKey(accessToken)
                        .baseUrl(Optional.ofNullable(provider.getEndpoint()))
                        .build();
            }
        });
    }

    public String queryClaude(QueryFormatter queryFormatter) {
        // The key is read the same way as in queryOpenAi. Here the null check also covers a
        // callback that never ran.
        final String[] tk = new String[1];
        provider.getApiKey().read(chr -> {
            tk[0] = new String(chr);
        });

        if (tk[0] == null || tk[0].isEmpty()) {
            return null;
        }

        MessageCreateParams.Builder paramsBuilder = MessageCreateParams.builder()
                .model(provider.getModel())
                .maxTokens(4000L)
                .messages(queryFormatter.toClaudeMessages());
        // Temperature is sent as an extra body field only when the provider sets one. When it is
        // null, the field is left out of the request.
        if (provider.getTemperature() != null) {
            paramsBuilder.putAdditionalBodyProperty("temperature", JsonValue.from(provider.getTemperature()));
        }
        MessageCreateParams params = paramsBuilder.build();
        Message response = anthropicClient.messages().create(params);
        return extractText(response);
    }

    /**
     * Only the first content block is read, as text. A null message or empty content gives null.
     */
    public static String extractText(Message message) {
        if ((null != message) && (!message.content().isEmpty())) {
            ContentBlock block = message.content().get(0);
            if (null != block) {
                return block.asText().text();
            }
        }
        return null;
    }

    /**
     * Returns null until initClient has built an OpenAI client.
     */
    public OpenAIClient getOpenAiClient() {
        return openAiClient;
    }

    /**
     * Returns null until initClient has built an Anthropic client.
     */
    public AnthropicClient getAnthropicClient() {
        return anthropicClient;
    }
}
