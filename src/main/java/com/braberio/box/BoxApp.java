/*
 * Application object that holds shared state: the loaded tables, device and screen values set by
 * the launching activity, and cached history and favorites lists mirrored in the boxurls SQLite
 * table. Each list is read from the database once, newest first. Later changes update the cached
 * list and the matching rows together, opening and closing the database on every call. Lookup
 * helpers search the tables by id and map table and group ids to fixed strings.
 */
package com.braberio.box;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.braberio.box.models.Group;
import com.braberio.box.models.Item;
import com.braberio.box.models.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BoxApp extends Application {

    /** App data. */
    public List<Table> data;

    /**
     * Lazily loaded caches. Null means not yet read from the database, which the delete methods
     * check before acting.
     */
    private List<Item> history;
    private List<Item> favorites;

    /** View screen height. */
    public static int screenHeight;
    /** View screen width. */
    public static int screenWidth;
    /** Device id. */
    public static String deviceId;
    /** Phone number of a sim card. */
    public static String phoneNumber;
    /** Device model. */
    public static String deviceModel;
    /** Latitude of the device. */
    public static double lat;
    /** Longitude of the device. */
    public static double lng;

    /** History type id. */
    public static final int HISTORY = "history".hashCode();
    /** Favorates type id. */
    public static final int FAVORITES = "favorites".hashCode();

    /**
     * Set to the launching activity by BaseActivity.initAppConfig.
     */
    public static Context main;

    public List<Item> getHistoryList (){
        // Loads only once; later calls return the same list object, so callers see the changes
        // made through the add and delete methods.
        if(history != null)
            return history;

        // Created before the query, so an exception mid-read still returns the rows read so far
        // and marks the list as loaded.
        history = Collections.synchronizedList(new ArrayList<Item>());
        SQLiteDatabase db = this.openOrCreateDatabase("boxdb", Context.MODE_PRIVATE,null);
        // Type 0 selects history rows. Sorting by accessedAt DESC puts the most recent visit at
        // index 0.
        Cursor c = db.query("boxurls", new String[]{"id", "icon", "url", "name", "accessedAt"}, "type=?", new String[]{"0"}, null, null, "accessedAt DESC");
        try {
            Log.i("3gBoxDebug", "load history list from db, item count->" + c.getCount());
            while(c.moveToNext()) {
                Item item = new Item();
                item.id = c.getInt(c.getColumnIndex("id"));
                item.icon = c.getString(c.getColumnIndex("icon"));
                item.url = c.getString(c.getColumnIndex("url"));
                item.name = c.getString(c.getColumnIndex("name"));
                item.accessedAt = c.getLong(c.getColumnIndex("accessedAt"));
                history.add(item);
            }
            return history;
        }catch (Exception e) {
            e.printStackTrace();
            return history;
        }finally {
            c.close();
            db.close();
        }

    }

    public List<Item> getFavoritesList() {
        if(favorites != null)
            return favorites;

        favorites = Collections.synchronizedList(new ArrayList<Item>());
        SQLiteDatabase db = this.openOrCreateDatabase("boxdb", Context.MODE_PRIVATE,null);
        // Type 1 selects favorites, newest first like history.
        Cursor c = db.query("boxurls", new String[]{"id", "icon", "url", "name", "accessedAt"}, "type=?", new String[]{"1"}, null, null, "accessedAt DESC");
        Log.i("3gBoxDebug", "load history list from db, item count->" + c.getCount());
        try {
            while (c.moveToNext()) {
                Item item = new Item();
                item.id = c.getInt(c.getColumnIndex("id"));
                item.icon = c.getString(c.getColumnIndex("icon"));
                item.url = c.getString(c.getColumnIndex("url"));
                item.name = c.getString(c.getColumnIndex("name"));
                item.accessedAt = c.getLong(c.getColumnIndex("accessedAt"));
                favorites.add(item);
            }
            return favorites;
        } catch (Exception e) {
                e.printStackTrace();
                return favorites;
        } finally {
            c.close();
            db.close();
        }
    }

    /**
     * Empties the in-memory list and deletes the history rows. Returns null if the list was never
     * loaded.
     */
    public List<Item> clearHistoryList () {
        if (history != null) {
            history.clear();
        }
        deleteRows("type=?", "0");
        return history;
    }

    public List<Item> deleteItemFromHistoryList(Item item) {
        if (history != null) {
            // contains and remove compare with Item.equals. The row is then deleted by url, so
            // every history row with that url is removed.
            if(history.contains(item)) {
                history.remove(item);
                deleteRows("url=? and type=?", String.valueOf(item.url), "0");
            }
        }
        return history;
    }

    /**
     * Empties only the in-memory list and returns it, or null if the list was never loaded.
     */
    public List<Item> clearFavoritesList () {
        if (favorites != null) {
            favorites.clear();
        }
        return favorites;
    }

    /**
     * Removes the in-memory entry and its database row. Returns null if the list was never loaded.
     */
    public List<Item> deleteItemFromFavoritesList(Item item) {
        if (favorites != null) {
            if(favorites.contains(item)) {
                favorites.remove(item);
                deleteRows("url=? and type=?", String.valueOf(item.url), "1");
            }
        }
        return favorites;
    }

    /**
     * Deletes every boxurls row matching the where clause, binding args to its ? placeholders in
     * order.
     */
    private void deleteRows(String where, String... args) {
        SQLiteDatabase db = this.openOrCreateDatabase("boxdb", Context.MODE_PRIVATE,null);
        try {
            db.delete("boxurls", where, args);
        } finally {
            db.close();
        }
    }

    /**
     * Items with a null url are ignored. A url already present, matched case-insensitively with
     * both urls trimmed, is moved to the front and its row updated instead of inserting a second
     * one. Over 30 entries, the oldest is dropped with its row.
     */
    public void addToHistory(Item item) {
        if (item == null || item.url == null) {
            return;
        }

        // Loads the list first so that a duplicate among the stored rows can be found.
        if(history == null) {
            getHistoryList();
        }
        Item foundItem = null;
        for (Item i : history) {
            if (i.url.trim().equalsIgnoreCase(item.url.trim())) {
                foundItem = i;
                break;
            }
        }

        // Moving the match to index 0 keeps the list newest first, the same order used when
        // loading.
        if (foundItem != null)
            history.remove(foundItem);
        history.add(0, item);

        // Stamped before the row is written, so the list entry and the row carry the same time.
        item.accessedAt = System.currentTimeMillis();

        SQLiteDatabase db = this.openOrCreateDatabase("boxdb", Context.MODE_PRIVATE,null);
        try {
            ContentValues values = new ContentValues();
            values.put("icon", item.icon);
            values.put("url", item.url);
            values.put("name", item.name);
            values.put("accessedAt", item.accessedAt);
            values.put("type", 0);
            if (foundItem != null) {
                // The update finds the old row by its stored url and rewrites it with the new
                // item's url, name, icon and time, so a url keeps a single row.
                db.update("boxurls", values, "url=? and type=?", new String[] {String.valueOf(foundItem.url), "0"});
            }else {
                db.insert("boxurls", null , values);
            }
            // When the list reaches 31 entries, the last one, which is the oldest, leaves the list
            // and its rows are deleted.
            if (history.size() > 30) {
                db.delete("boxurls", "url=? and type=?", new String[] {String.valueOf(history.remove(history.size()-1).url), "0"});
            }
            }finally {
            db.close();
        }
    }

    public void addToFavorites(Item item) {
        if (item == null || item.url == null) {
            return;
        }

        if(favorites == null) {
            getFavoritesList();
        }
        Item foundItem = null;
        // Same move-to-front matching as addToHistory, but favorites have no size limit.
        for (Item i : favorites) {
            if (i.url.trim().equalsIgnoreCase(item.url.trim())) {
                foundItem = i;
                break;
            }
        }

        if (foundItem != null)
            favorites.remove(foundItem);
        favorites.add(0, item);

        item.accessedAt = System.currentTimeMillis();

        SQLiteDatabase db = this.openOrCreateDatabase("boxdb", Context.MODE_PRIVATE,null);
        try {
            ContentValues values = new ContentValues();
            values.put("icon", item.icon);
            values.put("url", item.url);
            values.put("name", item.name);
            values.put("accessedAt", item.accessedAt);
            values.put("type", 1);
            if (foundItem != null) {
                db.update("boxurls", values, "url=? and type=?", new String[] {String.valueOf(foundItem.url), "1"});
            }else {
                db.insert("boxurls", null , values);
            }
            }finally {
            db.close();
        }
    }

    /**
     * Find item in data.
     */
    public Item findOriginalItem(int tableId, int groupId, int itemId) {
        // Stops at the first table and group whose ids match, even if the item is missing there,
        // and returns null when any level has no match. data must be non-null. For ids 2, 3 and 5,
        // it finds table 2, then group 3 inside it, then item 5 inside that group.
        Item item = null;
        for (Table t : data) {
            if (t.id == tableId) {
                for (Group g : t.groups) {
                    if (groupId == g.id) {
                        for (Item i : g.items) {
                            if (i.id == itemId) {
                                item = i;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        return item;
    }

    public static String getPidByTableAndGroup(int tableId, int groupId) {
        Log.i("3gBoxDebug", "get pid, tableId->" + tableId + "    groupId->" + groupId);

        // For table 44, groups 1 to 13 map to "59" through "71" (group id plus 58), and group 14
        // maps to "100".
        if(tableId == 44) {
            switch(groupId) {
                case 1:
                    return "59";
                case 2:
                    return "60";
                case 3:
                    return "61";
                case 4:
                    return "62";
                case 5:
                    return "63";
                case 6:
                    return "64";
                case 7:
                    return "65";
                case 8:
                    return "66";
                case 9:
                    return "67";
                case 10:
                    return "68";
                case 11:
                    return "69";
                case 12:
                    return "70";
                case 13:
                    return "71";
                case 14:
                    return "100";
            }
        }

        // For table 68, groups 1 to 5 map to "72" through "76" (group id plus 71).
        if(tableId == 68) {
            switch(groupId) {
                case 1:
                    return "72";
                case 2:
                    return "73";
                case 3:
                    return "74";
                case 4:
                    return "75";
                case 5:
                    return "76";
            }
        }

        // Every other pair falls through to here; table 44 with group 15, for example, returns
        // "38".
        return "38";
    }
}
