/*
 * Wraps the requirement list of a version requirement table so entries can be looked up by index.
 * Tables with no entries share one empty instance.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf

/**
 * Container for the [ProtoBuf.VersionRequirement] entries of a [ProtoBuf.VersionRequirementTable].
 */
class VersionRequirements private constructor(private val requirements: List<ProtoBuf.VersionRequirement>) {
    /**
     * An id outside the list, including a negative id, yields null instead of throwing.
     */
    fun getRequirement(id: Int): ProtoBuf.VersionRequirement? =
        requirements.getOrNull(id)

    companion object {
        private val EMPTY = VersionRequirements(emptyList())

        fun getEMPTY(): VersionRequirements {
            return EMPTY
        }
        fun create(table: ProtoBuf.VersionRequirementTable): VersionRequirements =
            if (table.requirementCount == 0) EMPTY else VersionRequirements(table.requirementList)
    }
}
