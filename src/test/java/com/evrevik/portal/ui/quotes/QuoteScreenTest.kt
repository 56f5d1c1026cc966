package com.evrevik.portal.ui.quotes

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.navigation.NavHostController
import com.evrevik.portal.models.QuotesModel
import com.evrevik.portal.network.QuotePhotoService
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import com.evrevik.portal.navigation.quoteRoutes
import com.evrevik.portal.network.QuoteService
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.testing.setRoutes
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/**
 * A screen tall enough to hold a quote's cards at once. (With it, Robolectric never idles while a
 * dialog holds an ExposedDropdownMenuBox, so the tests with such a dialog keep the default screen.)
 */
const val TALL = "w480dp-h2400dp"

/**
 * The quote screens' tests: the stub server started in-process with an admin signed in, the quote
 * route group composed in a NavHost, and helpers that act on the screens as a user would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class QuoteScreenTest {
    @get:Rule val stub = StubServerRule()
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    protected val store get() = stub.server.store

    @Before fun signIn() { stub.signInAsAdmin() }

    protected lateinit var nav: NavHostController
    protected fun open(route: String) { nav = compose.setRoutes(route) { quoteRoutes(it) } }

    /** Scrolls whichever list holds a node that matches m to it (the test screen is small). */
    protected fun reveal(m: SemanticsMatcher) {
        if (compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()) {
            runCatching { compose.onAllNodes(m).onFirst().performScrollTo() }
            return
        }
        val lists = compose.onAllNodes(hasScrollToNodeAction())
        for (i in lists.fetchSemanticsNodes().indices) if (runCatching { lists[i].performScrollToNode(m) }.isSuccess) return
    }

    protected fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(5000) {
        reveal(hasText(text, substring))
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    protected fun waitUntil(ms: Long = 5000, condition: () -> Boolean) = compose.waitUntil(ms) { compose.waitForIdle(); condition() }

    protected fun click(text: String) = tap(hasText(text))

    /** Clicks the last node with the text: a dialog's button where the screen has one of that name. */
    protected fun clickLast(text: String) = tap(hasText(text), compose.onAllNodesWithText(text).fetchSemanticsNodes().size - 1)

    /** Taps through the node's click action: dialogs and cards may lie past the small test screen. */
    protected fun tap(m: SemanticsMatcher, index: Int = 0) {
        compose.waitUntil(5000) { reveal(m); compose.onAllNodes(m).fetchSemanticsNodes().size > index }
        compose.onAllNodes(m)[index].performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Picks option in the drop-down labelled label. */
    protected fun choose(label: String, option: String, substring: Boolean = false) {
        // The label, not the chosen value (a drop-down shows both): "Part" is a part's label and an item.
        val field = SemanticsMatcher("labelled $label") { n ->
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label }
        } or hasContentDescription(label)
        val item = hasText(option, substring)
        val before = compose.onAllNodes(item).fetchSemanticsNodes().size
        // A menu opened just as a dialog's window goes away may close again under Robolectric: retry.
        repeat(3) {
            tap(field)
            val shown = runCatching { compose.waitUntil(2000) { compose.onAllNodes(item).fetchSemanticsNodes().size > before } }
            if (shown.isSuccess) return tap(item, before) // the menu's item comes after those on the screen
        }
        error("No menu item $option under $label")
    }

    /** Types text into the field of the floating label label (drawn after its field, apart from it). */
    protected fun type(label: String, text: String) {
        compose.waitUntil(5000) { reveal(hasText(label)); compose.onAllNodes(hasText(label)).fetchSemanticsNodes().isNotEmpty() }
        val nodes = compose.onAllNodes(hasSetTextAction() or hasText(label)).fetchSemanticsNodes()
        val at = nodes.indexOfFirst { SemanticsActions.SetText !in it.config }
        val id = nodes.subList(0, at).last { SemanticsActions.SetText in it.config }.id
        val field = compose.onNode(SemanticsMatcher("node $id") { it.id == id })
        field.performTextClearance()
        if (text.isNotEmpty()) field.performTextInput(text)
    }

    /** Answers the file picker the screen opened to read from with a document holding text. */
    protected fun pickToOpen(text: String) {
        val uri = Uri.parse("content://picked/${text.hashCode()}")
        shadowOf(compose.activity.contentResolver).registerInputStream(uri, text.byteInputStream())
        val shadow = shadowOf(compose.activity)
        waitUntil { shadow.peekNextStartedActivityForResult() != null }
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** Answers the file picker the screen opened with a file the test made, and gives it back. */
    protected fun answerPicker(): File {
        val file = File.createTempFile("picked", ".bin")
        val uri = Uri.fromFile(file)
        shadowOf(compose.activity.contentResolver).registerOutputStreamSupplier(uri) { FileOutputStream(file) }
        val shadow = shadowOf(compose.activity)
        waitUntil { shadow.peekNextStartedActivityForResult() != null }
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        return file
    }


    protected val quotes get() = RetrofitClient.createService(QuoteService::class.java)

    protected fun lines(id: Int) = store.quoteLines.all().filter { it.get("parentID").asInt == id }
        .sortedBy { it.get("orderNumber").asInt }.map { it.get("name").asString }

    protected fun uploadPhoto(id: Int, name: String) = runBlocking {
        RetrofitClient.createService(QuotePhotoService::class.java).uploadPhotos(
            MultipartBody.Part.createFormData("file", name, byteArrayOf(1, 2, 3).toRequestBody("image/jpeg".toMediaType())),
            "$id".toRequestBody()
        )
    }

    protected inline fun <reified T : View> views(): List<T> = allViews().filterIsInstance<T>()

    protected fun allViews(): List<View> {
        val out = mutableListOf<View>()
        fun walk(v: View) {
            out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        compose.runOnUiThread { walk(compose.activity.window.decorView) }
        return out
    }

    /** Answers the page's tinymce.activeEditor.getContent() as the editor would (JSON-encoded). */
    protected fun editorAnswers(html: String) {
        waitUntil { views<WebView>().any { shadowOf(it).lastEvaluatedJavascriptCallback != null } }
        val web = views<WebView>().last { shadowOf(it).lastEvaluatedJavascriptCallback != null }
        compose.runOnUiThread { shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue(Gson().toJson(html)) }
    }

    /** Adds a quote for a client (Acme Facilities, 1003, by default) through the app's QuoteService. */
    protected fun addQuote(company: String, client: String = "1003"): Int = runBlocking {
        val body = RetrofitClient.createService(QuoteService::class.java).addQuote(
            QuotesModel(0, client, "Business", company, null, null, "1 Main St", null, "Austin", "TX",
                "78701", null, null, "Open", null, null, null, null, null, null, false, null)
        ).body()!!
        ((body.data as Map<*, *>)["quoteID"] as Number).toInt()
    }
}
