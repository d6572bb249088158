package com.welmeto.app.ktx

/**
 * Extension of a local file path or name without the dot ("a/b.PDF" gives "PDF"); null when the
 * name has none.
 */
fun String.findFileSuffix(): String? {
    // Only the last path segment is searched, so a dot in a folder name ("a.b/c") gives null.
    val name = substringAfterLast('/')
    val dot = name.lastIndexOf('.')
    // A name that ends in a dot ("a.") gives null. A leading dot counts: ".bashrc" gives "bashrc".
    if (dot < 0 || dot == name.length - 1) {
        return null
    }
    return name.substring(dot + 1)
}

/**
 * Extension of the file a url points at, without the dot and with query and fragment cut off
 * ("https://h/x/report.pdf?e=1" gives "pdf"); "" when there is none.
 */
fun String?.findUrlSuffix(): String {
    if (this == null) return ""
    var path = this
    // The '#' part is cut first, so a '?' inside the fragment is ignored: "x.pdf#p?q" gives "pdf".
    path = path.substringBefore('#').substringBefore('?')
    val name = path.substringAfterLast('/')
    val dot = name.lastIndexOf('.')
    if (dot < 0 || dot == name.length - 1) {
        return ""
    }
    return name.substring(dot + 1)
}

@JvmName("findUrlSuffixOf")
fun findUrlSuffix(url: String?): String = url.findUrlSuffix()
