// Stand-in for the EPUB toolkit's org.readium.r2.navigator.R2EpubActivity (the toolkit is not served), with the hooks
// the app's fork added to it; written from the app's call sites.
package org.readium.r2.navigator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import org.readium.r2.navigator.pager.R2BasicWebView
import org.readium.r2.navigator.pager.R2EpubPageFragment
import org.readium.r2.navigator.pager.R2PagerAdapter
import org.readium.r2.navigator.pager.R2ViewPager
import org.readium.r2.navigator.pager.ReadFinishFragment
import org.readium.r2.shared.FontTypeHelper
import org.readium.r2.shared.Locations
import org.readium.r2.shared.Locator
import org.readium.r2.shared.Publication

/**
 * The reader screen: one pager page per resource of the reading order (loaded from the local server
 * at the port ReaderHelper stored for the publication), then the closing page. It opens at the
 * stored reading position and goes to the contents or bookmark place it gets as a "locator" extra
 * with request code 2.
 *
 * Extras: "publication" (Publication), "epubName" (the book's name on the server),
 * "publicationPath", "isTrail" (trial copy: the closing page offers the purchase).
 */
abstract class R2EpubActivity : AppCompatActivity() {

    lateinit var preferences: SharedPreferences
    lateinit var resourcePager: R2ViewPager
    lateinit var adapter: R2PagerAdapter
    lateinit var publication: Publication
    lateinit var publicationIdentifier: String
    lateinit var publicationPath: String
    lateinit var epubName: String

    /** Place of the page on screen (progression of its first page in the resource). */
    var currentLocations: Locations? = null

    /** The app's addition: the next move back to the previous resource opens it at its first page, not its last. */
    var needToPreChapterFirstPage = false

    /** Root view of the reader layout. */
    val contentView: View
        get() = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    private val baseUrl: String
        get() = "http://127.0.0.1:${preferences.getString("$publicationIdentifier-publicationPort", "0")}/$epubName"

    private var currentPosition = 0
    private var pendingPosition = -1
    private var pendingLocations: Locations? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // the pages are rebuilt from the intent and the stored reading position, not restored
        super.onCreate(null)
        setContentView(R.layout.activity_r2_epub)
        preferences = getSharedPreferences(Const.SPName, Context.MODE_PRIVATE)
        publication = intent.getSerializableExtra("publication") as Publication
        publicationIdentifier = publication.metadata.identifier
        publicationPath = intent.getStringExtra("publicationPath") ?: ""
        epubName = intent.getStringExtra("epubName") ?: ""

