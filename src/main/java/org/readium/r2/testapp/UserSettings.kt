/*
 * Keeps the reader's color theme, font size, font family and screen brightness in sync across
 * SharedPreferences, a JSON file and the pages on screen. The constructor loads the saved indexes,
 * builds the UserProperties from them and applies the saved brightness to the window. Each change
 * method sets the matching Enumerable's index, saves it through updateEnumerable, which also
 * rewrites the JSON file, and then pushes the CSS to every web view in resourcePager.
 * resourcePager must be set before any change method or updateViewCSS is called.
 */
package org.readium.r2.testapp

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.view.WindowManager
import android.widget.TextView
import com.google.gson.Gson
import java.io.File
import org.json.JSONArray
import org.readium.r2.navigator.R2EpubActivity
import org.readium.r2.navigator.fxl.R2FXLLayout
import org.readium.r2.navigator.pager.R2BasicWebView
import org.readium.r2.navigator.pager.R2ViewPager
import org.readium.r2.navigator.pager.R2WebView
import org.readium.r2.shared.Enumerable
import org.readium.r2.shared.FontTypeHelper
import org.readium.r2.shared.Injectable
import org.readium.r2.shared.UserProperties
import org.readium.r2.shared.UserProperty

class UserSettings (var preferences: SharedPreferences, val context: Context){

    /**
     * Declared before the init block so that it is already filled when getUserSettings passes it
     * to addEnumerable; index 1 holds the current custom font name.
     */
    private val fontFamilyValues = getFontFamilyValues()
    /**
     * Left unset by the constructor; calling updateViewCSS or changeColorType before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    lateinit var resourcePager: R2ViewPager
    var fontSize = 1
    var fontFamily = 0
    var brightness = 0
    var color = 0
    private var userProperties: UserProperties

    init {
        fontFamily = preferences.getInt("readerFontFamily", fontFamily)
        color = preferences.getInt("readerColor", color)
        fontSize = preferences.getInt("readerFontSize", fontSize)

        userProperties = getUserSettings()
        // Saved brightness is stored as 0-100; the window expects 0.0-1.0
        val screenBrightnessVal: Float = (this.preferences.getInt("reader_brightness", 50)).toFloat()/100

        // The cast requires the context to be an R2EpubActivity; any other Context throws
        // ClassCastException.
        val layoutParams: WindowManager.LayoutParams = (this.context as R2EpubActivity).window.attributes
        // With no saved value, the default of 50 gives a screenBrightness of 0.5.
        layoutParams.screenBrightness = screenBrightnessVal
        (this.context as R2EpubActivity).window.attributes = layoutParams
    }

    /**
     * Each Enumerable starts at the index loaded from preferences, and its ref is the same
     * preference key that updateEnumerable writes back to.
     */
    private fun getUserSettings(): UserProperties {
        val userSettings = UserProperties()

        userSettings.addEnumerable(color, arrayListOf("#31333A","#31333A","#D9DDE1"),"readerColor", "color")

        userSettings.addEnumerable(fontSize, arrayListOf("100%","115%","130%","150%"),"readerFontSize", "font-size")
        userSettings.addEnumerable(fontFamily, fontFamilyValues ,"readerFontFamily", "font-family")

        return userSettings
    }

    private fun makeJson(): JSONArray {
        val userSettings = JSONArray()

        for(property in userProperties.properties) {
            userSettings.put(property.json)
        }

        return userSettings
    }

    /**
     * Overwrites the file on each call, so it always holds the latest values of all properties.
     */
    fun saveChanges() {
        val userSettingsJSON = makeJson()
        val fileName = "UserPropertiesNew.json"
        val fileDir = "${context.filesDir.path}/${Injectable.Style.rawValue}/"
        val file = File(fileDir)
        file.mkdirs()
        File(file,fileName).printWriter().use { out ->
            out.println(userSettingsJSON)
        }
    }

    private fun updateEnumerable(enumerable: Enumerable) {
        // Uses the ref as the preference key, which is the same key the constructor reads on the
        // next launch.
        preferences.edit().putInt(enumerable.ref, enumerable.index).apply()
        saveChanges()
    }

