// Stand-in for SQLCipher's net.sqlcipher.DatabaseUtils (not served here): only InsertHelper's
// replace, handed on to the stand-in SQLiteDatabase (no encryption).
package net.sqlcipher;

import android.content.ContentValues;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseUtils {

    public static class InsertHelper {
        private final SQLiteDatabase database;
        private final String table;

        public InsertHelper(SQLiteDatabase database, String table) {
            this.database = database;
            this.table = table;
        }

        /** Inserts the row, replacing any row it conflicts with; returns the row id or -1. */
        public long replace(ContentValues values) {
            return database.replace(table, null, values);
        }

        public void close() {
        }
    }
}
