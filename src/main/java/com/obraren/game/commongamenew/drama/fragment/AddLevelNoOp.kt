/*
 * Singleton Action whose empty invoke does nothing, usable as a placeholder callback.
 */
package com.obraren.game.commongamenew.drama.fragment

import unnamed.Action

/**
 * 无操作的回调函数。
 */
internal object AddLevelNoOp : Action<Unit> {
    override fun invoke() {
    }
}
