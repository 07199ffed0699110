package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the feedback server that {@code feedback.FeedbackSender} posts to: it keeps each
 * form it receives and answers 200.
 */
public class FeedbackStandIn {

    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    public FeedbackStandIn(StandInServer server) {
        server.handle("platform.server.example", "/appFeedback/receiveAppFeedback.action", exchange -> {
            received.add(StandInServer.form(StandInServer.body(exchange)));
            StandInServer.reply(exchange, 200, "text/plain", "ok");
        });
    }
}
