package net.vallara.autopilot.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import loopback.LoopbackServer;

/**
 * Stands in for autopilot's config and upload servers (net.vallara.autopilot, the hosts of
 * ServerConfig), on loopback; the system property net.vallara.autopilot.server points the SDK at it.
 * Answers are {"meta": {"code": 200}, "data": {...}}, as RemoteFetchTask reads them.
 * <ul>
 * <li>POST /autopilot/v5/get (ConfigFetchRequest): for each topic the request names (capacity,
 * lan_topics) that the server knows, the first of its cases whose condition the client's
 * custom_audience, as sent, meets (a case without a condition always does): {"case_id",
 * "variations"} under "topics"; "uids" with the device id sent, or a new one when it sent none.
 * The request bodies are kept. With a config id set (setJsonId), a request naming another json_id
 * is answered meta code 409 with an error_message.</li>
 * <li>POST /autopilot/v5/submit (UploadSender): keeps the events of the body's "events".</li>
 * <li>GET any other path: the file put there (a topic's resource), 404 when none; the GETs of
 * each path are counted.</li>
 * </ul>
 * While set down (setDown(true)) every request is answered 503.
 * <p>
 * RemoteFetchTask sends a header whose name is not an HTTP token, which the JDK's HTTP server
 * refuses (400); so getBaseUrl() is a front on its own port that, as a front server ignoring
 * invalid headers does, leaves out such header lines and relays each request and its answer.
 */
public class AutopilotServer extends LoopbackServer {
    private final Map<String, List<JsonObject>> topicCases = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> fileRequests = new HashMap<>();
    private final List<JsonObject> fetchRequests = new ArrayList<>();
    private final List<JsonObject> events = new ArrayList<>();
    private volatile boolean down;
    private volatile String jsonId;
    private int submitCount;
    private final ServerSocket front;

    public AutopilotServer() throws IOException {
        super(0);
        front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptAll, "autopilot-server-front");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @Override
    public String getBaseUrl() {
        return "http://127.0.0.1:" + front.getLocalPort();
    }

