package pt.bratevex.mailnet.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.stream.Collectors;

import org.hibernate.Transaction;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.mailnet.model.data.Account;
import pt.bratevex.mailnet.model.data.MailingList;
import pt.bratevex.mailnet.model.data.MailingListEntries;
import pt.bratevex.utils.common.DateUtils;

/** The data set rules the model relies on: filters, joins, sorting, count and the transaction handling. */
class DataSetRulesTest {

    private static final MailNetServiceImpl service = new MailNetServiceImpl();
    private static final IDataSet<MailingList> lists = service.getMailingListDataSet();
    private static Account account;

    @BeforeAll
    static void data() throws DataSetException {
        account = new Account();
        account.setName("dataset-rules");
        service.getAccountDataSet().insert(account);
        MailingList alpha = list("Alpha News", "05-03-2024 14:30:00", "TARGET");
        list("beta", "06-03-2024 00:00:00", null);
        list("Gamma 100%", null, "CUSTOM_TARGET");
        entry(alpha, "Ana Silva");
        entry(alpha, "Mariana");
    }

    private static MailingList list(String name, String sendDate, String type) throws DataSetException {
        MailingList list = new MailingList();
        list.setAccount(account);
        list.setName(name);
        list.setSendDate(DateUtils.stringToDate(sendDate));
        list.setType(type);
        return lists.insert(list);
    }

    private static void entry(MailingList list, String name) throws DataSetException {
        MailingListEntries entry = new MailingListEntries();
        entry.setMailingList(list);
        entry.setRecipientName(name);
        service.getMailingListEntriesDataSet().insert(entry);
    }

    private static Query<MailingList> query() {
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
        assertEquals("Alpha News", names(new Filter("sendDate", FilterType.EQUALS, "05-03-2024")));
        assertEquals("beta", names(new Filter("sendDate", FilterType.EQUALS, "06-03-2024 00:00:00")));
        assertEquals("Alpha News", names(new Filter("type", FilterType.NOT_EQUALS, "CUSTOM_TARGET")));
        assertEquals("Alpha News", names(new Filter("name", FilterType.LIKE, "LPH")));
        assertEquals("Alpha News", names(new Filter("name", FilterType.LIKE, "alpha%")));
        assertEquals("", names(new Filter("name", FilterType.LIKE, "news%")));
        assertEquals("Gamma 100%", names(new Filter("sendDate", FilterType.IS_NULL)));
        assertEquals("Alpha News,beta", names(new Filter("sendDate", FilterType.IS_NOT_NULL)));
        assertEquals("Alpha News,beta", names(new Filter("sendDate", FilterType.BETWEEN, "05-03-2024 14:30:00",
                "06-03-2024 00:00:00")));

        Query<MailingList> query = query();
        query.addFilterSet(ConditionOperator.OR).addFilter(new Filter("type", FilterType.NOT_EQUALS, "CUSTOM_TARGET"))
                .addFilter(new Filter("type", FilterType.IS_NULL));
        assertEquals("Alpha News,beta", names(query));
        assertNull(query().equals("name", "nobody").singleValue());
        assertThrows(DataSetException.class, () -> query().equals("id", "x").asList());
    }

    @Test
    void joinsAndCount() throws DataSetException {
        // A fetched collection gives each list once, usable after the session closed.
        Query<MailingList> joined = query().addJoin(MailingList.FK().mailingListEntrieses(), JoinType.LEFT_OUTER_JOIN);
        List<MailingList> all = joined.asList();
        assertEquals("Alpha News,beta,Gamma 100%", all.stream().map(MailingList::getName).collect(Collectors.joining(",")));
        assertEquals(2, all.get(0).getMailingListEntrieses().size());
        assertEquals(3, joined.count());

        // A filter through a relation the query did not join.
        Query<MailingList> byEntry = query().addFilter(
                new Filter(MailingList.FK().mailingListEntrieses().RECIPIENTNAME(), FilterType.LIKE, "ana"));
        assertEquals("Alpha News", names(byEntry));
        assertEquals(1, byEntry.count());
        assertEquals(2, service.getMailingListEntriesDataSet().query()
                .equals(MailingListEntries.FK().mailingList().account().ID(), account.getId().toString()).count());
    }

    @Test
    void sorting() throws DataSetException {
        assertEquals("Alpha News,beta,Gamma 100%", names(query()));
        assertEquals("beta,Alpha News,Gamma 100%", names(query().sortBy(new Sort(SortMode.DESCENDING, "sendDate"))));
        assertEquals("Alpha News", names(query().sortBy(new Sort(SortMode.DESCENDING, "sendDate")).setPage(1, 1)));
    }

    @Test
    void updateDeleteAndOpenTransaction() throws DataSetException {
        MailingList list = list("to change", null, null);
        list.setName("changed");
        MailingList stored = lists.update(list);
        assertEquals("changed", stored.getName());
        assertEquals("changed", lists.get(stored.getId().toString()).getName());
        lists.delete(stored.getId().toString());
        assertNull(lists.get(stored.getId().toString()));

        // Inside a stage's own transaction the data set joins it: a rollback drops the insert.
        Transaction transaction = service.getMailingListDAO().getSession().beginTransaction();
        MailingList inside = list("rolled back", null, null);
        assertNotNull(inside.getId());
        assertEquals("rolled back", names(query().equals("id", inside.getId().toString())));
        transaction.rollback();
        assertNull(lists.get(inside.getId().toString()));
    }
}
