// Stand-in: an obfuscated kotlin-reflect type name (a Kotlin type) that no served kotlin-reflect holds.
package kotlin.reflect.jvm.internal.impl.types

abstract class d
