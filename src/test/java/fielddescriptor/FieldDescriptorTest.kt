/*
 * Checks that FieldDescriptor.of gives equal values with equal hashes exactly when the names
 * match, so the values work as map keys. It also fixes the toString form with an empty property
 * list.
 */
package fielddescriptor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class FieldDescriptorTest {
    @Test
    fun equalExactlyWhenTheNamesAre() {
        assertEquals(FieldDescriptor.of("id"), FieldDescriptor.of("id"))
        assertNotEquals(FieldDescriptor.of("id"), FieldDescriptor.of("name"))

        val byField = hashMapOf(FieldDescriptor.of("id") to 1, FieldDescriptor.of("name") to 2)
        assertEquals(2, byField[FieldDescriptor.of("name")])
        assertEquals("FieldDescriptor{name=id, properties=[]}", FieldDescriptor.of("id").toString())
    }
}
