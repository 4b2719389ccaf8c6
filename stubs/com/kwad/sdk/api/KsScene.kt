// Stands in for the tube service's scene (com.kwad.sdk): the position id a page is loaded for.
package com.kwad.sdk.api

class KsScene private constructor(val posId: Long) {
    class Builder(private val posId: Long) {
        fun build() = KsScene(posId)
    }
}
