/*
 * Only text and id can change after construction; title and sortId stay fixed.
 */
package app.model

/**
 * One row of the notes table. The id is set once the row is read or inserted.
 */
class Note(val title: String?, var text: String?, val sortId: Long) {
    var id: Long = 0
}
