/*
 * Three display states for a post: normal, asking, answered.
 */
package com.welmeto.app.type

enum class POST_SHOW_STRATEGY{
    NORMAL, ASKING, ANSWERED
}
