package com.valravia.education.listdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valravia.education.AppTestBase;
import com.valravia.education.api.QAApi;
import com.valravia.education.common.UrlConstainer;
import com.valravia.education.listdata.dbutil.ListDataDBUtil;
import com.valravia.education.model.MessageItem;
import com.valravia.education.model.QuestionItem;
import com.valravia.education.model.TeacherItem;
import com.valravia.education.teacherqa.AppContext;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** ListDataManager's paging against the server stand-in, and the list cache of ListDataDBUtil. */
public class ListDataManagerTest extends AppTestBase {

    private final List<Integer> events = new ArrayList<>();
    private final List<Object> responses = new ArrayList<>();

    /** Three questions asked, pages of two. */
    private ListDataManager<QuestionItem> questionList() {
        logOnNewAccount("13900000016", "secret16");
        server.pageSize = 2;
        for (String content : new String[]{"第一题", "第二题", "第三题"}) {
            int before = server.questions.size();
            QAApi.qaCommit(content, 0, 12, -1, -1);
            waitUntil(() -> server.questions.size() > before);
        }
        ListDataDBUtil.saveOrUpdate(question("19999", "早先缓存的题", null, null));
        ListDataManager<QuestionItem> manager = new ListDataManager<>(UrlConstainer.questionListUrl, QuestionItem.class);
        manager.setListTag("question_list");
        manager.setListener((type, message, list, hasNext, next, total, response) -> {
            events.add(type);
            responses.add(response);
        });
        return manager;
    }

    @Test
    public void firstPageReplacesTheCacheAndNextPagesFollowTheCursorUntilNoMore() {
        ListDataManager<QuestionItem> manager = questionList();
        assertEquals(Arrays.asList("19999"), numbers(manager.getList())); // the cached rows, at once

        waitUntil(() -> events.contains(IDataListener.REFRESH));
        assertEquals(Arrays.asList("20003", "20002"), numbers(manager.getList()));
        assertEquals(Arrays.asList("20003", "20002"), numbers(ListDataDBUtil.findAll(QuestionItem.class, "QuestionItem", true)));
        assertTrue(manager.hasNext());
        assertEquals(3, manager.getTotalCount());

        manager.next();
        waitUntil(() -> events.contains(IDataListener.LOAD_MORE));
        assertEquals(Arrays.asList("20003", "20002", "20001"), numbers(manager.getList()));
        assertEquals(3, ListDataDBUtil.findAll(QuestionItem.class, "QuestionItem", true).size());
        assertFalse(manager.hasNext());

        manager.next();
        assertEquals(IDataListener.NO_NEXT, (int) events.get(events.size() - 1));
    }

    @Test
    public void loadingMoreWhileARefreshRunsIsReportedAsRequestingNotAsARefresh() {
        ListDataManager<QuestionItem> manager = questionList();
        waitUntil(() -> events.contains(IDataListener.REFRESH));
        events.clear();
        responses.clear();
        int requests = listRequests();

        manager.refresh();
        manager.next(); // a pull while the refresh is on its way
        manager.refresh();
        assertEquals(Arrays.asList(IDataListener.DO_REQUESTING), events);
        assertFalse(events.contains(IDataListener.REFRESH)); // listeners read a REFRESH's response
        assertNull(responses.get(0));

        waitUntil(() -> events.size() == 2);
        assertEquals(IDataListener.REFRESH, (int) events.get(1));
        assertTrue(responses.get(1) != null);
        assertEquals(requests + 1, listRequests()); // one request
        assertEquals(Arrays.asList("20003", "20002"), numbers(manager.getList()));
    }

    @Test
    public void aPageThatArrivesAfterLogOffDoesNotBlockTheNextRefresh() {
        ListDataManager<QuestionItem> manager = questionList();
        AppContext.getInstance().onLogoff(false); // while the first page is on its way
        waitUntil(() -> {
            manager.refresh();
            return listRequests() >= 2;
        });
        assertTrue(events.isEmpty());
    }

    @Test
    public void cachedRowsKeepNestedObjectsAndOrder() {
        logOnNewAccount("13900000026", "secret26");
        TeacherItem teacher = new TeacherItem();
        teacher.number = 90001;
        teacher.display_name = "王芳";
        MessageItem last = message(7, 300, "先画图");
        ListDataDBUtil.saveOrUpdateAll(Arrays.asList(question("20001", "旧题", teacher, last), question("20002", "新题", null, null)),
                "QuestionItem");
        ListDataDBUtil.saveOrUpdate2Top(question("20003", "刚问的题", null, null), "QuestionItem");
        ListDataDBUtil.saveOrUpdate(question("20002", "新题（改）", null, null), "QuestionItem");

        List<QuestionItem> questions = ListDataDBUtil.findAll(QuestionItem.class, "QuestionItem", true);
        assertEquals(Arrays.asList("20003", "20001", "20002"), numbers(questions));
        assertEquals("新题（改）", questions.get(2).content);
        assertEquals("王芳", questions.get(1).teacher.display_name);
        assertEquals("先画图", questions.get(1).lastmsg.content);

        // a conversation is kept per question, ordered by time
        ListDataDBUtil.saveOrUpdateAll(Arrays.asList(message(2, 200, "b"), message(1, 100, "a")), "message_item_20001");
        ListDataDBUtil.saveOrUpdateAll(Arrays.asList(message(3, 150, "c")), "message_item_20002");
        assertEquals(Arrays.asList("1", "2"), ids(ListDataDBUtil.findAll(MessageItem.class, "message_item_20001", false)));
        assertEquals(Arrays.asList("2", "1"), ids(ListDataDBUtil.findAll(MessageItem.class, "message_item_20001", true)));
        ListDataDBUtil.delete("message_item_20001", message(1, 100, "a"));
        assertEquals(Arrays.asList("2"), ids(ListDataDBUtil.findAll(MessageItem.class, "message_item_20001", false)));
        ListDataDBUtil.deleteAll("message_item_20001");
        assertTrue(ListDataDBUtil.findAll(MessageItem.class, "message_item_20001", false).isEmpty());
        assertEquals(Arrays.asList("3"), ids(ListDataDBUtil.findAll(MessageItem.class, "message_item_20002", false)));
    }

    private int listRequests() {
        synchronized (server.requests) {
            return (int) server.requests.stream().filter("/wenda/studentQuestionList"::equals).count();
        }
    }

    private static QuestionItem question(String number, String content, TeacherItem teacher, MessageItem last) {
        QuestionItem item = new QuestionItem();
        item.number = number;
        item.content = content;
        item.teacher = teacher;
        item.lastmsg = last;
        return item;
    }

    private static MessageItem message(int id, long time, String content) {
        MessageItem item = new MessageItem();
        item.id = id;
        item.create_time = time;
        item.content = content;
        return item;
    }

    private static List<String> numbers(List<QuestionItem> list) {
        List<String> numbers = new ArrayList<>();
        for (QuestionItem item : list) {
            numbers.add(item.number);
        }
        return numbers;
    }

    private static List<String> ids(List<MessageItem> list) {
        List<String> ids = new ArrayList<>();
        for (MessageItem item : list) {
            ids.add(item.getListItemSeqId());
        }
        return ids;
    }
}
