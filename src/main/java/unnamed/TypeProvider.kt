/*
 * Extends TypeBase with a getter for an internal Kotlin reflection type.
 */
package unnamed

interface TypeProvider : TypeBase{
    fun getType(): kotlin.reflect.jvm.internal.impl.types.KotlinType
}
