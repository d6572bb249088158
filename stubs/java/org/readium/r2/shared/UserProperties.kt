// Stand-in for the EPUB toolkit's org.readium.r2.shared.UserProperties/UserProperty/Enumerable (the toolkit is not served); written from the app's call sites.
package org.readium.r2.shared

import org.json.JSONObject

/**
 * One CSS property of the reader's user settings. ref is the key the app stores it under, name the
 * CSS property; toString() gives the CSS value.
 */
abstract class UserProperty(var ref: String, var name: String) {

    /** {"name": css property, "value": css value}, the form the server reads back. */
    val json: JSONObject
        get() = JSONObject().put("name", name).put("value", toString())

    abstract override fun toString(): String
}

/** A property whose value is picked by index from a list (the list is kept, not copied). */
class Enumerable(var index: Int, val values: List<String>, ref: String, name: String) :
    UserProperty(ref, name) {

    override fun toString(): String = values[index]
}

class UserProperties {
    val properties = mutableListOf<UserProperty>()

    fun addEnumerable(index: Int, values: List<String>, ref: String, name: String) {
        properties.add(Enumerable(index, values, ref, name))
    }

    fun getByRef(ref: String): UserProperty = properties.first { it.ref == ref }
}
