package unnamed

import kotlin.reflect.jvm.internal.impl.load.java.structure.machi

public interface JavaTypeMapper {

    public fun map(type: machi): MappedJavaElement
}
