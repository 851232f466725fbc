/*
 * Keeps saved login accounts in a local SQLite database through DbUtils, as a single lazily built
 * instance. The database opens only if SdkConfig has an activity when getInstance is first called.
 * Otherwise mDBUtils stays null for the life of the process, and every method does nothing,
 * returning null or the account passed in. Ordinary accounts are matched by login_account, while
 * type 3 and type 4 rows are matched by type alone. Saves copy the stored row's id and merge its
 * ext before writing, and a version change adds any Account columns the table lacks.
 */
package com.landaRen.sdk.platform.common.utils;

import android.database.Cursor;

import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.support.db.DbException;
import com.landaRen.support.db.DbUtils;
import com.landaRen.support.db.sqlite.Selector;
import com.landaRen.support.db.sqlite.WhereBuilder;
import com.landaRen.support.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBManager {

    /**
     * Null when no activity existed at construction; every method checks this first through
     * checkNotNull.
     */
    private DbUtils mDBUtils;

    private DBManager() {
        if (SdkConfig.getInstance().getActivity() != null) {
            // Opens the database at schema version 3 with a listener for version changes.
            mDBUtils = DbUtils.create(SdkConfig.getInstance().getActivity(), "mihoyo_account", 3, new DbUtils.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                    if (newVersion != oldVersion) {
                        updateTable(db, Account.class);
                    }
                }
            });
        }
    }

    /**
     * The Inner holder is initialised on first use, so the instance, and with it the database, is
     * built once, on the first call, under the JVM's class-initialisation lock.
     */
    public static DBManager getInstance() {
        return DBManager.Inner.INSTANCE;
    }


    /**
     * The stored row with the same login account lends its id, so the write updates that row
     * instead of adding a second one. Its ext absorbs the new ext through addExt, and the merged
     * value then replaces the incoming account's ext.
     */
    public Account saveOrUpdate(Account account) {
        if (account == null) {
            return null;
        }
        if (checkNotNull()) {
            Account first = mDBUtils.findFirst(Selector.from(Account.class).where("login_account", "=", account.getLoginAccount()));
            if (first != null) {
                account.setId(first.getId());
                first.addExt(account.getExt());
                account.setExt(first.getExt());
            }

            mDBUtils.saveOrUpdate(account);
        }
        // Returns the same object passed in, changed in place; it comes back unsaved when the
        // database is missing.
        return account;
    }

    public Account saveTapTapAccount(Account account) {
        if (account == null) {
            return null;
        }
        if (checkNotNull()) {
            // Matched by type 4 alone, so a new type 4 account takes over the first stored one,
            // whatever its login account.
            Account first = mDBUtils.findFirst(Selector.from(Account.class).where("type", "=", 4));
            if (first != null) {
                account.setId(first.getId());
                first.addExt(account.getExt());
                account.setExt(first.getExt());
            }

            mDBUtils.saveOrUpdate(account);
        }
        return account;
    }


    /**
     * Same merge as saveTapTapAccount, but for the first type 3 row; account must be non-null
     * here.
     */
    public Account saveGuestAccount(Account account){
        if (checkNotNull()) {
            Account first = mDBUtils.findFirst(Selector.from(Account.class).where("type", "=", 3));
            if (first != null) {
                account.setId(first.getId());
                first.addExt(account.getExt());
                account.setExt(first.getExt());
            }

            mDBUtils.saveOrUpdate(account);

        }
        return account;
    }

    /**
     * Null when no row matches or the database is missing.
     */
    public Account getFirstByUsername(String username) {
        Account first = null;
        if (checkNotNull()) {
            first = mDBUtils.findFirst(Selector.from(Account.class).where("login_account", "=", username));
        }
        return first;
    }


    /**
     * Replaces ext outright instead of merging as the save methods do; nothing happens when no row
     * has this login account.
     */
    public void updataExtByUsername(String username, String ext) {
        if (checkNotNull()) {
            Account first = mDBUtils.findFirst(Selector.from(Account.class).where("login_account", "=", username));
            if (first != null) {
                first.setExt(ext);
                mDBUtils.saveOrUpdate(first);
            }
        }
    }

    /**
     * Looks the row up by login account, so the passed object's own id plays no part, and account
     * must be non-null while the database is open.
     */
    public void delete(Account account) {
        if (checkNotNull()) {
            Account first = mDBUtils.findFirst(Selector.from(Account.class).where("login_account", "=", account.getLoginAccount()));
            if (first != null) {
                mDBUtils.delete(first);
            }
        }
    }

    public Account getFirst() {
        Account first = null;
        if (checkNotNull()) {
            // Uses the same login_time ordering as getAllByLoginTime, so this is the first entry
            // of that list.
            first = mDBUtils.findFirst(Selector.from(Account.class).orderBy("login_time", true));
        }
        return first;
    }
    public Account getFirstByType(int type) {
        Account first = null;
        if (checkNotNull()) {
            first = mDBUtils.findFirst(Selector.from(Account.class).where("type", "=", type).orderBy("login_time", true));
        }
        return first;
    }
    public void deleteGuest() {
        if (checkNotNull()) {
            // Removes every type 3 row at once, not just the first.
            mDBUtils.delete(Account.class, WhereBuilder.b("type", "=", 3));
        }
    }

    public void deleteById(int id) {
        if (checkNotNull()) {
            mDBUtils.deleteById(Account.class, id);
        }
    }


    /**
     * Null, not an empty list, when the database is missing.
     */
    public List<Account> getAllByLoginTime() {
        List<Account> accountList = null;
        if (checkNotNull()) {
            accountList = mDBUtils.findAll(Selector.from(Account.class).orderBy("login_time", true));
        }
        return accountList;
    }

    public List<Account> getAllByTypeOrderByLoginTime(int type) {
        List<Account> accountList = null;
        if (checkNotNull()) {
            accountList = mDBUtils.findAll(Selector.from(Account.class).where("type","=",type).orderBy("login_time", true));
        }
        return accountList;
    }




    private boolean checkNotNull() {
        return mDBUtils != null;
    }

    private static class Inner {
        private static final DBManager INSTANCE = new DBManager();
    }

    /**
     * Reads the table's current column names from a select *, since a cursor reports its columns
     * even with no rows. It then walks Account.getColumn, a map from column name to type code, and
     * adds each missing column with ALTER TABLE. For example, a new key with code 1 becomes a TEXT
     * column, one with code 2 becomes an INTEGER column, and a key the table already has is
     * skipped.
     */
    private void updateTable(DbUtils db, Class<?> myClass) {
        try {
            if (db.tableIsExist(myClass)) {
                // The table is named directly here, so this name must stay in step with the table
                // that tableIsExist checks for Account.
                String sql = "select * from mihoyoSdkAccount";
                Map<String, String> exitColumn = new HashMap<>();

                Cursor cursor = db.execQuery(sql);
                int count = cursor.getColumnCount();
                for (int i = 0; i < count; i++) {
                    LogUtils.i("find in table push_info column " + cursor.getColumnName(i));
                    exitColumn.put(cursor.getColumnName(i), cursor.getColumnName(i));
                }
                cursor.close();

                Map<String, Integer> curColsunm = Account.getColumn();
                Set<String> keySet = curColsunm.keySet();
                Iterator<String> iterator = keySet.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    LogUtils.i("find in entity field " + key);
                    if (exitColumn.containsKey(key)) {
                        continue;
                    }
                    exitColumn.put(key, key);
                    LogUtils.i("need add field " + key);
                    // column type 1 is stored as text; 0, 2 and 3 as integer; other types are not added
                    if (1 == curColsunm.get(key)) {
                        String sqlAlterTable = "alter table mihoyoSdkAccount add " + key + " TEXT ";
                        db.execNonQuery(sqlAlterTable);
                        LogUtils.i("exec sql:" + sqlAlterTable);
                    } else if (0 == curColsunm.get(key) || 2 == curColsunm.get(key) || 3 == curColsunm.get(key)) {
                        String sqlAlterTable = "alter table mihoyoSdkAccount add " + key + " INTEGER ";
                        db.execNonQuery(sqlAlterTable);
                        LogUtils.i("exec sql:" + sqlAlterTable);
                    }


                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
