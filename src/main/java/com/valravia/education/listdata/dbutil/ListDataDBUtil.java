package com.valravia.education.listdata.dbutil;

import com.alibaba.fastjson.JSON;
import com.common.lib.common.Logger;
import com.common.lib.database.DbUtils;
import com.common.lib.database.annotation.Table;
import com.common.lib.model.DBEntity;
import com.valravia.education.listdata.entity.ListDataModel;
import com.valravia.education.teacherqa.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of ListDataManager lists, kept in the logged-on user's userDB: one row per list type and
 * item sequence id, holding the item as JSON (nested objects included). findAll orders a list by
 * the items' timestamps (descending or ascending) and then by the order rows were stored in;
 * saveOrUpdate2Top puts its row before all others of the same timestamp. Calls come from OkHttp
 * threads and the main thread and are serialised here; without a userDB (logged off) reads give
 * nothing and writes are dropped.
 */
public class ListDataDBUtil {

    private static final String TAG = "ListDataDBUtil";
    private static final String DEFAULT_TYPE = "DEFAULT";
    private static final Object mLock = new Object();
    private static long lastSort;

    @Table(name = "list_data")
    public static class ListDataRow extends DBEntity {
        public String type;
        public String seq_id;
        public long timestemp;
        public long sort;
        public String content;
    }

    public static <T extends ListDataModel> List<T> findAll(Class<T> clazz, String type, boolean desc) {
        List<T> result = new ArrayList<T>();
        synchronized (mLock) {
            DbUtils db = getDB();
            if (db == null) {
                return result;
            }
            try {
                List<ListDataRow> rows = db.findAll(ListDataRow.class, "type = ?", new String[]{type},
                        "timestemp " + (desc ? "DESC" : "ASC") + ", sort ASC");
                for (ListDataRow row : rows) {
                    T bean = JSON.parseObject(row.content, clazz);
                    if (bean != null) {
                        result.add(bean);
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
        return result;
    }

    public static void deleteAll(String type) {
        synchronized (mLock) {
            DbUtils db = getDB();
            if (db == null) {
                return;
            }
            try {
                db.delete(ListDataRow.class, "type = ?", new String[]{type});
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
    }

    public static void delete(String type, ListDataModel bean) {
        synchronized (mLock) {
            DbUtils db = getDB();
            if (db == null || bean == null) {
                return;
            }
            try {
                db.delete(ListDataRow.class, "type = ? AND seq_id = ?", new String[]{type, seqId(bean)});
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
    }

    /**
     * New items go after the stored ones; stored items keep their place.
     */
    public static <T extends ListDataModel> void saveOrUpdateAll(List<T> list, String type) {
        synchronized (mLock) {
            DbUtils db = getDB();
            if (db == null || list == null) {
                return;
            }
            try {
                List<ListDataRow> rows = new ArrayList<ListDataRow>();
                for (T bean : list) {
                    if (bean != null) {
                        rows.add(toRow(db, bean, type, false));
                    }
                }
                db.saveOrUpdateAll(rows);
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
    }

    public static void saveOrUpdate(ListDataModel bean, String type) {
        save(bean, type, false);
    }

    /**
     * Stores the item under its own getModelType() ("DEFAULT" when it has none).
     */
    public static void saveOrUpdate(ListDataModel bean) {
        if (bean == null) {
            return;
        }
        String type = bean.getModelType();
        save(bean, type != null ? type : DEFAULT_TYPE, false);
    }

    /**
     * Stores the item so that a later findAll of its type returns it first (among rows of the
     * same timestamp).
     */
    public static void saveOrUpdate2Top(ListDataModel bean, String type) {
        save(bean, type, true);
    }

    private static void save(ListDataModel bean, String type, boolean toTop) {
        synchronized (mLock) {
            DbUtils db = getDB();
            if (db == null || bean == null) {
                return;
            }
            try {
                db.saveOrUpdate(toRow(db, bean, type, toTop));
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
    }

    private static ListDataRow toRow(DbUtils db, ListDataModel bean, String type, boolean toTop) {
        String seqId = seqId(bean);
        ListDataRow row = db.findFirst(ListDataRow.class, "type = ? AND seq_id = ?", new String[]{type, seqId});
        if (row == null) {
            row = new ListDataRow();
            row.type = type;
            row.seq_id = seqId;
            row.sort = toTop ? -nextSort() : nextSort();
        } else if (toTop) {
            row.sort = -nextSort();
        }
        row.timestemp = bean.getTimestemp();
        row.content = JSON.toJSONString(bean);
        return row;
    }

    /**
     * Increasing over the process and, through the clock, over restarts.
     */
    private static long nextSort() {
        lastSort = Math.max(lastSort + 1, System.currentTimeMillis());
        return lastSort;
    }

    private static String seqId(ListDataModel bean) {
        return String.valueOf(bean.getListItemSeqId());
    }

    private static DbUtils getDB() {
        AppContext appContext = AppContext.getInstance();
        return appContext == null ? null : appContext.userDB;
    }
}
