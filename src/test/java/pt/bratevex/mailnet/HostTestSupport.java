package pt.bratevex.mailnet;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import pt.bratevex.dif.controller.DIFDispatcher;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.DIFContextImpl;
import pt.bratevex.dif.controller.objects.DIFRequestImpl;
import pt.bratevex.dif.controller.objects.DIFSessionImpl;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.start.Start;

/**
 * Shared test support: once per JVM, temporary settings (a copy of stubs/config) and data folders named by the
 * system properties dif.config.dir / dif.data.dir; a boot like the start's; per-user clients that send page,
 * submit and AJAX requests through the dispatcher the HTTP start uses. Parameters are given as key, value pairs.
 */
public final class HostTestSupport {

    private static File settings;
    private static File data;

    private final DIFSessionImpl session = new DIFSessionImpl();
    private int lastStatus;

    private HostTestSupport(IDIFUser user) {
        session.setUser(user);
    }

    /** The temporary settings folder (created on first use with a copy of stubs/config). */
    public static synchronized File settingsFolder() {
        if (settings == null) {
            try {
                Path source = Path.of("stubs/config");
                Path settingsPath = Files.createTempDirectory("mailnet-settings");
                Path dataPath = Files.createTempDirectory("mailnet-data");
                try (Stream<Path> files = Files.walk(source)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        Path target = settingsPath.resolve(source.relativize(file).toString());
                        if (Files.isDirectory(file)) {
                            Files.createDirectories(target);
                        } else {
                            Files.copy(file, target);
                        }
                    }
                }
                System.setProperty("dif.config.dir", settingsPath.toString());
                System.setProperty("dif.data.dir", dataPath.toString());
                settings = settingsPath.toFile();
                data = dataPath.toFile();
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    delete(settingsPath);
                    delete(dataPath);
                }));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return settings;
    }

    public static File dataFolder() {
        settingsFolder();
        return data;
    }

    /** Sets the folders up and boots like the start does: registry, database, account "mailnet", a row per user. */
    public static void boot() {
        settingsFolder();
        try {
            Start.boot();
        } catch (Exception e) {
            throw new IllegalStateException("Boot failed", e);
        }
    }

    /** A client logged in as a user of users.properties (own session). */
    public static HostTestSupport login(String userId) {
        boot();
        try {
            IDIFUser user = DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class).getUser(userId);
            if (user == null) {
                throw new IllegalArgumentException("No user " + userId + " in users.properties");
            }
            return new HostTestSupport(user);
        } catch (pt.bratevex.dif.exception.security.IdentityManagerException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A client logged in as any user object, e.g. a DIFUserImpl made by the test (null: nobody logged). */
    public static HostTestSupport login(IDIFUser user) {
        boot();
        return new HostTestSupport(user);
    }

    public DIFSessionImpl session() {
        return session;
    }

    /** A context on this client's session with an empty GET request to the stage, for calls made outside a request. */
    public IDIFContext context(String stage) {
        return new DIFContextImpl(session, new DIFRequestImpl(stage, RESTAction.GET, new LinkedHashMap<String, Object>(), null));
    }

    /** HTTP status of the last request (200, 403 refused, 404 unknown stage/event, 500 handler failure). */
    public int lastStatus() {
        return lastStatus;
    }

    /** A page request; answers {status, stage, view, redirects, errors, messages, headers, values}. */
    public JsonObject page(String stage, String... keyValues) {
        return JsonParser.parseString(send(false, "GET", params(stage, keyValues), null)).getAsJsonObject();
    }

    /** A page request that submits a form (parameter _formsubmitted). */
    public JsonObject submit(String stage, String form, String... keyValues) {
        Map<String, Object> params = params(stage, keyValues);
        params.put("_formsubmitted", form);
        return JsonParser.parseString(send(false, "POST", params, null)).getAsJsonObject();
    }

    /** A form submit with extra parameter objects (e.g. a DocumentRepositoryEntry for an uploaded file). */
    public JsonObject submit(String stage, String form, Map<String, Object> objects, String... keyValues) {
        Map<String, Object> params = params(stage, keyValues);
        params.put("_formsubmitted", form);
        params.putAll(objects);
        return JsonParser.parseString(send(false, "POST", params, null)).getAsJsonObject();
    }

    /**
     * An AJAX request: method GET/POST/PUT/DELETE (the REST action), event (null for an AJAX submit, then give
     * "_formsubmitted", form), an optional JSON body whose fields join the parameters. Answers the response body.
     */
    public String ajax(String method, String stage, String event, String jsonBody, String... keyValues) {
        Map<String, Object> params = params(stage, keyValues);
        if (event != null) {
            params.put("event", event);
        }
        return send(true, method, params, jsonBody);
    }

    private static Map<String, Object> params(String stage, String... keyValues) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("stage", stage);
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    private String send(boolean ajax, String method, Map<String, Object> params, String body) {
        DIFDispatcher.Response response = DIFDispatcher.dispatch(session, ajax, RESTAction.valueOf(method), params, body);
        lastStatus = response.status;
        return response.body;
    }

    private static void delete(Path root) {
        try (Stream<Path> files = Files.walk(root)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            // left for the system's temporary folder cleanup
        }
    }
}
