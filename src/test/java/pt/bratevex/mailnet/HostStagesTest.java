/*
 * Checks the MailNet host end to end: the registry's bindings, the user injected into each stage,
 * how the user creator maps accounts and rights, who is refused, form validation, session-scoped
 * filters, redirects and ajax errors, and the HTTP start. Most tests drive stages in process
 * through the statically imported HostTestSupport client, which logs in a user and returns pages,
 * form submits and ajax answers as JSON. newStage instead builds a stage object through the
 * dispatcher so that injected fields can be read without rendering a page. The last test starts
 * the real HTTP server on a free port and talks to it with the JDK client.
 */
package pt.bratevex.mailnet;

import static org.junit.jupiter.api.Assertions.*;
import static pt.bratevex.mailnet.HostTestSupport.*;

import java.net.URI;
import java.net.http.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.apache.commons.lang.reflect.FieldUtils;
import org.junit.jupiter.api.Test;

import com.google.gson.*;
import com.sun.net.httpserver.HttpServer;

import pt.bratevex.dif.codegen.templates.IInjectUserCreator;
import pt.bratevex.dif.controller.DIFDispatcher;
import pt.bratevex.dif.controller.interfaces.IModelManager;
import pt.bratevex.dif.controller.security.objects.*;
import pt.bratevex.dif.dem.annotations.mailnet.users.*;
import pt.bratevex.dif.dem.interfaces.IApplicationConfiguration;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.objects.ILicense;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.start.Start;
import pt.bratevex.dif.utils.configurations.IApplicationModelConfigurations;
import pt.bratevex.dif.utils.mail.IMailActionLogger;
import pt.bratevex.mailnet.api.*;
import pt.bratevex.mailnet.configurations.MailNetApplicationConfigurations;
import pt.bratevex.mailnet.entities.backoffice.*;
import pt.bratevex.mailnet.entities.backoffice.worker.MailNetMailActionLogger;
import pt.bratevex.mailnet.ioc.DefaultEntitiesModule;
import pt.bratevex.mailnet.license.MailNetLicenseImpl;
import pt.bratevex.mailnet.model.*;
import pt.bratevex.mailnet.model.data.*;
import pt.bratevex.utils.ioc.modules.IIoCModule;

/** The host's bindings and users, the request rules the stages rest on and the HTTP start. */
class HostStagesTest {

    /**
     * Every stage expected to belong to SendMessageConfigurationService; the refusal test walks
     * the same list.
     */
    private static final List<String> SERVICE_STAGES = List.of("MailingListConsultation", "SendMessageConfiguration",
            "TargetListList", "TargetListPersons", "MailnetList", "MailnetMessage", "MailnetMessageTarget");

    /**
     * The process-wide registry, read by every test in this class.
     */
    private static final DIFIoCRegistry REGISTRY = DIFIoCRegistry.getRegistry();

    /**
     * Builds the stage the way the dispatcher would for a request, using the client's context for
     * that stage and an empty error holder, so a test can read its private fields directly.
     */
    private static Object newStage(HostTestSupport client, String stage) throws Exception {
        return DIFDispatcher.createStage(REGISTRY.getImplementation(IDEMManager.class).getStage(stage), client.context(stage), null,
                new ParameterErrors());
    }

    @Test
    void moduleBindingsServeTheHost() {
        boot();
        // The module must be found through ServiceLoader, which means it is declared as an
        // IIoCModule provider, not just present on the classpath.
        assertTrue(ServiceLoader.load(IIoCModule.class).stream().anyMatch(p -> p.type() == DefaultEntitiesModule.class));
        // Each interface must resolve to an instance of its MailNet class; assertInstanceOf would
        // also accept a subclass.
        Map.of(IMailNetService.class, MailNetServiceImpl.class, IMailnetWizard.class, MailnetWizardDefaultImpl.class, ILicense.class,
                MailNetLicenseImpl.class, IApplicationConfiguration.class, MailNetApplicationConfigurations.class,
                IApplicationModelConfigurations.class, MailNetApplicationModelConfiguration.class)
                .forEach((type, bound) -> assertInstanceOf(bound, REGISTRY.getImplementation(type)));
        // Mail action loggers can have several bindings, so the check only asks that MailNet's
        // logger is among them.
        assertTrue(REGISTRY.getImplementations(IMailActionLogger.class).stream().anyMatch(MailNetMailActionLogger.class::isInstance));
        // Named bindings: the user creator under "BackOfficeUserComQuest" and the model manager
        // under its MODEL_ID.
        assertInstanceOf(BackOfficeUserComQuestMailnet.class, REGISTRY.getImplementation(IInjectUserCreator.class, "BackOfficeUserComQuest"));
        assertInstanceOf(MailNetModelManager.class, REGISTRY.getImplementation(IModelManager.class, MailNetModelManager.MODEL_ID));
        IDEMManager dem = REGISTRY.getImplementation(IDEMManager.class);
        for (String stage : SERVICE_STAGES) {
            // The stage name is the assertion message, so a failure names the stage that points
            // elsewhere.
            assertEquals("SendMessageConfigurationService", dem.getStage(stage).getService(), stage);
        }
        assertEquals(SendMessageConfigurationService.class, dem.getService("SendMessageConfigurationService"));
    }

