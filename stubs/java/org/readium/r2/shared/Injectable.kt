// Stand-in for the EPUB toolkit's org.readium.r2.shared.Injectable (the toolkit is not served); written from the app's call sites.
package org.readium.r2.shared

/** Kinds of resources the local server injects; rawValue names their folder. */
enum class Injectable(val rawValue: String) {
    /**
     * This stub defines only Style; the toolkit's enum also has Script and Font.
     */
    Style("styles")
}
