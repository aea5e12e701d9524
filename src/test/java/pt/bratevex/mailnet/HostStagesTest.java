package pt.bratevex.mailnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import pt.bratevex.dif.codegen.templates.IInjectUserCreator;
import pt.bratevex.dif.controller.DIFDispatcher;
import pt.bratevex.dif.controller.interfaces.IModelManager;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.dem.annotations.comquest.users.BackOfficeUserComQuest;
import pt.bratevex.dif.dem.annotations.mailnet.users.BackOfficeUserComQuestMailnet;
import pt.bratevex.dif.dem.annotations.mailnet.users.BackOfficeUserMailNet;
import pt.bratevex.dif.dem.interfaces.IApplicationConfiguration;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.objects.ILicense;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.start.Start;
import pt.bratevex.dif.utils.configurations.IApplicationModelConfigurations;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.mail.IMailActionLogger;
import pt.bratevex.mailnet.api.IMailnetWizard;
import pt.bratevex.mailnet.api.MailNetAPI;
import pt.bratevex.mailnet.api.MailnetWizardDefaultImpl;
import pt.bratevex.mailnet.configurations.MailNetApplicationConfigurations;
import pt.bratevex.mailnet.entities.backoffice.SendMessageConfigurationService;
import pt.bratevex.mailnet.entities.backoffice.TargetListList;
import pt.bratevex.mailnet.entities.backoffice.worker.MailNetMailActionLogger;
import pt.bratevex.mailnet.ioc.DefaultEntitiesModule;
import pt.bratevex.mailnet.license.MailNetLicenseImpl;
import pt.bratevex.mailnet.model.IMailNetService;
import pt.bratevex.mailnet.model.MailNetApplicationModelConfiguration;
import pt.bratevex.mailnet.model.MailNetModelManager;
import pt.bratevex.mailnet.model.MailNetServiceImpl;
import pt.bratevex.mailnet.model.data.Account;
import pt.bratevex.mailnet.model.data.AccountUser;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.mailnet.model.data.MailingListDocuments;
import pt.bratevex.utils.ioc.modules.IIoCModule;

/** The host's jobs: J20, J21, J29, J30, the request rules the stages rest on and the HTTP start. */
class HostStagesTest {

    private static final List<String> SERVICE_STAGES = List.of("MailingListConsultation", "SendMessageConfiguration",
            "TargetListList", "TargetListPersons", "MailnetList", "MailnetMessage", "MailnetMessageTarget");

    private static final DIFIoCRegistry REGISTRY = DIFIoCRegistry.getRegistry();

