/*
 * A page listener whose four callbacks all have empty bodies. It can be registered where page
 * events must be accepted but have no effect.
 */
package com.obraren.game.commongamenew.drama.activity

import com.kwad.sdk.api.KsContentPage

class EmptyPageListener : KsContentPage.PageListener {
    override fun onPageResume(item: KsContentPage.ContentItem?) {}
    override fun onPagePause(item: KsContentPage.ContentItem?) {}
    override fun onPageEnter(item: KsContentPage.ContentItem?) {}
    override fun onPageLeave(item: KsContentPage.ContentItem?) {}
}
