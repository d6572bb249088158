/*
 * Opens EPUB files in a reader screen that is fed by a local Readium streamer server. The
 * constructor picks a free port and builds the server. startServer applies the saved font and
 * starts the server. openEpubBook parses the file on a background task, registers the publication
 * with the server, stores the port under the publication identifier and hands a Bundle to the
 * subclass's startActivity. The companion's shared servers list lets loadFontType push a custom
 * font to every server in it.
 */
package org.readium.r2.testapp

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle

import com.google.gson.Gson
import com.pelvovel.universalib.ktx.toastFail
import com.pelvovel.universalib.origin.view.BaseActivity
import com.mcxiaoke.koi.async.mainThread

import java.io.File
import java.io.IOException
import java.net.ServerSocket

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import nl.komponents.kovenant.task
import nl.komponents.kovenant.then

import org.readium.r2.navigator.Const
import org.readium.r2.shared.FontTypeHelper
import org.readium.r2.shared.Injectable
import org.readium.r2.shared.Publication
import org.readium.r2.streamer.parser.EpubParser
import org.readium.r2.streamer.parser.PubBox
import org.readium.r2.streamer.server.Server

import timber.log.Timber

/**
 * 阅读器辅助
 */
abstract class ReaderHelper(val context: BaseActivity) : CoroutineScope {
    /**
     * Coroutines started by launch run on the main dispatcher, so prepareToServe's preference
     * write and addEpub run on the UI thread even though the parse task calls them from a
     * background thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    private var preferences: SharedPreferences =
        context.getSharedPreferences(Const.SPName, Context.MODE_PRIVATE)
    /**
     * Assigned in init before server is built, and later written to preferences so a reader can
     * find the port.
     */
    private var localPort: Int

    protected var server: Server

    private var positionsDB = PositionsDatabase(context)

    companion object {
        // Shared by all helper instances; openEpubBook adds to it and stopServer removes from it.
        var servers = arrayListOf<Server>()
        fun loadFontType(context: Context, fontFileName: String, fontPath: String) {
            for (server in servers) {
                // A new File and input stream are made for each server; with an empty list,
                // nothing is read.
                val file = File(fontPath)
                server.loadCustomFont(file.inputStream(), context, fontFileName)
            }
        }
    }

    fun openEpubBook(bookId:String,bookName:String,filePath:String) {
        context.showProgressBar()
        // The server is added before parsing, so it stays in the list even when parsing fails.
        servers.add(server)

        val pubPath = filePath
        task {
            val parser = EpubParser()
            // If parse returns null, no activity starts, but the then branch still hides the
            // progress bar.
            parser.parse(pubPath)?.let { pub ->
                prepareAndStartActivity(pub, pubPath,pub.publication, bookId,bookName)
            }
        } then {
            mainThread { context.hideProgressBar() }
        } fail {
            // fail callbacks may run off the UI thread, so the UI work is posted to the main thread.
            mainThread {
                context.hideProgressBar()
                toastFail(context, it.message.toString())
                it.printStackTrace()
            }
        }

    }


    private fun prepareAndStartActivity(
        pub: PubBox,
        publicationPath: String,
        publication: Publication,
        bookId:String,
        epubName: String
    ) {
        // prepareToServe only launches a coroutine and returns, so startActivity can run before
        // addEpub has finished.
        prepareToServe(pub, epubName)
        startActivity(publicationPath,publication, bookId, epubName)
    }

    private fun startActivity(
        publicationPath: String,
        publication: Publication,
        bookId:String,
        epubName: String
    ) {
        val bundle = Bundle()
        bundle.putString("epubName", epubName)
        bundle.putSerializable("publication", publication)
        bundle.putString("bookId", bookId)
        bundle.putString("publicationPath", publicationPath)
        startActivity(bundle)
    }

    protected abstract fun startActivity(bundle: Bundle)

    protected fun prepareToServe(pub: PubBox?, fileName: String) {
        if (pub == null) return
        val publication = pub.publication
        val container = pub.container

        launch {
            // Only EPUB publications are registered; any other type leaves the server unchanged.
            when (publication.type){
                Publication.TYPE.EPUB -> {
                    val identifier = publication.metadata.identifier
                    preferences.edit()
                            .putString("$identifier-publicationPort", localPort.toString())
                            .apply()
                    // The book is served under "/" plus the book name passed to openEpubBook.
                    server.addEpub(publication, container, "/$fileName", "${context.applicationContext.filesDir.path}/${Injectable.Style.rawValue}/UserPropertiesNew.json")
                }
            }
        }
    }

    fun startServer() {// 字体重新加载
        // With no saved font, a default FontTypeB with id 0 and the name "Original" is set;
        // otherwise the saved JSON is parsed with Gson.
        preferences.getString("fontFamilyName", null).let {
            if (it == null) {
                FontTypeHelper.setFontType(FontTypeHelper.FontTypeB(0, "", "", "Original", "\u9ed8\u8ba4\u5b57\u4f53"))
            } else {
                val gson = Gson()
                FontTypeHelper.setFontType(gson.fromJson<FontTypeHelper.FontTypeB>(it, FontTypeHelper.FontTypeB::class.java))
            }

        }

        // A failed start is only logged. The second isAlive check then skips resource loading.
        if (!server.isAlive) {
            try {
                server.start()
            } catch (e: IOException) {
                Timber.e(e)
            }

            if (server.isAlive) {
                server.loadReadiumCSSResources(context.assets)
                server.loadR2ScriptResources(context.assets)
                server.loadR2FontResources(context.applicationContext)
            }
        }
    }

    fun stopServer() {
        // A server that is not running is left in the servers list.
        if (server.isAlive) {
            server.stop()
            servers.remove(server)
        }
    }


    init {
        // Bind to port 0 to let the system pick a free port for the server
        val s = ServerSocket(0)
        localPort = s.localPort
        s.close()

        // The server is only created here; startServer must run before it can serve the pages.
        server = Server(localPort)
    }
}
