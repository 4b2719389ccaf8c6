// Stands in for the maker's sign-in profile bean (com.relax.game.data.bean), not served by any registry.
package com.relax.game.data.bean

data class SocialInfo(
    val unionid: String,
    val name: String,
    val openid: String,
    val gender: String,
    val iconurl: String
)
