/* Stand-in for the host framework: the start; boots the host for MailNet and serves /page and /ajax over HTTP on 127.0.0.1 (Basic authentication, cookie session). */
package pt.bratevex.dif.start;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import pt.bratevex.dif.controller.DIFDispatcher;
import pt.bratevex.dif.controller.objects.DIFSessionImpl;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.managers.UsersFileIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.mailnet.api.MailNetAPI;
import pt.bratevex.mailnet.model.IMailNetService;
import pt.bratevex.mailnet.model.data.Account;
import pt.bratevex.mailnet.model.data.AccountUser;

public class Start {

    private static final String COOKIE = "DIFSESSION";

    private static boolean booted;

    private final Map<String, DIFSessionImpl> sessions = new ConcurrentHashMap<String, DIFSessionImpl>();

    public static void main(String[] args) throws Exception {
        boot();
        HttpServer server = new Start().serve(Integer.parseInt(System.getProperty("http.port", "8080")));
        System.out.println("MailNet host stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/page?stage=MailnetList");
    }

    /** Boots the registry, the stages and the database, registers the application's account and gives every user a row in it. */
    public static synchronized void boot() throws Exception {
        if (booted) {
            return;
        }
        DIFIoCRegistry registry = DIFIoCRegistry.getRegistry();
        Long accountID = MailNetAPI.registerAccountForApplication(null, "mailnet");
        Account account = MailNetAPI.getAccountByID(accountID.toString());
        IMailNetService service = registry.getImplementation(IMailNetService.class);
        for (IDIFUser user : registry.getImplementation(IIdentityManager.class).getAllUsers()) {
            Query<AccountUser> query = service.getAccountUserDataSet().query();
            query.equals(AccountUser.FK().account().ID(), accountID.toString());
            query.equals("userId", user.getID());
            if (query.count() == 0) {
                AccountUser row = new AccountUser();
                row.setAccount(account);
                row.setUserId(user.getID());
                service.getAccountUserDataSet().insert(row);
            }
        }
        booted = true;
    }

    /** Starts the HTTP server on 127.0.0.1 (port 0 takes a free one). */
    public HttpServer serve(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/page", exchange -> handle(exchange, false));
        server.createContext("/ajax", exchange -> handle(exchange, true));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange, boolean ajax) throws IOException {
        try {
            IDIFUser user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
            if (user == null) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"MailNet\"");
                send(exchange, 401, "text/plain", "Authentication required");
                return;
            }
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            String sessionID = cookie != null && cookie.contains(COOKIE + "=") ? cookie.replaceAll(".*" + COOKIE + "=([^;]*).*", "$1") : null;
            DIFSessionImpl session = sessionID == null ? null : sessions.get(sessionID);
            if (session == null || !session.getUser().getID().equals(user.getID())) {
                sessionID = UUID.randomUUID().toString();
                session = new DIFSessionImpl();
                session.setUser(user);
                sessions.put(sessionID, session);
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sessionID + "; Path=/; HttpOnly");
            }
            Map<String, Object> parameters = new LinkedHashMap<String, Object>();
            parseURLEncoded(exchange.getRequestURI().getRawQuery(), parameters);
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String body = null;
            if (contentType.startsWith("multipart/form-data")) {
                parseMultipart(bytes, contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), parameters);
            } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseURLEncoded(new String(bytes, StandardCharsets.UTF_8), parameters);
            } else if (bytes.length > 0) {
                body = new String(bytes, StandardCharsets.UTF_8);
            }
            DIFDispatcher.Response response = DIFDispatcher.dispatch(session, ajax,
                    RESTAction.valueOf(exchange.getRequestMethod().toUpperCase()), parameters, body);
            response.headers.forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
            send(exchange, response.status, response.contentType, response.body);
        } catch (Exception e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    private static IDIFUser authenticate(String authorization) throws Exception {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        return credentials.length < 2 ? null : ((UsersFileIdentityManager) DIFIoCRegistry.getRegistry()
                .getImplementation(IIdentityManager.class)).authenticate(credentials[0], credentials[1]);
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseURLEncoded(String text, Map<String, Object> parameters) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            parameters.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** Form fields become strings; file parts become DocumentRepositoryEntry objects (name, mime type, bytes). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, Object> parameters) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                DocumentRepositoryEntry entry = new DocumentRepositoryEntry();
                entry.setName(headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                entry.setMimeType(headers.matches("(?is).*content-type:.*")
                        ? headers.replaceAll("(?is).*content-type:\\s*([^\\r\\n;]+).*", "$1").trim() : "application/octet-stream");
                entry.setBytes(content.getBytes(StandardCharsets.ISO_8859_1));
                parameters.put(name, entry);
            } else {
                parameters.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
