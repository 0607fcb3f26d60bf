/*
 * Keeps notes in a SQLite table named notes, with id, title, text and sortId columns, through one
 * shared SQLiteOpenHelper. Callers get the helper from getInstance(context), which creates it
 * once. They then read with getAllNotes or getNote, add blank notes with insertNote, and change or
 * remove rows with updateNote and deleteNote. Each method opens the database, does its work and
 * closes it before returning, so no connection is held between calls. New notes go after the
 * highest stored sortId, and getAllNotes lists them in ascending sortId order.
 */
package app.notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.model.Note;

public final class NotesDatabase extends SQLiteOpenHelper {
    /**
     * Stays null until the Companion's getInstance(context) runs, so the no-argument getInstance
     * returns null before that.
     */
    private static NotesDatabase instance;
    public static final Companion Companion = new Companion();

    public static final NotesDatabase getInstance() {
        return instance;
    }

    // The one-argument form that Kotlin callers use; Kotlin reads NotesDatabase.Companion as the class.
    public static final NotesDatabase getInstance(Context context) {
        return Companion.getInstance(context);
    }

    private NotesDatabase(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }

    public static final void setInstance(NotesDatabase notesDatabase) {
        instance = notesDatabase;
    }

    /**
     * MAX always yields exactly one row, so moveToFirst succeeds even when the table is empty.
     */
    private final long queryMaxSortId() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT MAX(sortId) FROM notes", null);
        long maxSortId = 0L;
        if (cursor.moveToFirst()) {
            maxSortId = cursor.getLong(0);
        }
        cursor.close();
        database.close();
        return maxSortId;
    }

    public final List<Note> getAllNotes() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.rawQuery("SELECT id, title, note, sortId FROM notes ORDER BY sortId ASC", null);
        List<Note> notes = new ArrayList();
        // moveToFirst is false for an empty table, which leaves the list empty instead of reading
        // a row that is not there.
        if (c.moveToFirst()) {
            do {
                long id = c.getLong(0);
                String title = c.getString(1);
                String desc = c.getString(2);
                long sortId = c.getLong(3);

                // The id is set separately because the Note constructor takes only the title, text
                // and sortId.
                Note note = new Note(title, desc, sortId);
                note.setId(id);
                notes.add(note);
            } while (c.moveToNext());
        }
        c.close();
        database.close();
        return notes;
    }

    public final boolean updateNote(Note note) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put("title", note == null ? null : note.getTitle());
        val.put("note", note == null ? null : note.getText());
        val.put("sortId", note == null ? null : Long.valueOf(note.getSortId()));

        // Rows are matched by id only, and a count of 0 means no row had that id, so the method
        // returns false.
        int result = db.update("notes", val, "id = ?", new String[]{String.valueOf(note == null ? null : Long.valueOf(note.getId()))});
        db.close();
        return result > 0;
    }

    public final boolean deleteNote(Note note) {
        if (note == null) {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        int deleted = db.delete("notes", "id = ?", new String[]{String.valueOf(note.getId())});
        db.close();
        return deleted > 0;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS notes (id INTEGER PRIMARY KEY, title TEXT, note TEXT, sortId INTEGER)");
        // Seeds one note with no title or text at sortId 0, so a new database starts with a single
        // blank note.
        database.execSQL("INSERT INTO notes (title, note, sortId) VALUES (NULL, NULL, 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Reruns the create statements: IF NOT EXISTS keeps the existing table and its rows, and
        // the seed insert adds one more blank note.
        onCreate(database);
    }

    public final Note insertNote() {
        // The new note goes one past the current maximum; for example, with stored sortIds 0 and 4
        // it gets 5.
        long sortId = queryMaxSortId() + 1;

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sortId", sortId);

        // The row id that insert returns becomes the note's id, and insert returns -1 if the row
        // could not be added.
        long id = db.insert("notes", "title, note", values);
        Note note = new Note(null, null, sortId);
        note.setId(id);
        db.close();
        return note;
    }

    public final Note getNote(long id) {
        SQLiteDatabase db = getReadableDatabase();
        // If no row has this id, the cursor is empty and the method returns null.
        Cursor cursor = db.query("notes", new String[]{"id", "title", "note", "sortId"}, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        Note note = null;
        if (cursor.moveToFirst()) {
            long noteId = cursor.getLong(0);
            String title = cursor.getString(1);
            String desc = cursor.getString(2);
            long sortId = cursor.getLong(3);
            note = new Note(title, desc, sortId);
            note.setId(noteId);
        }
        cursor.close();
        db.close();
        return note;
    }

    public static final class Companion {
        private Companion() {
        }

        // Creates the shared helper on first use.
        public final NotesDatabase getInstance(Context context) {
            if (NotesDatabase.getInstance() == null) {
                // The database file is named notes and uses schema version 1; raising that number
                // makes onUpgrade run on existing databases.
                NotesDatabase.setInstance(new NotesDatabase(context, "notes", null, 1));
            }
            return NotesDatabase.getInstance();
        }
    }
}
