package pt.bratevex.mailnet;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.mail.Message.RecipientType;
import javax.mail.internet.MimeMessage;

import org.apache.commons.beanutils.PropertyUtils;

import com.google.gson.*;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.*;

import pt.bratevex.dif.controller.DIFDispatcher;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.*;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.*;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.start.Start;
import pt.bratevex.dif.utils.extensions.document.*;
import pt.bratevex.mailnet.api.MailNetAPI;
import pt.bratevex.mailnet.model.IMailNetService;
import pt.bratevex.mailnet.model.data.*;

/** Test support: temporary settings, a boot like the start's, per-user clients on its dispatcher, shared fixtures. */
public final class HostTestSupport {

    private static File settings;
    private static GreenMail smtp;

    private final DIFSessionImpl session = new DIFSessionImpl();
    private int lastStatus;

    private HostTestSupport(IDIFUser user) {
        session.setUser(user);
    }

    /** A copy of stubs/config, made on first use with the data folder in one temporary folder. */
    public static synchronized File settingsFolder() {
        if (settings == null) {
            try {
                Path root = Files.createTempDirectory("mailnet"), source = Path.of("stubs/config");
                try (Stream<Path> files = Files.walk(source)) { // pre-order; copying a folder makes it
                    for (Path file : (Iterable<Path>) files::iterator) {
                        Files.copy(file, root.resolve("settings").resolve(source.relativize(file).toString()));
                    }
                }
                settings = root.resolve("settings").toFile();
                System.setProperty("dif.config.dir", settings.getPath());
                System.setProperty("dif.data.dir", Files.createDirectory(root.resolve("data")).toString());
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    try (Stream<Path> files = Files.walk(root)) {
                        files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                    } catch (IOException e) {
                        // left to the system's cleanup
                    }
                }));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return settings;
    }

    /** Boots like the start: registry, database, account "mailnet", a row per user. */
    public static void boot() {
        settingsFolder();
        try {
            Start.boot();
        } catch (Exception e) {
            throw new IllegalStateException("Boot failed", e);
        }
    }

    /** A client logged in as a user of users.properties. */
    public static HostTestSupport login(String userId) {
        boot();
        try {
            return login(Objects.requireNonNull(DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class).getUser(userId)));
        } catch (Exception e) {
            throw new IllegalStateException("No user " + userId, e);
        }
    }

    /** A client logged in as the user (null: nobody). */
    public static HostTestSupport login(IDIFUser user) {
        boot();
        return new HostTestSupport(user);
    }

    /** Logged in as user(...); with an account also its AccountUser row. */
    public static HostTestSupport login(String id, String profile, Account account) throws Exception {
        if (account != null) {
            accountUser(id, account);
        }
        return login(user(id, profile, account));
    }

    /** A user in the groups (default BackOffice), mailnetaccountID = the account's id (null: none). */
    public static DIFUserImpl user(String id, String profile, Account account, String... groups) {
        return new DIFUserImpl(id, id, id + "@example.org", profile, groups.length == 0 ? List.of("BackOffice") : List.of(groups),
                account == null ? Map.of() : Map.of("mailnetaccountID", account.getId()));
    }

    public DIFSessionImpl session() {
        return session;
    }

    /** A context with an empty GET request to the stage. */
    public IDIFContext context(String stage) {
        return new DIFContextImpl(session, new DIFRequestImpl(stage, RESTAction.GET, new LinkedHashMap<>(), null));
    }

    /** HTTP status of the last request (403 refused, 404 unknown stage/event, 500 failure). */
    public int lastStatus() {
        return lastStatus;
    }

    /** A page request; answers {status, stage, view, redirects, errors, messages, headers, values}. */
    public JsonObject page(String stage, Object... keyValues) {
        return json(send(false, "GET", params(stage, keyValues), null));
    }

    public JsonObject submit(String stage, String form, Object... keyValues) {
        return submit(stage, form, Map.of(), keyValues);
    }

    /** Submits a form with parameter objects too (e.g. an uploaded DocumentRepositoryEntry). */
    public JsonObject submit(String stage, String form, Map<String, Object> objects, Object... keyValues) {
        Map<String, Object> params = params(stage, keyValues);
        params.put("_formsubmitted", form);
        params.putAll(objects);
        return json(send(false, "POST", params, null));
    }

    /** AJAX request (event null for an AJAX submit: give "_formsubmitted", form); jsonBody joins the parameters. */
    public String ajax(String method, String stage, String event, String jsonBody, Object... keyValues) {
        Map<String, Object> params = params(stage, keyValues);
        if (event != null) {
            params.put("event", event);
        }
        return send(true, method, params, jsonBody);
    }

    /** Polls a ServerProcessResult event (the first poll starts it) until it ends or fails. */
    public JsonObject awaitProcess(String stage, String event, Object... keyValues) throws InterruptedException {
        JsonObject[] result = new JsonObject[1];
        await(() -> (result[0] = json(ajax("GET", stage, event, null, keyValues))).get("hasEnded").getAsBoolean()
                || result[0].get("hasFailed").getAsBoolean());
        return result[0];
    }

    private static Map<String, Object> params(String stage, Object... keyValues) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("stage", stage);
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], Objects.toString(keyValues[i + 1], null));
        }
        return params;
    }

    private String send(boolean ajax, String method, Map<String, Object> params, String body) {
        DIFDispatcher.Response response = DIFDispatcher.dispatch(session, ajax, RESTAction.valueOf(method), params, body);
        lastStatus = response.status;
        return response.body;
    }

    /** Polls until the check holds (throwing: not yet), at most 30 s. */
    public static void await(Callable<Boolean> check) throws InterruptedException {
        Exception last = null;
        for (long deadline = System.nanoTime() + 30_000_000_000L; System.nanoTime() < deadline; Thread.sleep(20)) {
            try {
                if (check.call()) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
        }
        fail("timed out", last);
    }

    public static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** The rows of a successful grid answer (as many as its total). */
    public static JsonArray rows(String text) {
        JsonObject answer = json(text);
        assertTrue(answer.get("success").getAsBoolean(), text);
        assertEquals(answer.get("total").getAsInt(), answer.getAsJsonArray("result").size(), text);
        return answer.getAsJsonArray("result");
    }

    /** A field of each row (JSON null: null). */
    public static String[] column(JsonArray rows, String field) {
        return rows.asList().stream().map(row -> row.getAsJsonObject().get(field))
                .map(value -> value.isJsonNull() ? null : value.getAsString()).toArray(String[]::new);
    }

    public static IMailNetService service() {
        boot();
        return DIFIoCRegistry.getRegistry().getImplementation(IMailNetService.class);
    }

    public static Account mailnet() throws Exception {
        return MailNetAPI.getAccountByName("mailnet");
    }

    public static Account account(String name) throws Exception {
        return MailNetAPI.createAccount(name, name, "None", "None", null);
    }

    public static AccountUser accountUser(String userId, Account account) throws Exception {
        return service().getAccountUserDataSet().insert(set(new AccountUser(), "userId", userId, "account", account));
    }

    /** Runs the work, then restores the restricted-account settings. */
    public static void withRestrictedAccounts(Work work) throws Exception {
        Map<String, Long> groups = new HashMap<>(MailNetAPI.getRestrictedAccountByGroup());
        Long global = MailNetAPI.getRestrictedAccountID();
        try {
            work.run();
        } finally {
            MailNetAPI.setRestrictedAccountByGroup(groups);
            MailNetAPI.setRestrictedAccountID(global);
        }
    }

    public interface Work {
        void run() throws Exception;
    }

    /** Sets properties given as name/value pairs; a string is converted to the property's type. */
    public static <T> T set(T bean, Object... properties) throws Exception {
        for (int i = 0; i < properties.length; i += 2) {
            String name = (String) properties[i];
            Object value = properties[i + 1];
            PropertyUtils.setProperty(bean, name, value instanceof String text
                    ? HibernateDataSet.convert(text, PropertyUtils.getPropertyType(bean, name)) : value);
        }
        return bean;
    }

    /** Inserts a list of the account (null: "mailnet") with more properties (see set). */
    public static MailingList list(Account account, String name, Object... properties) throws Exception {
        MailingList list = set(new MailingList(), properties);
        return service().getMailingListDataSet().insert(set(list, "account", account == null ? mailnet() : account, "name", name));
    }

    public static MailingListEntries entry(MailingList list, String name, String email, String status, String selected,
            Object... properties) throws Exception {
        return service().getMailingListEntriesDataSet().insert(set(set(new MailingListEntries(), properties), "mailingList", list,
                "recipientName", name, "recipientEmail", email, "status", status, "selected", selected));
    }

    public static MailingList storedList(Object id) throws Exception {
        return service().getMailingListDataSet().get(id.toString());
    }

    public static MailingListEntries storedEntry(Object id) throws Exception {
        return service().getMailingListEntriesDataSet().get(id.toString());
    }

    public static List<MailingListEntries> entries(MailingList list) throws Exception {
        return service().getMailingListEntriesDataSet().query().equals("mailingList.id", list.getId().toString()).asList();
    }

    /** The repository files of the list's MailingListDocuments rows. */
    public static List<DocumentRepositoryEntry> files(Object listId) throws Exception {
        List<DocumentRepositoryEntry> files = new ArrayList<>();
        for (MailingListDocuments row : service().getMailingListDocumentsDataSet().query().equals("mailingList.id", listId.toString()).asList()) {
            files.add(repository().getDocument(row.getDocumentRepositoryId()));
        }
        return files;
    }

    public static IDocumentRepositoryManager repository() {
        return DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
    }

    public static DocumentRepositoryEntry file(String name) throws Exception {
        return set(new DocumentRepositoryEntry(), "name", name, "mimeType", "text/plain", "bytes", "anexo".getBytes());
    }

    /** Stores file(name) in the repository with a MailingListDocuments row. */
    public static DocumentRepositoryEntry document(MailingList list, String name) throws Exception {
        DocumentRepositoryEntry file = repository().addDocument(file(name), true);
        service().getMailingListDocumentsDataSet().insert(set(new MailingListDocuments(), "mailingList", list,
                "documentRepositoryId", file.getId()));
        return file;
    }

    public static synchronized GreenMail smtp() {
        if (smtp == null) {
            (smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort())).start();
        }
        return smtp;
    }

    /** A new account with bulk-mail settings, as an administrator writes them, for a server on the port (null: smtp()). */
    public static Account mailAccount(String name, Integer port) throws Exception {
        Account account = account(name);
        Path file = settingsFolder().toPath().resolve("MailNet/bulkmail-" + account.getId() + "-" + name + ".properties");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "mailServer=127.0.0.1\nmailServerPort=" + (port == null ? smtp().getSmtp().getPort() : port)
                + "\ndefaultFromAddress=bulk@mailnet.example.org\n");
        return account;
    }

    /** Mails delivered to the address (by envelope: BCC too) with that subject (null: any). */
    public static List<MimeMessage> inbox(String address, String subject) throws Exception {
        GreenMailUser user = smtp().getUserManager().getUserByEmail(address);
        List<MimeMessage> mails = new ArrayList<>();
        for (StoredMessage message : user == null ? List.<StoredMessage>of() : smtp.getManagers().getImapHostManager().getInbox(user).getMessages()) {
            if (subject == null || subject.equals(message.getMimeMessage().getSubject())) {
                mails.add(message.getMimeMessage());
            }
        }
        return mails;
    }

    /** Waits for the one mail to the address with that subject (null: any). */
    public static MimeMessage received(String address, String subject) throws Exception {
        await(() -> inbox(address, subject).size() == 1);
        return inbox(address, subject).get(0);
    }

    public static String headers(MimeMessage mail) throws Exception {
        return Arrays.toString(mail.getRecipients(RecipientType.TO)) + " " + Arrays.toString(mail.getRecipients(RecipientType.CC)) + " "
                + Arrays.toString(mail.getFrom());
    }
}
