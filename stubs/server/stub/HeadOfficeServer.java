/*
 * Stand-in for the head office servers, which cannot be had here: a small HTTP server on
 * 127.0.0.1:80 answering the app's service calls from stubs/server-data.json, and an FTP server on
 * 127.0.0.1:21 (Apache FtpServer) receiving the uploads. stubs/hosts points server.example and
 * www.google.com.np at this machine. The tests and the start bring it up and down.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

public class HeadOfficeServer {
    public static final String FTP_USER = "FTP_USERNAME";
    public static final String FTP_PASSWORD = "FTP_PASSWORD";
    private static final Path DATA = Paths.get("stubs", "server-data.json");
    private static final Path APK = Paths.get("stubs", "rwssfdb.apk");

    private final JSONObject data;
    private final Path ftpRoot;
    private final HttpServer http;
    private FtpServer ftp;
    /** Method and address of each service call, as they reached the server. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** Starts both servers; uploads land in ftpRoot. */
    public static HeadOfficeServer start(Path ftpRoot) throws IOException, JSONException, FtpException {
        return new HeadOfficeServer(ftpRoot);
    }

    private HeadOfficeServer(Path ftpRoot) throws IOException, JSONException, FtpException {
        this.data = new JSONObject(new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8));
        this.ftpRoot = ftpRoot;
        Files.createDirectories(ftpRoot);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", exchange -> send(exchange, "text/plain", "ok".getBytes(StandardCharsets.UTF_8)));
        http.createContext("/app_update/rwssfdb.apk",
                exchange -> send(exchange, "application/vnd.android.package-archive", Files.readAllBytes(APK)));
        http.createContext("/service/", exchange -> {
            String service = exchange.getRequestURI().getPath().substring("/service/".length());
            JSONObject answer;
            try {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                answer = answer(service, query("POST".equals(exchange.getRequestMethod())
                        ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                        : exchange.getRequestURI().getRawQuery()));
            } catch (JSONException e) {
                throw new IOException(e);
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        });
        http.start();
        startFtp();
    }

    private void startFtp() throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(FTP_USER);
        user.setPassword(FTP_PASSWORD);
        user.setHomeDirectory(ftpRoot.toString());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        ftp = factory.createServer();
        ftp.start();
    }

    /** Announces a new app version, as the head office does when it publishes an update. */
    public void publishAppVersion(int version) throws JSONException {
        data.put("app_version", version);
    }

    /** Takes the FTP server down while the HTTP services stay up. */
    public void stopFtp() {
        ftp.stop();
    }

    public void stop() {
        http.stop(0);
        if (!ftp.isStopped()) {
            ftp.stop();
        }
    }

    private JSONObject answer(String service, Map<String, String> params) throws JSONException {
        JSONObject user = user(params.containsKey("email") ? params.get("email") : params.get("username"));
        JSONObject answer = new JSONObject();
        switch (service) {
            case "check_user":
                answer.put("app_version", user == null ? data.getInt("app_version") : user.getInt("app_version"));
                if (user == null) {
                    answer.put("success", 0).put("message", "Unregistered user");
                } else if (!user.getString("password").equals(params.get("password"))) {
                    answer.put("success", 3).put("message", "Incorrect password");
                } else if (!user.getString("status").equals("active")) {
                    answer.put("success", 2).put("message", "Inactive Account");
                } else {
                    answer.put("success", 1).put("so_code", user.getString("so_code"));
                }
                return answer;
            case "get_districts":
                if (user == null || !user.getString("so_code").equals(params.get("so_code"))) {
                    return answer.put("success", 2).put("message", "Set Account Detail is Not valid");
                }
                return answer.put("success", 1).put("districts", ofOffice("districts", params.get("so_code")));
            case "get_scheme_code":
                if (user == null || !user.getString("so_code").equals(params.get("so_code"))) {
                    return answer.put("success", 0);
                }
                return answer.put("success", 1).put("result", ofOffice("schemes", params.get("so_code")));
            case "check_type_sync":
                JSONArray types = new JSONArray();
                JSONArray names = data.getJSONArray("observation_types");
                for (int i = 0; i < names.length(); i++) {
                    types.put(new JSONObject().put("type", names.getString(i)));
                }
                return answer.put("success", 1).put("observation_type", types);
            case "check_version":
                return answer.put("success", 1).put("app_version", data.getInt("app_version"));
            case "sync_api":
            case "attendance_api":
                String fileName = params.get("file_name");
                if (user == null) {
                    return answer.put("success", 0).put("message", "Unknown user");
                }
                if (fileName == null || !isValidZip(ftpRoot.resolve(fileName).toFile())) {
                    return answer.put("success", 0).put("message", "File " + fileName + " was not received");
                }
                return answer.put("success", 1).put("message", "File " + fileName + " synchronized");
            default:
                return null;
        }
    }

    private boolean isValidZip(File file) {
        if (!file.isFile()) {
            return false;
        }
        try (ZipFile zip = new ZipFile(file)) {
            return zip.size() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    private JSONObject user(String email) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equals(email)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray ofOffice(String list, String soCode) throws JSONException {
        JSONArray all = data.getJSONArray(list);
        JSONArray mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (row.getString("so_code").equals(soCode)) {
                JSONObject copy = new JSONObject(row.toString());
                copy.remove("so_code");
                mine.put(copy);
            }
        }
        return mine;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
