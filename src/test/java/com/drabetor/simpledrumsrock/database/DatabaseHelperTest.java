/*
 * Creates the drumpads database by hand as a version-2 file with one saved row. It then opens the
 * file through DatabaseHelper and expects a drums table to exist and getSavedItems to return that
 * row as a SoundItem.
 */
package com.drabetor.simpledrumsrock.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetor.simpledrumsrock.model.SoundItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void versionTwoGainsDrumsTableAndSavedRowsComeBackAsSoundItems() {
        Context context = RuntimeEnvironment.getApplication();
        // openOrCreateDatabase does not create missing folders, so the databases directory is made
        // first.
        context.getDatabasePath("drumpads").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("drumpads"), null);
        old.execSQL("CREATE TABLE saved (rowid INTEGER PRIMARY KEY, title TEXT, in1 INTEGER, in2 INTEGER, in3 INTEGER, in4 INTEGER, in5 INTEGER, in6 INTEGER, in7 INTEGER, in8 INTEGER, in9 INTEGER, in10 INTEGER, in11 INTEGER, sid INTEGER);");
        old.execSQL("INSERT INTO saved VALUES (1, ?, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 99)", new Object[]{"Rock"});
        // SQLiteOpenHelper reads this stored version, not the tables, to decide which version the
        // file is at.
        old.setVersion(2);
        old.close();

        DatabaseHelper helper = new DatabaseHelper(context);
        helper.database = helper.getWritableDatabase();
        // sqlite_master lists each table by name, so a first row means the drums table exists.
        Cursor drums = helper.database.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{"drums"});
        assertTrue(drums.moveToFirst());
        drums.close();

        List<SoundItem> items = helper.getSavedItems();
        assertEquals(1, items.size());
        assertEquals("Rock", items.get(0).title);
        // The row holds 1 in in1 and 11 in in11, so these two checks show the first and last
        // columns map in order.
        assertEquals(1, items.get(0).in1);
        assertEquals(11, items.get(0).in11);
        helper.close();
    }
}
