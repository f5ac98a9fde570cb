package stubserver;

import com.google.gson.JsonObject;

import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

/**
 * The IM push of the stand-in server (R.string.im_url and R.string.teaching_im_url name the same
 * server): an embedded MQTT broker (moquette) on 127.0.0.1:18883. A client signs in with its user
 * id as user name and the app's access token as password; modules push a JSON message to a topic.
 */
public final class ImBroker {

    public static final int PORT = 18883;
    private static Server broker;
    private static StubServer owner;
    /** A message was published since the broker started: offline sessions may hold it queued. */
    private static boolean published;

    private ImBroker() {
    }

    /** Starts the broker once for the server's store; later calls do nothing. */
    static synchronized void start(StubServer s) {
        if (broker != null) {
            return;
        }
        Properties p = new Properties();
        p.setProperty(IConfig.HOST_PROPERTY_NAME, "127.0.0.1");
        p.setProperty(IConfig.PORT_PROPERTY_NAME, String.valueOf(PORT));
        p.setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "false");
        p.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        p.setProperty(IConfig.ENABLE_TELEMETRY_NAME, "false");
        Server server = new Server();
        try {
            server.startServer(new MemoryConfig(p), Collections.emptyList(), null, (clientId, userName, password) -> {
                JsonObject user = password == null ? null : s.store.userByToken(new String(password, StandardCharsets.UTF_8));
                return user != null && user.get("id").getAsString().equals(userName);
            }, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        broker = server;
        owner = s;
    }

    /**
     * Disconnects every client by starting the broker afresh (for tests: push connections of one
     * test's app, and pushes queued for its offline session, must not live on into the next one's).
     */
    public static synchronized void dropClients() {
        if (broker != null && (published || !broker.listConnectedClients().isEmpty())) {
            broker.stopServer();
            broker = null;
            published = false;
            start(owner);
        }
    }

    /** Sends the message (QoS 1) to whoever subscribed to the topic. */
    public static void publish(String topic, JsonObject message) {
        published = true;
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false).qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(StubServer.GSON.toJson(message), StandardCharsets.UTF_8)).build(), "stubserver");
    }
}
