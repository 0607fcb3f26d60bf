/*
 * Checks NotesDatabase against a fresh instance for each test: setInstance(null) clears the
 * singleton, so the next getInstance builds a new database. A new database holds one note with
 * null text and sortId 0. Inserted notes take the next sortIds. updateNote and deleteNote return
 * false once the row is gone.
 */
package app.notes

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotesDatabaseTest {
    private lateinit var database: NotesDatabase

    @Before
    fun newDatabase() {
        NotesDatabase.setInstance(null)
        database = NotesDatabase.getInstance(RuntimeEnvironment.getApplication())
    }

    @Test
    fun newDatabaseHoldsOneEmptyNote() {
        val note = database.allNotes.single()
        assertNull(note.text)
        assertEquals(0L, note.sortId)
    }

    @Test
    fun insertNoteSortsLast() {
        val first = database.insertNote()
        val second = database.insertNote()

        assertEquals(listOf(0L, 1L, 2L), database.allNotes.map { it.sortId })
        // drop(1) skips the initial note, so the remaining ids line up with the two inserts in
        // order.
        assertEquals(listOf(first.id, second.id), database.allNotes.drop(1).map { it.id })
    }

    @Test
    fun updateAndDeleteReportWhetherARowWasThere() {
        val note = database.insertNote()
        note.text = "text"
        assertTrue(database.updateNote(note))
        assertEquals("text", database.getNote(note.id)!!.text)

        assertTrue(database.deleteNote(note))
        assertFalse(database.deleteNote(note))
        assertFalse(database.updateNote(note))
        assertNull(database.getNote(note.id))
    }
}
