/*
 * Opens the "drumpads" SQLite database at schema version 3, which holds a "saved" table read into
 * SoundItem objects and a "drums" table of per-activity progress values. The helper never assigns
 * the public database field, so a caller must set it before getSavedItems or close.
 */
package com.drabetor.simpledrumsrock.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabetor.simpledrumsrock.model.SoundItem;

import java.util.ArrayList;

public final class DatabaseHelper extends SQLiteOpenHelper {
   public SQLiteDatabase database;
   private final Context context;

   public DatabaseHelper(final Context context) {
      super(context, "drumpads", null, 3);
      this.context = context;
   }

   /**
    * Column 0 (rowid) is skipped, columns 1 to 12 pass title and in1 to in11 in order, and sid is
    * not read. An empty table gives an empty list, and an exception during reading returns null.
    */
   public final ArrayList<SoundItem> getSavedItems() {
      Cursor cursor = database.rawQuery("SELECT * FROM saved", null);
      if (cursor != null) {
         try {
            final ArrayList<SoundItem> list = new ArrayList<SoundItem>();
            while (cursor.moveToNext()) {
               list.add(new SoundItem(cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11), cursor.getInt(12)));
            }
            return list;
         }

         catch (Exception e) {
            e.printStackTrace();
         }

         finally {
            cursor.close();
         }
      } else {
         cursor.close();
      }
      return null;
   }

   public final void close() {
      this.database.close();
   }

   public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
      sqLiteDatabase.execSQL("CREATE TABLE saved (rowid INTEGER PRIMARY KEY, title TEXT, in1 INTEGER, in2 INTEGER, in3 INTEGER, in4 INTEGER, in5 INTEGER, in6 INTEGER, in7 INTEGER, in8 INTEGER, in9 INTEGER, in10 INTEGER, in11 INTEGER, sid INTEGER);");
      sqLiteDatabase.execSQL("CREATE TABLE drums (rowid INTEGER PRIMARY KEY, activity INTEGER, progressid INTEGER, progressvalue FLOAT);");
   }

   /**
    * Only a version 2 database gains the drums table, which onCreate already makes for new
    * installs; other old versions are left unchanged.
    */
   public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
      if (oldVersion == 2) {
         sqLiteDatabase.execSQL("CREATE TABLE drums (rowid INTEGER PRIMARY KEY, activity INTEGER, progressid INTEGER, progressvalue FLOAT);");
      }
   }
}
