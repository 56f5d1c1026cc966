package com.evrevik.portal.ui.workorders

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.evrevik.portal.models.LinesModel
import com.evrevik.portal.models.WorkOrdersModel
import com.evrevik.portal.navigation.workOrderRoutes
import com.evrevik.portal.network.RetrofitClient
import com.evrevik.portal.network.WorkOrderLineService
import com.evrevik.portal.network.WorkOrderService
import com.evrevik.portal.testing.StubServerRule
import com.evrevik.portal.testing.setRoutes
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The work-order route group against the stub server, signed in as the admin; work orders are
 * made through the app's WorkOrderService (their create screen belongs to the clients' routes).
 */
abstract class WorkOrderScreens {
    @get:Rule val stub = StubServerRule()
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    val store get() = stub.server.store
    val woService: WorkOrderService by lazy { RetrofitClient.createService(WorkOrderService::class.java) }

    @Before fun signIn() {
        stub.signInAsAdmin()
    }

    fun open(route: String) = compose.setRoutes(route) { workOrderRoutes(it) }.also { settled() }

    /** Waits for a condition on the server or a file, running the app's main thread meanwhile. */
    fun until(condition: () -> Boolean) = compose.waitUntil(5000) { compose.waitForIdle(); condition() }

    /**
     * Waits until the screen has asked the server for nothing new for a while, so the reloads an
     * action starts (which recompose the screen from scratch) are over before the next tap.
     */
    fun settled() = until {
        val requests = store.log.size
        Thread.sleep(250)
        compose.waitForIdle()
        requests == store.log.size
    }

    fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    fun waitForText(text: String) = until { shows(text) }

    /** Adds a work order for a site of Acme Facilities (client 1003). */
    fun addWorkOrder(site: String, woType: String = "Service Ticket"): Int = runBlocking {
        val body = woService.addWorkOrder(
            WorkOrdersModel(0, "1003", "Business", site, null, null, "500 Commerce Blvd", null, "Austin", "TX",
                "78702", null, null, "Open", woType, null, null, null, null, false, null, false, null, null)
        ).body()!!
        ((body.data as Map<*, *>)["woID"] as Number).toInt()
    }

    /** Adds a line of the seed's Labor item (itemID 1). */
    fun addLabor(woID: Int, description: String, price: Double) = runBlocking {
        RetrofitClient.createService(WorkOrderLineService::class.java).addLine(
            LinesModel(parentItemID = 1, parentID = woID, name = "Labor", description = description, price = price,
                quantity = 1.0, addedDate = "2024-05-01"))
    }

    /** Answers the picker the screen started with the files the user picks. */
    fun answerPicker(vararg files: File) {
        val activity = shadowOf(compose.activity)
        compose.waitForIdle()
        val started = activity.nextStartedActivityForResult
        val uris = files.map { Uri.fromFile(it) }
        val result = Intent().setData(uris[0])
        if (uris.size > 1) result.clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        activity.receiveResult(started.intent, Activity.RESULT_OK, result)
    }

    /** A file of the test's with these bytes, for the user to pick. */
    fun file(name: String, text: String = ""): File =
        File(compose.activity.cacheDir, name).apply { writeText(text) }

    private fun views(v: View = compose.activity.window.decorView): Sequence<View> =
        sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /** The text of the Android TextViews on screen (HTML is shown in them). */
    fun viewTexts(): String = views().filterIsInstance<TextView>().joinToString("\n") { it.text.toString() }

    /** Gives the HTML editor's content to the script the screen asked it to run, as TinyMCE would. */
    fun answerEditor(html: String) {
        val web = shadowOf(views().filterIsInstance<WebView>().single())
        compose.waitUntil(5000) { web.lastEvaluatedJavascript == "tinymce.activeEditor.getContent();" }
        web.lastEvaluatedJavascriptCallback.onReceiveValue(Gson().toJson(html))
    }
}
