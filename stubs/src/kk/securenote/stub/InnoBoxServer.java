/*
 * Stand-in for the InnoBox server at Common.serverUrl: a small HTTP server on 127.0.0.1 answering the form
 * posts of ServerSyncUtils (Register, Login, UserSync, SaveNotes, DeleteNotes, ForgotPassword) and of
 * RecoveryMailSendingTask (RecoveryMail) with the JSON those callers parse. Users and notes are kept in
 * <dataDir>/innobox.properties; every mail it "sends" is appended to <dataDir>/mails.txt and kept in mails.
 * Start: java -cp target/classes kk.securenote.stub.InnoBoxServer [port (18080)] [dataDir (target/innobox)]
 */
package kk.securenote.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class InnoBoxServer implements HttpHandler {

    public static final String PATH = "/innorriors_securenotes/index.php";

    /** every mail sent, as "To: address\nbody" */
    public final List<String> mails = Collections.synchronizedList(new ArrayList<String>());

    private final File dataDir;
    private final Properties store = new Properties();   // pwd.<email>, id.<email>, note.<userId>.<noteId>, next
    private HttpServer server;

    private InnoBoxServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        File file = new File(dataDir, "innobox.properties");
        if (file.exists())
            try (InputStream in = new FileInputStream(file)) {
                store.load(in);
            }
    }

    public static InnoBoxServer start(int port, File dataDir) throws IOException {
        InnoBoxServer box = new InnoBoxServer(dataDir);
        box.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        box.server.createContext(PATH, box);
        box.server.start();
        return box;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File dir = new File(args.length > 1 ? args[1] : "target/innobox");
        start(port, dir);
        System.out.println("InnoBox stand-in on http://127.0.0.1:" + port + PATH + ", data in " + dir);
    }

    /** the notes the server holds for an account: server id -> description (the JSON text the app sent) */
    public synchronized Map<String, String> notesOf(String email) {
        return new LinkedHashMap<>(notes(store.getProperty("id." + email, "")));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        byte[] answer = answer(form).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized String answer(Map<String, String> form) throws IOException {
        String method = form.getOrDefault("Method", "");
        String email = form.getOrDefault("Email", "").trim();
        String password = form.getOrDefault("Password", "");
        String userId = form.getOrDefault("userId", "");
        String noteId = form.getOrDefault("NoteId", "");
        switch (method) {
            case "Register":
                if (email.isEmpty() || password.isEmpty())
                    return error("Output", "Status", "Email and password are required");
                if (store.containsKey("id." + email))
                    return error("Output", "Status", "An account with this email already exists");
                store.setProperty("id." + email, nextId());
                store.setProperty("pwd." + email, password);
                save();
                return user(email);
            case "Login":
                if (!store.containsKey("id." + email))
                    return error("Output", "Status", "No account with this email");
                if (!store.getProperty("pwd." + email).equals(password))
                    return error("Output", "Status", "Wrong password");
                return user(email);
            case "SaveNotes":
                if (!knownUser(userId))
                    return error("Output", "Status", "Unknown user");
                if (noteId.isEmpty())
                    noteId = nextId();
                else if (!store.containsKey("note." + userId + "." + noteId))
                    return error("Output", "Status", "No such note");
                store.setProperty("note." + userId + "." + noteId, form.getOrDefault("Description", ""));
                save();
                return "{\"Output\":{\"Result\":{\"Status\":\"succes\"},\"Notes\":{\"Id\":" + q(noteId) + "}}}";
            case "DeleteNotes":
                if (!knownUser(userId))
                    return error("Output", "Status", "Unknown user");
                if (store.remove("note." + userId + "." + noteId) == null)
                    return error("Output", "Status", "No such note");
                save();
                return "{\"Output\":{\"Result\":{\"Status\":\"success\"}}}";
            case "UserSync": {
                if (!knownUser(userId))
                    return error("output", "status", "Unknown user");
                Map<String, String> all = notes(userId);
                int limit = Integer.parseInt(form.getOrDefault("Limit", "" + Math.max(1, all.size())));
                int skip = (Integer.parseInt(form.getOrDefault("Page", "1")) - 1) * limit;
                StringBuilder list = new StringBuilder();
                int index = 0;
                for (Map.Entry<String, String> note : all.entrySet()) {
                    if (index >= skip && index < skip + limit)
                        list.append(list.length() > 0 ? "," : "").append("{\"Id\":").append(q(note.getKey()))
                                .append(",\"Description\":").append(q(note.getValue())).append("}");
                    index++;
                }
                return "{\"output\":{\"Result\":{\"status\":\"success\",\"TotalCount\":\"" + all.size()
                        + "\"},\"Notes\":[" + list + "]}}";
            }
            case "ForgotPassword":
                if (!store.containsKey("id." + email))
                    return error("Output", "Status", "No account with this email");
                mail(email, "Your InnoBox password is: " + store.getProperty("pwd." + email));
                return "{\"Output\":{\"Result\":{\"Status\":\"success\"}}}";
            case "RecoveryMail":
                if (email.isEmpty())
                    return error("Output", "Status", "No recovery email");
                mail(email, "Your Secure Notes password is: " + password);
                return "{\"Output\":{\"Result\":{\"Status\":\"success\"}}}";
            default:
                return error("Output", "Status", "Unknown method");
        }
    }

    private String user(String email) {
        return "{\"Output\":{\"Result\":{\"Status\":\"success\"},\"UserInfo\":{\"UserId\":"
                + q(store.getProperty("id." + email)) + ",\"Email\":" + q(email) + "}}}";
    }

    private static String error(String output, String status, String message) {
        return "{\"" + output + "\":{\"Result\":{\"" + status + "\":\"failure\",\"ErrorMessage\":" + q(message) + "}}}";
    }

    private boolean knownUser(String userId) {
        for (String key : store.stringPropertyNames())
            if (key.startsWith("id.") && store.getProperty(key).equals(userId))
                return true;
        return false;
    }

    /** an account's notes in the order they were made */
    private Map<String, String> notes(String userId) {
        TreeMap<Integer, String> ids = new TreeMap<>();
        String prefix = "note." + userId + ".";
        for (String key : store.stringPropertyNames())
            if (!userId.isEmpty() && key.startsWith(prefix))
                ids.put(Integer.parseInt(key.substring(prefix.length())), key);
        Map<String, String> notes = new LinkedHashMap<>();
        for (Map.Entry<Integer, String> id : ids.entrySet())
            notes.put("" + id.getKey(), store.getProperty(id.getValue()));
        return notes;
    }

    private String nextId() {
        int next = Integer.parseInt(store.getProperty("next", "1"));
        store.setProperty("next", "" + (next + 1));
        return "" + next;
    }

    private void save() throws IOException {
        try (OutputStream out = new FileOutputStream(new File(dataDir, "innobox.properties"))) {
            store.store(out, "InnoBox stand-in");
        }
    }

    private void mail(String to, String body) throws IOException {
        String mail = "To: " + to + "\n" + body;
        mails.add(mail);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dataDir, "mails.txt"), true),
                StandardCharsets.UTF_8)) {
            out.write(mail + "\n\n");
        }
    }

    private static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                b.append('\\').append(c);
            else if (c < 0x20)
                b.append(String.format("\\u%04x", (int) c));
            else
                b.append(c);
        }
        return b.append('"').toString();
    }
}