    @Test
    void everyStageWithTheFieldGetsAFreshBackOfficeUser() throws Exception {
        var admin = login("admin");
        // TargetListList is left out because it declares no user field, as the last assertion
        // checks.
        for (String stage : List.of("MailingListConsultation", "SendMessageConfiguration", "MailnetList", "MailnetMessage", "MailnetMessageTarget")) {
            // FieldUtils reads the private field named user; the true argument forces access past
            // its visibility.
            var user = (BackOfficeUserMailNet) FieldUtils.readField(newStage(admin, stage), "user", true);
            // Two stages built for the same login must hold distinct user objects, so a user is
            // made for each stage rather than shared.
            assertNotSame(user, FieldUtils.readField(newStage(admin, stage), "user", true), stage);
            assertEquals("mailnet", user.getAccount().getName(), stage);
        }
        // Stages with the field are created as generated subclasses, so an exact class match shows
        // that no subclass was made here.
        assertEquals(TargetListList.class, newStage(admin, "TargetListList").getClass(), "no field, no generated subclass");
    }

    @Test
    void userCreatorGivesTheComQuestAccountOfTheMailNetAccount() throws Exception {
        // The last argument, 77, is the number the created user must report as its account id.
        Account account = MailNetAPI.createAccount("host-comquest", "Host", "None", "host@example.org", 77L);
        IInjectUserCreator creator = REGISTRY.getImplementation(IInjectUserCreator.class, "BackOfficeUserComQuest");

        // A login in the funcionarios group on that account yields a back-office account admin
        // that is not read-only.
        var user = assertInstanceOf(BackOfficeUserComQuestMailnet.class,
                creator.newUser(login("hostcq", "funcionarios", account).context("MailnetMessage")));
        assertEquals(77L, user.getAccountId());
        assertTrue(user.isBackOfficeUser() && user.isAccountAdmin() && !user.isReadonlyUser());

        // A login without those rights, aluno1 here, still gets a user of the same class, but with
        // no account id and every flag false.
        var student = assertInstanceOf(BackOfficeUserComQuestMailnet.class, creator.newUser(login("aluno1").context("MailnetMessage")));
        assertNull(student.getAccountId());
        assertFalse(student.isBackOfficeUser() || student.isAccountAdmin() || student.isReadonlyUser());
    }

    @Test
    void userOutsideBackOfficeIsRefusedEveryStageOfTheService() {
        var student = login("aluno1");
        // A null user stands for a request with nobody logged in.
        var nobody = login((IDIFUser) null);
        for (String stage : SERVICE_STAGES) {
            // Each stage is tried both as a page and as an ajax call; the ajax answer is not read,
            // only the status kept by lastStatus.
            assertEquals(403, student.page(stage).get("status").getAsInt(), stage);
            student.ajax("GET", stage, "mailinglists", null);
            assertEquals(403, student.lastStatus(), stage);
            assertEquals(403, nobody.page(stage).get("status").getAsInt(), stage);
        }
    }

    /**
     * Reads the type of the first error listed for a parameter; if the parameter has no errors,
     * getAsJsonArray returns null and the call throws, which shows up as a test error.
     */
    private static String errorType(JsonObject errors, String parameter) {
        return errors.getAsJsonArray(parameter).get(0).getAsJsonObject().get("type").getAsString();
    }

    @Test
    void submittedFormIsValidatedByItsParametersConstraints() {
        var admin = login("admin");
        // An invalid address and a 501-character name break their constraints, send_Type is not
        // sent at all, and sendTo is sent empty.
        JsonObject errors = admin.submit("MailnetMessage", "addRecipient", "recipient_Email", "not-an-email",
                "recipient_Name", "x".repeat(501), "sendTo", "").getAsJsonObject("errors");
        assertEquals("CONSTRAINT", errorType(errors, "recipient_Email"));
        assertEquals("CONSTRAINT", errorType(errors, "recipient_Name"));
        assertEquals("MISSING", errorType(errors, "send_Type"));
        // sendTo belongs to another form, so its empty value raises nothing for addRecipient.
        assertFalse(errors.has("sendTo"), "a parameter of another form is not validated");
        // A day that does not exist in February is a constraint error, while a real day passes
        // with an empty error object.
        errors = admin.submit("MailingListConsultation", "mailingListSearch", "sendDateFilter", "31-02-2024").getAsJsonObject("errors");
        assertEquals("CONSTRAINT", errorType(errors, "sendDateFilter"));
        assertTrue(admin.submit("MailingListConsultation", "mailingListSearch", "sendDateFilter", "28-02-2024")
                .getAsJsonObject("errors").entrySet().isEmpty());
    }