    @Override
    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        super.stop();
    }

    /**
     * A case of the topic, served to any client.
     */
    public synchronized void addCase(String topicId, String caseId, JsonObject variations) {
        addCase(topicId, caseId, variations, null, null);
    }

    /**
     * A case of the topic, served only to a client whose custom_audience has the property with
     * that value (compared as text).
     */
    public synchronized void addCase(String topicId, String caseId, JsonObject variations, String property, String value) {
        JsonObject topicCase = new JsonObject();
        topicCase.addProperty("case_id", caseId);
        topicCase.add("variations", variations);
        if (property != null) {
            topicCase.addProperty("property", property);
            topicCase.addProperty("property_value", value);
        }
        List<JsonObject> cases = topicCases.get(topicId);
        if (cases == null) {
            cases = new ArrayList<>();
            topicCases.put(topicId, cases);
        }
        cases.add(topicCase);
    }

    public synchronized void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    /**
     * GET requests received for the path.
     */
    public synchronized int getFileRequestCount(String path) {
        return fileRequests.getOrDefault(path, 0);
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    /**
     * The id of the config the server holds; fetches for another one are refused (409).
     */
    public void setJsonId(String jsonId) {
        this.jsonId = jsonId;
    }

    public synchronized List<JsonObject> getFetchRequests() {
        return new ArrayList<>(fetchRequests);
    }

    public synchronized List<JsonObject> getEvents() {
        return new ArrayList<>(events);
    }

    /**
     * Uploads received, whatever they were answered.
     */
    public synchronized int getSubmitCount() {
        return submitCount;
    }

    @Override
    protected Answer answer(Request request) {
        if (request.path.endsWith("/submit")) {
            synchronized (this) {
                submitCount++;
            }
        }
        if (down) {
            return Answer.text(503, "down");
        }
        if ("GET".equals(request.method)) {
            byte[] file;
            synchronized (this) {
                file = files.get(request.path);
                fileRequests.merge(request.path, 1, Integer::sum);
            }
            return file == null ? Answer.text(404, "no file " + request.path)
                    : new Answer(200, file, "application/octet-stream");
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        } catch (RuntimeException e) {
            return Answer.text(400, "bad body: " + e);
        }
        if (request.path.endsWith("/get")) {
            String sent = body.has("json_id") ? body.get("json_id").getAsString() : "";
            if (jsonId != null && !jsonId.equals(sent)) {
                JsonObject meta = new JsonObject();
                meta.addProperty("code", 409);
                meta.addProperty("error_message", "config " + sent + " is out of date, the server has " + jsonId);
                JsonObject answer = new JsonObject();
                answer.add("meta", meta);
                return Answer.json(200, answer.toString());
            }
            return ok(fetch(body));
        }
        if (request.path.endsWith("/submit")) {
            synchronized (this) {
                for (JsonElement event : body.getAsJsonArray("events")) {
                    events.add(event.getAsJsonObject());
                }
            }
            return ok(new JsonObject());
        }
        return Answer.text(404, "no endpoint " + request.path);
    }

    private synchronized JsonObject fetch(JsonObject body) {
        fetchRequests.add(body);
        JsonObject audience = body.has("custom_audience") ? body.getAsJsonObject("custom_audience") : new JsonObject();
        JsonObject topics = new JsonObject();
        for (String key : new String[]{"capacity", "lan_topics"}) {
            if (!body.has(key)) {
                continue;
            }
            for (JsonElement topicId : body.getAsJsonArray(key)) {
                List<JsonObject> cases = topicCases.get(topicId.getAsString());
                JsonObject chosen = cases == null ? null : choose(cases, audience);
                if (chosen != null) {
                    JsonObject topicCase = new JsonObject();
                    topicCase.add("case_id", chosen.get("case_id"));
                    topicCase.add("variations", chosen.get("variations"));
                    topics.add(topicId.getAsString(), topicCase);
                }
            }
        }
        JsonObject sentUids = body.has("uids") ? body.getAsJsonObject("uids") : new JsonObject();
        JsonObject uids = new JsonObject();
        String deviceId = sentUids.has("device_id") ? sentUids.get("device_id").getAsString() : "";
        uids.addProperty("device_id", deviceId.isEmpty() ? UUID.randomUUID().toString() : deviceId);
        JsonObject data = new JsonObject();
        data.add("topics", topics);
        data.add("uids", uids);
        return data;
    }

    private static JsonObject choose(List<JsonObject> cases, JsonObject audience) {
        for (JsonObject topicCase : cases) {
            if (!topicCase.has("property")) {
                return topicCase;
            }
            JsonElement value = audience.get(topicCase.get("property").getAsString());
            if (value != null && !value.isJsonNull()
                    && value.getAsString().equals(topicCase.get("property_value").getAsString())) {
                return topicCase;
            }
        }
        return null;
    }

    private void acceptAll() {
        while (!front.isClosed()) {
            try {
                final Socket client = front.accept();
                Thread relay = new Thread(() -> relay(client), "autopilot-server-relay");
                relay.setDaemon(true);
                relay.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * One request per connection: its head without the header lines that are not "token: value"
     * and with "Connection: close", then its body and the answer, copied as they come.
     */
    private void relay(Socket client) {
        String server = super.getBaseUrl();
        int port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
        try (Socket in = client; Socket out = new Socket(InetAddress.getLoopbackAddress(), port)) {
            InputStream fromClient = in.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = fromClient.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            String[] lines = head.toString("ISO-8859-1").split("\r\n");
            StringBuilder kept = new StringBuilder(lines[0]).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                String name = colon < 0 ? "" : lines[i].substring(0, colon);
                if (name.matches("[!#$%&'*+.^_`|~0-9A-Za-z-]+") && !name.equalsIgnoreCase("Connection")) {
                    kept.append(lines[i]).append("\r\n");
                }
            }
            kept.append("Connection: close\r\n\r\n");
            final OutputStream toServer = out.getOutputStream();
            toServer.write(kept.toString().getBytes(StandardCharsets.ISO_8859_1));
            Thread body = new Thread(() -> copy(fromClient, toServer), "autopilot-server-body");
            body.setDaemon(true);
            body.start();
            copy(out.getInputStream(), in.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    private static void copy(InputStream from, OutputStream to) {
        byte[] buffer = new byte[8192];
        try {
            int read;
            while ((read = from.read(buffer)) != -1) {
                to.write(buffer, 0, read);
                to.flush();
            }
        } catch (IOException ignored) {
        }
    }

    private static Answer ok(JsonObject data) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        JsonObject answer = new JsonObject();
        answer.add("meta", meta);
        answer.add("data", data);
        return Answer.json(200, answer.toString());
    }
}
