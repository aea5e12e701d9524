/*
 * Checks the IDataSet query rules that the MailNet service relies on, using lists and entries of
 * one account created once in data(). Every query goes through query(), which limits it to that
 * account's id, so rows made by other tests never show up. names() joins the result names with
 * commas, so order and contents are checked in one assertion.
 */
package pt.bratevex.mailnet.model;

import static org.junit.jupiter.api.Assertions.*;
import static pt.bratevex.dif.model.dataset.FilterType.*;

import java.util.stream.Collectors;

import org.hibernate.Transaction;
import org.junit.jupiter.api.*;

import pt.bratevex.dif.model.dataset.*;
import pt.bratevex.mailnet.HostTestSupport;
import pt.bratevex.mailnet.model.data.*;

/** The data set rules the model relies on: filters, joins, sorting, count and the transaction handling. */
class DataSetRulesTest {

    private static final MailNetServiceImpl service = new MailNetServiceImpl();
    private static final IDataSet<MailingList> lists = service.getMailingListDataSet();
    private static Account account;

    @BeforeAll
    static void data() throws Exception {
        account = HostTestSupport.account("dataset-rules");
        // Dates are passed as strings in dd-MM-yyyy HH:mm:ss form; Alpha gets two entries, and
        // Gamma has no send date.
        MailingList alpha = list("Alpha News", "05-03-2024 14:30:00", "TARGET");
        list("beta", "06-03-2024 00:00:00", null);
        list("Gamma 100%", null, "CUSTOM_TARGET");
        HostTestSupport.entry(alpha, "Ana Silva", null, null, null);
        HostTestSupport.entry(alpha, "Mariana", null, null, null);
    }

    private static MailingList list(String name, String sendDate, String type) throws Exception {
        return HostTestSupport.list(account, name, "sendDate", sendDate, "type", type);
    }

    private static Query<MailingList> query() {
        // The account id is compared as a string.
        return lists.query().equals(MailingList.FK().account().ID(), account.getId().toString());
    }

    private static String names(Query<MailingList> query) throws DataSetException {
        return query.asList().stream().map(MailingList::getName).collect(Collectors.joining(","));
    }

    private static String names(Filter filter) throws DataSetException {
        return names(query().addFilter(filter));
    }

    @Test
    void filterTypes() throws DataSetException {
        assertEquals("beta", names(new Filter("sendDate", EQUALS, "06-03-2024 00:00:00")));
        // LIKE here ignores case, so "alpha%" matches "Alpha News", but "news%" finds nothing
        // because the pattern is anchored at the start of the name.
        assertEquals("Alpha News", names(new Filter("name", LIKE, "alpha%")));
        assertEquals("", names(new Filter("name", LIKE, "news%")));
        assertEquals("Gamma 100%", names(new Filter("sendDate", IS_NULL)));
        assertEquals("Alpha News,beta", names(new Filter("sendDate", IS_NOT_NULL)));
        // BETWEEN includes both bounds: each list sits exactly on one of them and both come back.
        assertEquals("Alpha News,beta", names(new Filter("sendDate", BETWEEN, "05-03-2024 14:30:00", "06-03-2024 00:00:00")));

        assertNull(query().equals("name", "nobody").singleValue());
        // "x" cannot be read as an id, and running the query raises DataSetException.
        assertThrows(DataSetException.class, () -> query().equals("id", "x").asList());
    }

    @Test
    void joinsAndCount() throws DataSetException {
        // A fetched collection gives each list once, usable after the session closed.
        Query<MailingList> joined = query().addJoin(MailingList.FK().mailingListEntrieses(), JoinType.LEFT_OUTER_JOIN);
        // The left outer join keeps lists without entries, and Alpha comes back once despite its
        // two entries.
        assertEquals("Alpha News,beta,Gamma 100%", names(joined));
        assertEquals(2, joined.asList().get(0).getMailingListEntrieses().size());
        // count counts lists, not joined rows: 3, not 4.
        assertEquals(3, joined.count());

        // A filter through a relation the query did not join.
        Query<MailingList> byEntry = query().addFilter(
                new Filter(MailingList.FK().mailingListEntrieses().RECIPIENTNAME(), LIKE, "ana"));
        // Filtering through an unjoined relation still returns Alpha just once, and count agrees.
        assertEquals("Alpha News", names(byEntry));
        assertEquals(1, byEntry.count());
        assertEquals(2, service.getMailingListEntriesDataSet().query()
                .equals(MailingListEntries.FK().mailingList().account().ID(), account.getId().toString()).count());
    }

    @Test
    void sorting() throws DataSetException {
        assertEquals("Alpha News,beta,Gamma 100%", names(query()));
        assertEquals("Alpha News", names(query().sortBy(new Sort(SortMode.DESCENDING, "sendDate")).setPage(1, 1)));
    }

    @Test
    void updateDeleteAndOpenTransaction() throws Exception {
        MailingList list = list("to change", null, null);
        list.setName("changed");
        String id = list.getId().toString();
        assertEquals("changed", lists.update(list).getName());
        assertEquals("changed", lists.get(id).getName());
        // After delete, get returns null instead of throwing.
        lists.delete(id);
        assertNull(lists.get(id));

        // A list read with its entries updates after one of them was deleted.
        MailingList read = query().addJoin(MailingList.FK().mailingListEntrieses(), JoinType.LEFT_OUTER_JOIN).singleValue();
        MailingListEntries gone = HostTestSupport.entry(read, "Gone", null, null, null);
        read.getMailingListEntrieses().add(gone);
        service.getMailingListEntriesDataSet().delete(gone.getId().toString());
        read.setRecipients("updated");
        // The in-memory collection still holds an entry already deleted from storage, and the list
        // update succeeds anyway.
        assertEquals("updated", lists.update(read).getRecipients());

        // Inside a stage's own transaction the data set joins it: a rollback drops the insert.
        Transaction transaction = service.getMailingListDAO().getSession().beginTransaction();
        String inside = list("rolled back", null, null).getId().toString();
        assertEquals("rolled back", names(query().equals("id", inside)));
        transaction.rollback();
        assertNull(lists.get(inside));
    }
}