    private static Object field(Object object, String name) throws ReflectiveOperationException {
        for (Class<?> c = object.getClass();; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    private static MailingList newList(String name) throws Exception {
        MailingList list = new MailingList();
        list.setAccount(MailNetAPI.getAccountByName("mailnet"));
        list.setName(name);
        list.setCreationUser("admin");
        return REGISTRY.getImplementation(IMailNetService.class).getMailingListDataSet().insert(list);
    }

    @Test
    void j29ModuleBindingsServeTheHost() {
        HostTestSupport.boot();
        assertTrue(ServiceLoader.load(IIoCModule.class).stream().anyMatch(p -> p.type() == DefaultEntitiesModule.class));
        assertInstanceOf(MailNetServiceImpl.class, REGISTRY.getImplementation(IMailNetService.class));
        assertInstanceOf(MailnetWizardDefaultImpl.class, REGISTRY.getImplementation(IMailnetWizard.class));
        assertTrue(REGISTRY.getImplementations(IMailActionLogger.class).stream().anyMatch(MailNetMailActionLogger.class::isInstance));
        assertInstanceOf(BackOfficeUserComQuestMailnet.class, REGISTRY.getImplementation(IInjectUserCreator.class, "BackOfficeUserComQuest"));
        assertInstanceOf(MailNetLicenseImpl.class, REGISTRY.getImplementation(ILicense.class));
        assertInstanceOf(MailNetModelManager.class, REGISTRY.getImplementation(IModelManager.class, MailNetModelManager.MODEL_ID));
        assertInstanceOf(MailNetApplicationConfigurations.class, REGISTRY.getImplementation(IApplicationConfiguration.class));
        assertInstanceOf(MailNetApplicationModelConfiguration.class, REGISTRY.getImplementation(IApplicationModelConfigurations.class));
        IDEMManager dem = REGISTRY.getImplementation(IDEMManager.class);
        for (String stage : SERVICE_STAGES) {
            assertEquals("SendMessageConfigurationService", dem.getStage(stage).getService(), stage);
        }
        assertEquals(SendMessageConfigurationService.class, dem.getService("SendMessageConfigurationService"));
    }

    @Test
    void j20EveryStageWithTheFieldGetsAFreshBackOfficeUser() throws Exception {
        HostTestSupport admin = HostTestSupport.login("admin");
        IDEMManager dem = REGISTRY.getImplementation(IDEMManager.class);
        for (String stage : List.of("MailingListConsultation", "SendMessageConfiguration", "MailnetList", "MailnetMessage", "MailnetMessageTarget")) {
            Object first = DIFDispatcher.createStage(dem.getStage(stage), admin.context(stage), null, new ParameterErrors());
            Object second = DIFDispatcher.createStage(dem.getStage(stage), admin.context(stage), null, new ParameterErrors());
            BackOfficeUserMailNet user = (BackOfficeUserMailNet) field(first, "user");
            assertNotSame(user, field(second, "user"), stage);
            assertEquals("mailnet", user.getAccount().getName(), stage);
        }
        Object plain = DIFDispatcher.createStage(dem.getStage("TargetListList"), admin.context("TargetListList"), null, new ParameterErrors());
        assertEquals(TargetListList.class, plain.getClass());
        assertFalse(admin.page("MailnetList").getAsJsonObject("values").get("isRestrictedAccount").getAsBoolean());
    }

    @Test
    void j21UserCreatorGivesTheComQuestAccountOfTheMailNetAccount() throws Exception {
        Account account = MailNetAPI.createAccount("host-comquest", "Host", "None", "host@example.org", 77L);
        AccountUser row = new AccountUser();
        row.setAccount(account);
        row.setUserId("hostcq");
        REGISTRY.getImplementation(IMailNetService.class).getAccountUserDataSet().insert(row);
        IDIFUser hostUser = new DIFUserImpl("hostcq", "Host", "hostcq@example.org", "funcionarios", List.of("BackOffice"),
                Map.of("mailnetaccountID", account.getId().toString()));
        IInjectUserCreator creator = REGISTRY.getImplementation(IInjectUserCreator.class, "BackOfficeUserComQuest");

        BackOfficeUserComQuest user = (BackOfficeUserComQuest) creator.newUser(HostTestSupport.login(hostUser).context("MailnetMessage"));
        assertInstanceOf(BackOfficeUserComQuestMailnet.class, user);
        assertEquals(77L, user.getAccountId());
        assertTrue(user.isBackOfficeUser() && user.isAccountAdmin());
        assertFalse(user.isReadonlyUser());

        BackOfficeUserComQuest student = (BackOfficeUserComQuest) creator.newUser(HostTestSupport.login("aluno1").context("MailnetMessage"));
        assertNull(student.getAccountId());
        assertFalse(student.isBackOfficeUser() || student.isAccountAdmin() || student.isReadonlyUser());
    }

    @Test
    void j30UserOutsideBackOfficeIsRefusedEveryStageOfTheService() {
        HostTestSupport student = HostTestSupport.login("aluno1");
        HostTestSupport nobody = HostTestSupport.login((IDIFUser) null);
        for (String stage : SERVICE_STAGES) {
            assertEquals(403, student.page(stage).get("status").getAsInt(), stage);
            student.ajax("GET", stage, "mailinglists", null);
            assertEquals(403, student.lastStatus(), stage);
            assertEquals(403, nobody.page(stage).get("status").getAsInt(), stage);
        }
        assertEquals(200, HostTestSupport.login("docente1").page("TargetListList").get("status").getAsInt());
    }

    @Test
    void submittedFormIsValidatedByItsParametersConstraints() {
        HostTestSupport admin = HostTestSupport.login("admin");
        JsonObject errors = admin.submit("MailnetMessage", "addRecipient", "recipient_Email", "not-an-email",
                "recipient_Name", "x".repeat(501), "sendTo", "").getAsJsonObject("errors");
        assertEquals("CONSTRAINT", errors.getAsJsonArray("recipient_Email").get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("CONSTRAINT", errors.getAsJsonArray("recipient_Name").get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("MISSING", errors.getAsJsonArray("send_Type").get(0).getAsJsonObject().get("type").getAsString());
        assertFalse(errors.has("sendTo"), "a parameter of another form is not validated");
        errors = admin.submit("MailingListConsultation", "mailingListSearch", "sendDateFilter", "31-02-2024").getAsJsonObject("errors");
        assertEquals("CONSTRAINT", errors.getAsJsonArray("sendDateFilter").get(0).getAsJsonObject().get("type").getAsString());
        assertTrue(admin.submit("MailingListConsultation", "mailingListSearch", "sendDateFilter", "28-02-2024")
                .getAsJsonObject("errors").entrySet().isEmpty());
    }

    @Test
    void sessionScopedFiltersAreKeptUsedWhenAbsentAndClearedByAnEmptyValue() throws Exception {
        HostTestSupport admin = HostTestSupport.login("admin");
        newList("hostsession-kept");
        newList("hostsession-other");
        for (String stage : List.of("MailingListConsultation", "MailnetList")) { // @Persist and @Parameter(scope=SESSION)
            assertEquals(1, total(admin.ajax("GET", stage, "mailinglists", null, "nameFilter", "hostsession-kept")), stage);
            assertEquals(1, total(admin.ajax("GET", stage, "mailinglists", null)), stage);
            assertTrue(total(admin.ajax("GET", stage, "mailinglists", null, "nameFilter", "")) >= 2, stage);
        }
        assertTrue(total(HostTestSupport.login("admin").ajax("GET", "MailnetList", "mailinglists", null)) >= 2, "another session");
    }

    private static int total(String gridResponse) {
        return JsonParser.parseString(gridResponse).getAsJsonObject().get("total").getAsInt();
    }

    @Test
    void redirectsRunTheNamedStageWithOverriddenParametersAndAjaxAnswersFollowTheRules() {
        HostTestSupport admin = HostTestSupport.login("admin");
        JsonObject page = admin.submit("MailnetMessage", "step1", "messageType", "TARGET", "submitAction", "Seguinte");
        assertEquals("MailnetMessageTarget", page.get("stage").getAsString());
        assertEquals("[\"MailnetMessageTarget\"]", page.get("redirects").toString());
        assertEquals("mailnet/mail/mailnetMessageTarget.jsp", page.get("view").getAsString());
        JsonObject values = page.getAsJsonObject("values");
        assertNotNull(values.getAsJsonObject("mailingList").get("id").getAsString(), "mailingListID given by the redirect");
        assertEquals("TARGET", values.getAsJsonObject("mailingList").get("type").getAsString());
        assertFalse(values.getAsJsonObject("mailingList").has("account"), "entities show plain properties only");
        assertTrue(values.get("submitAction").isJsonNull(), "a null redirect parameter removes it");
        assertEquals("GOFORIT", page.getAsJsonObject("headers").get("X-Frame-Options").getAsString());

        assertEquals(0, JsonParser.parseString(admin.ajax("GET", "MailnetMessage", "refreshCounters", null))
                .getAsJsonObject().get("TOTAL").getAsInt(), "the JSONRaw stage result is the body");
        admin.ajax("GET", "MailnetMessage", "noSuchEvent", null);
        assertEquals(404, admin.lastStatus());
    }

    @Test
    void httpStartAuthenticatesKeepsTheSessionAndTakesMultipartUploads() throws Exception {
        HostTestSupport.boot();
        MailingList list = newList("hostupload");
        HttpServer server = new Start().serve(0);
        try {
            HttpClient client = HttpClient.newHttpClient();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            String auth = "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8));
            assertEquals(401, client.send(HttpRequest.newBuilder(URI.create(base + "/page?stage=MailnetList")).build(),
                    HttpResponse.BodyHandlers.ofString()).statusCode());

            HttpResponse<String> first = client.send(HttpRequest.newBuilder(URI.create(base + "/page?stage=MailnetList"))
                    .header("Authorization", auth).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals("MailnetList", JsonParser.parseString(first.body()).getAsJsonObject().get("stage").getAsString());
            String cookie = first.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0];

            String multipart = "--XB\r\nContent-Disposition: form-data; name=\"_formsubmitted\"\r\n\r\nfileUpload\r\n"
                    + "--XB\r\nContent-Disposition: form-data; name=\"fileID\"; filename=\"notas.txt\"\r\n"
                    + "Content-Type: text/plain\r\n\r\nolá\r\n--XB--\r\n";
            HttpResponse<String> upload = client.send(HttpRequest.newBuilder(URI.create(base + "/page?stage=MailnetMessage&mailingListID=" + list.getId()))
                    .header("Authorization", auth).header("Cookie", cookie).header("Content-Type", "multipart/form-data; boundary=XB")
                    .POST(HttpRequest.BodyPublishers.ofString(multipart, StandardCharsets.UTF_8)).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, upload.statusCode(), upload.body());
            assertTrue(upload.headers().firstValue("Set-Cookie").isEmpty(), "the cookie keeps the session");

            MailingListDocuments document = REGISTRY.getImplementation(IMailNetService.class).getMailingListDocumentsDataSet()
                    .query().equals(MailingListDocuments.FK().mailingList().ID(), list.getId().toString()).singleValue();
            var stored = REGISTRY.getImplementation(IDocumentRepositoryManager.class).getDocument(document.getDocumentRepositoryId());
            assertEquals("notas.txt", stored.getName());
            assertEquals("text/plain", stored.getMimeType());
            assertEquals("olá", new String(stored.getBytes(), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }
}
