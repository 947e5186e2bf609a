package university;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the university's servers behind LoginActivity's three URLs, which can't be had
 * here: one small HTTP server on 127.0.0.1. HEAD on any path answers 200; POSTs to
 * .../pushNotific, .../ConfimCode and .../MobStuData take the app's JSON bodies. Its students
 * (number, password, confirmation code, devices already confirmed and whole record) come from
 * students.json beside it; the devices confirmed since and which are logged in are kept in memory.
 */
public class StudentServer {

    private final HttpServer server;
    private final Map<String, JSONObject> students = new HashMap<>();
    // "number/device" keys
    private final Set<String> confirmedDevices = ConcurrentHashMap.newKeySet();
    private final Set<String> loggedInDevices = ConcurrentHashMap.newKeySet();

    public StudentServer(File data, int port) throws Exception {
        JSONArray list = new JSONArray(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < list.length(); i++) {
            JSONObject student = list.getJSONObject(i);
            students.put(student.getString("number"), student);
            // Devices the student had already confirmed before this server started.
            JSONArray devices = student.optJSONArray("devices");
            for (int j = 0; devices != null && j < devices.length(); j++)
                confirmedDevices.add(student.getString("number") + "/" + devices.getString(j));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public boolean isLoggedIn(String number, String device) {
        return loggedInDevices.contains(number + "/" + device);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String answer = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            String path = exchange.getRequestURI().getPath();
            try {
                answer = answer(path.substring(path.lastIndexOf('/') + 1), new JSONObject(read(exchange.getRequestBody())));
            } catch (Exception e) {
                System.out.println("StudentServer: bad request " + e);
            }
        }
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, -1);
        } else if (answer == null) {
            exchange.sendResponseHeaders(400, -1);
        } else {
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }

    private String answer(String service, JSONObject request) throws Exception {
        String number = request.optString("ero");
        JSONObject student = students.get(number);
        boolean passwordOk = student != null && student.getString("password").equals(request.optString("ola"));
        String device = number + "/" + request.optString("ivo");
        switch (service) {
            case "pushNotific":
                if (!passwordOk)
                    return "the user is not exists";
                if ("0".equals(request.optString("status"))) {
                    loggedInDevices.remove(device);
                    return "Logged out";
                }
                if (!confirmedDevices.contains(device)) {
                    // What the SMS to the student would carry.
                    System.out.println("StudentServer: confirmation code for " + number + " is " + student.getString("code"));
                    return "Need to Enter the Confirmation Code";
                }
                loggedInDevices.add(device);
                return "Device is registered";
            case "ConfimCode":
                if (!passwordOk || !student.getString("code").equals(request.optString("erm")))
                    return "0";
                confirmedDevices.add(device);
                loggedInDevices.add(device);
                return "1";
            case "MobStuData":
                if (student == null)
                    return "1";
                if (!passwordOk)
                    return "2";
                if (!confirmedDevices.contains(device))
                    return "3";
                return student.getJSONObject("record").toString();
            default:
                return null;
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }

    // Arguments: the students file (students.json beside this file by default) and the port (8080).
    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/server/university/students.json");
        StudentServer server = new StudentServer(data, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        server.start();
        System.out.println("StudentServer on " + server.url("/") + ": servlet/MobStuData, zajelAndroidApp/pushNotific, zajelAndroidApp/ConfimCode");
    }
}