    @Test
    void sessionScopedFiltersAreKeptUsedWhenAbsentAndClearedByAnEmptyValue() throws Exception {
        var admin = login("admin");
        // Two lists with different names, so that a name filter matches exactly one of them.
        list(null, "hostsession-kept");
        list(null, "hostsession-other");
        // @Parameter(scope=SESSION); MailingListConsultation's @Persist: GridsTest
        assertEquals(1, rows(admin.ajax("GET", "MailnetList", "mailinglists", null, "nameFilter", "hostsession-kept")).size());
        // No nameFilter is sent, so the session's stored value still applies and one row comes
        // back.
        assertEquals(1, rows(admin.ajax("GET", "MailnetList", "mailinglists", null)).size());
        // An empty value clears the stored filter, so both lists and any others come back.
        assertTrue(rows(admin.ajax("GET", "MailnetList", "mailinglists", null, "nameFilter", "")).size() >= 2);
        // A new login has its own session, in which no filter is stored.
        assertTrue(rows(login("admin").ajax("GET", "MailnetList", "mailinglists", null)).size() >= 2, "another session");
    }

    @Test
    void redirectsRunTheNamedStageWithOverriddenParametersAndAjaxAnswersFollowTheRules() {
        var admin = login("admin");
        // Submitting step1 with type TARGET and the submitAction Seguinte redirects, and the
        // answer is the page of MailnetMessageTarget.
        JsonObject page = admin.submit("MailnetMessage", "step1", "messageType", "TARGET", "submitAction", "Seguinte");
        assertEquals("MailnetMessageTarget", page.get("stage").getAsString());
        JsonObject values = page.getAsJsonObject("values"), list = values.getAsJsonObject("mailingList");
        // The redirect supplies mailingListID, so the target page already shows a list with an id.
        assertNotNull(list.get("id").getAsString(), "mailingListID given by the redirect");
        assertEquals("TARGET", list.get("type").getAsString());
        assertFalse(list.has("account"), "entities show plain properties only");
        assertTrue(values.get("submitAction").isJsonNull(), "a null redirect parameter removes it");

        // An event name that the stage does not handle must answer 404 rather than fall back to a
        // page.
        admin.ajax("GET", "MailnetMessage", "noSuchEvent", null);
        assertEquals(404, admin.lastStatus());
    }

    @Test
    void httpStartAuthenticatesKeepsTheSessionAndTakesMultipartUploads() throws Exception {
        boot();
        MailingList list = list(null, "hostupload");
        // serve(0) binds to any free port; the port is read back from the server's address.
        HttpServer server = new Start().serve(0);
        try {
            HttpClient client = HttpClient.newHttpClient();
            var text = HttpResponse.BodyHandlers.ofString();
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/page?stage=";
            // Basic credentials for the admin login; the request just below is sent without them
            // and must get 401.
            String auth = "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes());
            assertEquals(401, client.send(HttpRequest.newBuilder(URI.create(base + "MailnetList")).build(), text).statusCode());

            // An authenticated request whose Set-Cookie starts the session that the upload then
            // reuses.
            var first = client.send(HttpRequest.newBuilder(URI.create(base + "MailnetList")).header("Authorization", auth).build(), text);
            // Hand-built multipart body with boundary XB: a _formsubmitted field naming the
            // fileUpload form and one text file part; the multipart format needs the CRLF line
            // ends.
            String multipart = "--XB\r\nContent-Disposition: form-data; name=\"_formsubmitted\"\r\n\r\nfileUpload\r\n"
                    + "--XB\r\nContent-Disposition: form-data; name=\"fileID\"; filename=\"notas.txt\"\r\n"
                    + "Content-Type: text/plain\r\n\r\nolá\r\n--XB--\r\n";
            // Only the cookie's name=value part, before the first semicolon, is sent back, and
            // orElseThrow fails the test if no cookie came. The upload carries both the
            // credentials and the cookie.
            var upload = client.send(HttpRequest.newBuilder(URI.create(base + "MailnetMessage&mailingListID=" + list.getId()))
                    .header("Authorization", auth).header("Cookie", first.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0])
                    .header("Content-Type", "multipart/form-data; boundary=XB").POST(HttpRequest.BodyPublishers.ofString(multipart)).build(), text);
            assertEquals(200, upload.statusCode(), upload.body());
            // No new Set-Cookie means the server matched the cookie to the session it already had
            // instead of opening another.
            assertTrue(upload.headers().firstValue("Set-Cookie").isEmpty(), "the cookie keeps the session");

            // The list's first stored file must keep the uploaded name and content type, and its
            // bytes must decode as UTF-8 to the same text, accent included, since ofString sends
            // the body as UTF-8.
            var stored = files(list.getId()).get(0);
            assertEquals(List.of("notas.txt", "text/plain", "olá"),
                    List.of(stored.getName(), stored.getMimeType(), new String(stored.getBytes(), StandardCharsets.UTF_8)));
        } finally {
            // Stopping in finally frees the port even when an assertion fails, with no wait for
            // open exchanges.
            server.stop(0);
        }
    }
}