        resourcePager = findViewById(R.id.resourcePager)
        resourcePager.offscreenPageLimit = 1
        resourcePager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                onResourceSelected(position)
            }
        })

        initFontType()
        initView()
    }

    override fun onPause() {
        super.onPause()
        storeCurrentReadProgress()
    }

    /** (Re)builds the pages and opens the stored reading position. */
    fun initView() {
        val resources = publication.readingOrder
        val url = baseUrl
        val isPreview = intent.getBooleanExtra("isTrail", false)
        adapter = R2PagerAdapter(supportFragmentManager, resources.size + 1) { position ->
            if (position < resources.size) {
                val link = resources[position]
                R2EpubPageFragment.newInstance(url + link.href, link.href, link.title, position)
            } else {
                // the app's addition: the closing page reports the book as read
                ReadFinishFragment.newInstance(isPreview)
            }
        }
        val index = preferences.getInt("$publicationIdentifier-documentIndex", 0)
            .coerceIn(0, maxOf(0, resources.size - 1))
        val progression = preferences.getString("$publicationIdentifier-documentProgression", null)
            ?.toDoubleOrNull() ?: 0.0
        currentPosition = index
        pendingPosition = index
        pendingLocations = Locations(progression = progression)
        resourcePager.adapter = adapter
        resourcePager.setCurrentItem(index, false)
    }

    /** Stores the resource and progression on screen; initView opens them again. */
    fun storeCurrentReadProgress() {
        if (!::resourcePager.isInitialized) return
        val index = resourcePager.currentItem.coerceAtMost(maxOf(0, publication.readingOrder.size - 1))
        preferences.edit()
            .putInt("$publicationIdentifier-documentIndex", index)
            .putString("$publicationIdentifier-documentProgression", (currentLocations?.progression ?: 0.0).toString())
            .apply()
    }

    /**
     * The app's form: asks the page on screen for its page again, e.g. after the text reflowed;
     * with keepProgression it first goes back to the stored progression.
     */
    fun onPageChanged(keepProgression: Boolean) {
        val webView = currentWebView() ?: return
        val progression = currentLocations?.progression
        if (keepProgression && progression != null) {
            webView.goTo(Locations(progression = progression))
        } else {
            webView.reportPage()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            (data?.getSerializableExtra("locator") as? Locator)?.let { goToLocator(it) }
        }
    }

    /** Opens the resource of the locator's href at its "#id" or progression. */
    fun goToLocator(locator: Locator) {
        val href = locator.href.substringBefore('#')
        val index = publication.readingOrder.indexOfFirst { it.href == href }
        if (index < 0) return
        val fragment = locator.locations.fragment ?: locator.href.substringAfter('#', "").takeIf { it.isNotEmpty() }
        pendingPosition = index
        pendingLocations = Locations(fragment = fragment, progression = locator.locations.progression)
        if (resourcePager.currentItem == index) onResourceSelected(index) else resourcePager.setCurrentItem(index, false)
    }

    /** A link inside a page: a place in the book is opened, anything else is ignored. */
    fun openLink(url: String) {
        val href = url.removePrefix(baseUrl).takeIf { it != url } ?: return
        goToLocator(Locator(Uri.decode(href), "", publication.metadata.title, Locations(), null))
    }

    fun nextResource() {
        if (resourcePager.currentItem < adapter.count - 1) {
            resourcePager.setCurrentItem(resourcePager.currentItem + 1, true)
        }
    }

    fun previousResource() {
        if (resourcePager.currentItem > 0) {
            resourcePager.setCurrentItem(resourcePager.currentItem - 1, true)
        }
    }

    /** Called by a page as its view is made; it opens the place waiting for its position. */
    fun onPageViewCreated(position: Int, webView: R2BasicWebView) {
        if (position == pendingPosition) {
            pendingLocations?.let { webView.goTo(it) }
            pendingPosition = -1
            pendingLocations = null
        }
    }

    /** Called by a page's web view when its page changes; only the page on screen counts. */
    fun onWebViewPageChanged(webView: R2BasicWebView) {
        if (webView !== currentWebView()) return
        val total = maxOf(1, webView.totalPages)
        val progression = webView.pageIndex.toDouble() / total
        currentLocations = Locations(progression = progression)
        findViewById<ProgressBar>(R.id.view_page_progress)?.apply {
            max = 1000
            progress = ((resourcePager.currentItem + progression) * 1000 / maxOf(1, publication.readingOrder.size)).toInt()
        }
        updatePositionData(webView.pageIndex + 1, total)
        onPageEnded(webView.pageIndex + 1 >= total)
    }

    private fun onResourceSelected(position: Int) {
        if (position != pendingPosition) {
            // one resource back opens at its end, unless the first page was asked for
            val atEnd = position < currentPosition && !needToPreChapterFirstPage
            pendingPosition = position
            pendingLocations = Locations(progression = if (atEnd) 1.0 else 0.0)
        }
        needToPreChapterFirstPage = false
        currentPosition = position
        val webView = (adapter.mFragments[adapter.getItemId(position)] as? R2EpubPageFragment)?.webView
        if (webView != null) onPageViewCreated(position, webView)
    }

    private fun currentWebView(): R2BasicWebView? =
        (adapter.mFragments[adapter.getItemId(resourcePager.currentItem)] as? R2EpubPageFragment)?.webView

    open fun toggleActionBar() {}

    /** Hides the reader's bars if shown; true if it did (a tap then turns no page). */
    open fun hideActionBar(): Boolean = false

    open fun onPageEnded(end: Boolean) {}

    /** Page on screen (from 1) and number of pages of its resource. */
    open fun updatePositionData(pageIndex: Int, totalPages: Int) {}

    open fun updatePositionData() {}

    open fun initFontType() {}

    // The app's additions below.
    abstract fun buyBook()

    abstract fun goToCircle()

    abstract fun goToPublishEvaluate()

    abstract fun shareText(text: String)

    abstract fun changeColorType(type: Int)

    abstract fun changeFontSize(size: Int)

    abstract fun changeFontType(type: FontTypeHelper.FontTypeB)

    abstract fun changescreenBrightness(brightness: Int)

    abstract fun getUserSetting(): UserSettingB
}
