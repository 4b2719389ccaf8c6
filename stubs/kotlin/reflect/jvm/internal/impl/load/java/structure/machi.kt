// Stand-in: an obfuscated kotlin-reflect type name (a Java type) that no served kotlin-reflect holds.
package kotlin.reflect.jvm.internal.impl.load.java.structure

interface machi
