/*
 * Declares two empty marker interfaces that carry no members.
 */
package unnamed

/** Marker bases of [TypeProvider] and of what [JavaTypeMapper] maps to. */
interface TypeBase

interface MappedJavaElement
