/*
 * Checks VersionRequirements.create against Kotlin metadata tables built with the protobuf classes
 * bundled in kotlin-reflect. An empty table yields the shared EMPTY instance. A filled table
 * answers getRequirement by position, and gives null outside that range.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import java.io.ByteArrayOutputStream
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite

class VersionRequirementsTest {

    @Test
    fun requirementsByIdFromTheTable() {
        val empty = VersionRequirements.create(ProtoBuf.VersionRequirementTable.getDefaultInstance())
        assertSame(VersionRequirements.getEMPTY(), empty); assertNull(empty.getRequirement(0))
        val first = ProtoBuf.VersionRequirement.newBuilder().setVersion(1).build()
        val second = ProtoBuf.VersionRequirement.newBuilder().setVersion(2).setErrorCode(5).build()
        val bytes = ByteArrayOutputStream()
        // Both requirements go under field 1, the table's repeated requirement field, so parsing
        // returns them in the order they were written. flush() is needed because the stream
        // buffers up to 64 bytes; without it, bytes would stay empty.
        CodedOutputStream.newInstance(bytes, 64).apply { writeMessage(1, first); writeMessage(1, second); flush() }
        val table = ProtoBuf.VersionRequirementTable.PARSER.parseFrom(bytes.toByteArray().inputStream(), ExtensionRegistryLite.getEmptyRegistry())
        val reqs = VersionRequirements.create(table)
        // Ids are list positions: 0 is the first requirement (version 1) and 1 is the second
        // (error code 5).
        assertEquals(1, reqs.getRequirement(0)?.version); assertEquals(5, reqs.getRequirement(1)?.errorCode)
        // With two entries, id 2 is one past the end and -1 is below the start; both give null
        // instead of throwing.
        assertNull(reqs.getRequirement(2)); assertNull(reqs.getRequirement(-1))
    }
}