    /**
     * A reflowable page has one webView. A fixed-layout page may hold any of three web views, and
     * each one found gets the style.
     */
    fun updateViewCSS(ref: String) {
        for (i in 0 until resourcePager.childCount) {
            var wv = resourcePager.getChildAt(i).findViewById(R.id.webView) as? R2WebView
            if (wv != null) {
                applyCSS(wv, ref)
            } else {
                val r2FXLLayout = resourcePager.getChildAt(i).findViewById(R.id.r2FXLLayout) as? R2FXLLayout
                if (r2FXLLayout != null) {
                    val firstWebView = r2FXLLayout.findViewById(R.id.firstWebView) as? R2BasicWebView
                    val secondWebView = r2FXLLayout.findViewById(R.id.secondWebView) as? R2BasicWebView
                    val webViewSingle = r2FXLLayout.findViewById(R.id.webViewSingle) as? R2BasicWebView
                    if (firstWebView != null) { applyCSS(firstWebView, ref) }
                    if (secondWebView != null) { applyCSS(secondWebView, ref) }
                    if (webViewSingle != null) { applyCSS(webViewSingle, ref) }
                }
            }
        }
    }

    private fun applyCSS(webView: R2BasicWebView, ref: String) {
        val property = userProperties.getByRef(ref)

        // The property name is used as the CSS property, and its toString() is used as the value.
        webView.changeBodyStyle(property.name, property.toString())
    }

    fun changeColorType(type: Int) {
        val property = userProperties.getByRef("readerColor") as Enumerable

        property.index = type
        // Any type other than 1 or 2 gets the same light background and dark title as type 0, but
        // the stored index is still the raw type.
        when (type) {
            0 -> {
                resourcePager.setBackgroundColor(Color.parseColor("#F6F6F6"))
                resourcePager.focusedChild?.findViewById<TextView>(R.id.book_title)?.setTextColor(Color.parseColor("#31333A"))
            }
            1 -> {
                resourcePager.setBackgroundColor(Color.parseColor("#FFF4DF"))
                resourcePager.focusedChild?.findViewById<TextView>(R.id.book_title)?.setTextColor(Color.parseColor("#31333A"))
            }
            2 -> {
                resourcePager.setBackgroundColor(Color.parseColor("#31333A"))
                resourcePager.focusedChild?.findViewById<TextView>(R.id.book_title)?.setTextColor(Color.parseColor("#D9DDE1"))
            }
            else -> {
                resourcePager.setBackgroundColor(Color.parseColor("#F6F6F6"))
                resourcePager.focusedChild?.findViewById<TextView>(R.id.book_title)?.setTextColor(Color.parseColor("#31333A"))
            }
        }

        // The index is saved before the CSS is pushed, so the preference and file already match
        // what the pages show.
        updateEnumerable(property)
        updateViewCSS("readerColor")
        color = property.index
    }

    fun changeFontSize(type: Int) {
        val property = userProperties.getByRef("readerFontSize") as Enumerable

        property.index = type

        updateEnumerable(property)
        updateViewCSS("readerFontSize")
        fontSize = property.index
    }

    fun changeFontType(fontType: FontTypeHelper.FontTypeB) {
        val property = userProperties.getByRef("readerFontFamily") as Enumerable

        // A fontId of 0 selects "Original". Any other id replaces slot 1 with that font's style
        // name and selects it.
        if (fontType.fontId!=0){
            fontFamilyValues[1] = fontType.fontStyleName
            property.index = 1
        }else{
            property.index = 0
        }

        updateEnumerable(property)
        updateViewCSS("readerFontFamily")
        fontFamily = property.index
        // The whole font object is stored as JSON under a separate key, apart from the family
        // index.
        preferences.edit().putString("fontFamilyName",
            Gson().toJson(fontType)
        ).apply()
    }

    /**
     * Only saves the 0–100 value; the window brightness is not changed until the constructor runs
     * again.
     */
    fun changescreenBrightness(lightVal: Int){
        preferences.edit().putInt("reader_brightness", lightVal).apply()
    }

    private fun getFontFamilyValues(): ArrayList<String> {
        // The !! throws NullPointerException if FontTypeHelper.fontType is null when the settings
        // are constructed.
        val fontFamilyValues: ArrayList<String> = arrayListOf("Original", FontTypeHelper.fontType!!.fontStyleName)
        return fontFamilyValues
    }

}
