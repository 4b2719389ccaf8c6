/*
 * Declares one contract mapping a JavaType to a MappedJavaElement.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaType

public interface JavaTypeMapper {

    public fun map(type: JavaType): MappedJavaElement
}
