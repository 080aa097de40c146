package giserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the GI server, on 127.0.0.1 and a free port (point the SDK at url() with
 * GIServices.SetServer). It answers the endpoints the GI SDK calls: "config" gives the config it
 * was given for the app named in the request, "conversion" and "advid" keep the report, "batch"
 * answers each request in it, and "files/NAME" gives a file it was given. Every request it
 * answered is kept, as "func?params", for a run to read.
 */
public final class GIServer {
    private final HttpServer mServer;
    private final Map<String, String> mConfigs = new HashMap<String, String>();
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
    private final List<String> mRequests = new ArrayList<String>();

    public GIServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized void setConfig(String app, String config) {
        mConfigs.put(app, config);
    }

    public synchronized void setFile(String name, byte[] data) {
        mFiles.put(name, data);
    }

    public synchronized List<String> requests() {
        return new ArrayList<String>(mRequests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String func = exchange.getRequestURI().getRawPath().substring(1);
        String params = exchange.getRequestURI().getRawQuery();
        Object[] answer = answer(func, params == null ? "" : params);
        byte[] body = answer[1] instanceof byte[] ? (byte[]) answer[1] : ((String) answer[1]).getBytes("UTF-8");
        exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    /** The code and body for one request: {Integer, String or byte[]}. */
    private synchronized Object[] answer(String func, String params) {
        mRequests.add(func + "?" + params);
        Map<String, String> query = parse(params);
        if (func.equals("config")) {
            String config = mConfigs.get(query.get("app"));
            return config != null ? new Object[] {200, config} : new Object[] {404, ""};
        }
        if (func.equals("conversion") || func.equals("advid")) {
            return new Object[] {200, "{}"};
        }
        if (func.startsWith("files/")) {
            byte[] file = mFiles.get(func.substring("files/".length()));
            return file != null ? new Object[] {200, file} : new Object[] {404, ""};
        }
        if (func.equals("batch")) {
            try {
                JSONArray requests = new JSONObject(query.get("q")).getJSONArray("requests");
                JSONArray responses = new JSONArray();
                for (int i = 0; i < requests.length(); i++) {
                    JSONObject request = requests.getJSONObject(i);
                    Object[] one = answer(request.getString("func"), request.getString("params"));
                    responses.put(new JSONObject().put("func", request.getString("func"))
                            .put("params", request.getString("params")).put("code", one[0]).put("data", one[1]));
                }
                return new Object[] {200, new JSONObject().put("responses", responses).toString()};
            } catch (Exception e) {
                return new Object[] {400, String.valueOf(e.getMessage())};
            }
        }
        return new Object[] {404, ""};
    }

    private static Map<String, String> parse(String params) {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return query;
    }
}
