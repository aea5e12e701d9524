/*
 * Checks the custom target list manager through its singleton, working against one account that is
 * created once before any test. Every list is saved through the "docente" profile and read back
 * through both the data set and the manager. Tests share the manager and the account id, and each
 * test uses its own creator names so that rows saved by other tests stay out of its listings and
 * counts. The last test feeds a processor that collects pages of record ids, which shows how the
 * configuration selects records and how they are split into pages.
 */
package pt.bratevex.mailnet.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.*;

import pt.bratevex.dif.model.dataset.*;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.mailnet.HostTestSupport;
import pt.bratevex.mailnet.model.data.CustomTargetList;

/** Custom target lists saved and resolved through the docente profile over comquest.json. */
class CustomTargetListManagerTest {

    /**
     * One shared instance serves every test, so lists saved in one test stay stored for the
     * others.
     */
    private static final CustomTargetListManager manager = CustomTargetListManager.getInstance();
    private static Long accountID;

    @BeforeAll
    static void account() throws Exception {
        // Each save uses this account, so the stored list's account name reads back as
        // "ctl-account".
        accountID = HostTestSupport.account("ctl-account").getId();
    }

    /**
     * Saves a new list, since the existing-list argument is null. The profile bean carries only
     * the username, and the stored profile configuration reads back as that bean in JSON form.
     */
    private static CustomTargetList save(String user, Map<String, String> configuration, String name) throws DataSetException {
        GenericBeanAttributes profileBean = new GenericBeanAttributes(Map.of("username", user));
        return manager.saveCustomTargetList("docente", profileBean, accountID, user, configuration, null, name);
    }

    @Test
    void savesInsertsAndUpdatesConfigurationAndName() throws DataSetException {
        CustomTargetList list = save("ctl-saver", Map.of("departamento", "DEI"), "Docentes DEI");
        CustomTargetList stored = HostTestSupport.service().getCustomTargetListDataSet().get(list.getId().toString());
        assertEquals("ctl-account", stored.getAccount().getName());
        assertEquals("{\"username\":\"ctl-saver\"}", stored.getProfileConfiguration());
        assertEquals(Map.of("departamento", "DEI"), manager.getCustomTargetValues(list.getId()));

        // Passing the stored list updates that row instead of inserting a new one. The creator
        // stays "ctl-saver", because the list is still found under that creator at the later
        // lookup, even though "other" is given here.
        manager.saveCustomTargetList("docente", null, accountID, "other", Map.of("departamento", "DMAT"), stored, null);
        assertEquals(Map.of("departamento", "DMAT"), manager.getTargetDescription(list.getId()));
        manager.saveCustomTargetList("docente", null, accountID, "other", Map.of("categoria", "Auxiliar"), stored, "Auxiliares");
        // The lookup finds the row only because the second update gave it a name; lists without a
        // name are left out, as the next test shows.
        stored = manager.getCustomTargetLists("docente", "ctl-saver").get(0);
        assertEquals("Auxiliares", stored.getName());
        assertEquals(Map.of("categoria", "Auxiliar"), manager.getCustomTargetValues(stored.getId()));
    }

    @Test
    void listsOnlyNamedListsOfTheCreatorAndProfile() throws DataSetException {
        save("ctl-lister", Map.of("departamento", "DEI"), "Primeira");
        // A list with no name, and one saved by another creator on the next line, are both missing
        // from the listing that follows.
        save("ctl-lister", Map.of("departamento", "DEI"), null);
        save("ctl-other", Map.of("departamento", "DEI"), "Alheia");
        assertEquals(List.of("Primeira"), manager.getCustomTargetLists("docente", "ctl-lister").stream()
                .map(CustomTargetList::getName).collect(Collectors.toList()));
        assertEquals(List.of(), manager.getCustomTargetLists("aluno", "ctl-lister"));
    }

    @Test
    void countsDescribesAndProcessesTheDocenteRecordsTheConfigurationSelects() throws DataSetException {
        // The emailOption entry is stored and read back like any other key, while the departamento
        // entry selects three docente records.
        Map<String, String> configuration = Map.of("departamento", "DEI", "emailOption", "email_inst");
        Long id = save("ctl-processor", configuration, "DEI").getId();
        assertEquals(3L, manager.countTargetEntries(id));
        assertEquals(configuration, manager.getTargetDescription(id));
        assertEquals(configuration, manager.getCustomTargetValues(id));

        List<List<String>> pages = new ArrayList<List<String>>();
        // Asks for pages of 2 records and keeps the records as beans, which is what allows the
        // cast to GenericBeanAttributes. Only the page callback records anything here.
        manager.processTargetEntries(id, new IListProcessor<GenericBeanAttributes>() {
            public Integer getFetchPageSize() {
                return 2;
            }

            public boolean needsToConvertBeansToObjectArray() {
                return false;
            }

            public void processAllRecords(List<?> records) {
                pages.add(records.stream().map(r -> ((GenericBeanAttributes) r).getAttributeAsString("id_individuo"))
                        .collect(Collectors.toList()));
            }

            public void processRecord(Object record) {
            }
        });
        // Three records in pages of 2 give one full page and then a page holding the rest.
        assertEquals(List.of(List.of("101", "102"), List.of("103")), pages);
        // Adding categoria narrows DEI down to one record, and a list saved without a name can
        // still be counted.
        assertEquals(1L, manager.countTargetEntries(save("ctl-processor", Map.of("departamento", "DEI", "categoria", "Associado"), null).getId()));
    }
}
