// Stands in for the maker's response bean (com.relax.game.data.bean), not served by any registry.
package com.relax.game.data.bean

/** The common part of a server answer, read with Gson. */
class BaseData(val code: Int = -1, val message: String = "")
