/*
 * Renders an outlined rich-text field whose body is a WebView hosting a TinyMCE editor, with a
 * floating label above it and an optional error message below. The WebView is built once, stored
 * in the caller's webViewRef, and loads an inline page that initialises TinyMCE on its textarea
 * and then calls back through the androidObj bridge. That callback sets editorReady, and only
 * after that does the AndroidView update block push value into the editor with evaluateJavascript.
 * Content flows one way here, from value into the page.
 */
package com.evrevik.portal.utils

import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * The caller owns webViewRef, so it can reach the same WebView outside this composable once the
 * factory has run.
 */
@Composable
fun HtmlTextEditor(
    value: String,
    label: String,
    placeholder: String = "",
    webViewRef: MutableState<WebView?>,
    isError: Boolean = false,
    supportingText: String? = null
) {
    val context = LocalContext.current
    // Remembered across recompositions, so the ready flag set by the page survives later updates.
    val editorReady = remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxWidth()) {
        Box(contentAlignment = Alignment.TopStart) {
            // matchParentSize sizes this frame to the WebView, which is the Box's only sized
            // child, and draws the rounded border and white fill behind it.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .clip(RoundedCornerShape(6.dp))
                    .border(
                        1.dp,
                        if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outline,
                        RoundedCornerShape(6.dp)
                    )
                    .background(Color.White)
            )

            // The negative offset lifts the label onto the top border line. Its white background
            // hides the border stroke behind the text, which gives the outlined-field look.
            Text(
                text = label,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .background(Color.White)
                    .padding(horizontal = 4.dp)
                    .offset(y = (-12).dp),
                color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )

            // The factory runs only when the view is first created. The update block runs again on
            // recomposition and whenever the state it reads changes, including editorReady.
            AndroidView(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(600.dp)
                    .padding(start = 2.dp, top = 8.dp, end = 2.dp, bottom = 4.dp),
                factory = {
                    WebView(context).apply {
                        // Assigned before the page loads, so the caller has the reference even
                        // while TinyMCE is still initialising.
                        webViewRef.value = this
                        // TinyMCE and the init callback both run as page script, so the editor
                        // cannot start without JavaScript enabled.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        settings.allowFileAccess = true
                        // Called from the page once TinyMCE has finished initialising
                        addJavascriptInterface(object {
                            // Only methods carrying this annotation are reachable from page script
                            // through the androidObj name.
                            @JavascriptInterface
                            fun editorReady() {
                                // Writing Compose state here makes the update block run again,
                                // which pushes the current value into the editor for the first
                                // time.
                                editorReady.value = true
                            }
                        }, "androidObj")

                        // The page HTML is built as a string. The placeholder is spliced into a
                        // single-quoted JS string with backslash, quote and newline escaped, so
                        // "It's" becomes It\'s and the literal stays closed.
                        loadDataWithBaseURL(
                            "https://portal.example",
                            """
                                <!DOCTYPE html>
                                <html>
                                <head>
                                    <meta charset="UTF-8" />
                                    <meta name="viewport" content="width=device-width, initial-scale=1.0">
                                    <script src="https://cdn.tiny.cloud/1/YOUR_TINYMCE_API_KEY/tinymce/7/tinymce.min.js" referrerpolicy="origin"></script>
                                    <style>
                                        html, body {
                                            margin: 0;
                                            padding: 0;
                                            width: 100%;
                                            height: 100%;
                                            background-color: white;
                                        }
                                        textarea {
                                            width: 100% !important;
                                            height: 100%;
                                            min-height: 550px;
                                            margin: 0;
                                            padding: 0;
                                            box-sizing: border-box;
                                        }
                                        .tox { border: none !important; box-shadow: none !important; }
                                        .tox-editor-container, .tox-toolbar-overlord, .tox-edit-area__iframe {
                                            border: none !important;
                                        }
                                    </style>
                                </head>
                                <body>
                                    <textarea id="body"></textarea>
                                    <script>
                                        tinymce.init({
                                            selector: '#body',
                                            height: 550,
                                            plugins: 'anchor autolink charmap codesample emoticons image link lists media searchreplace table visualblocks wordcount linkchecker',
                                            menubar: true,
                                            toolbar1: 'blocks fontfamily fontsize',
                                            toolbar2: 'undo redo | bold italic underline strikethrough | table | spellcheckdialog a11ycheck typography',
                                            toolbar3: 'align lineheight checklist numlist bullist indent outdent emoticons charmap removeformat',
                                            placeholder: '${placeholder.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")}',
                                            setup: function (editor) {
                                                editor.on('init', function () {
                                                    if (window.androidObj && window.androidObj.editorReady) {
                                                        window.androidObj.editorReady();
                                                    }
                                                });
                                            }
                                        });
                                    </script>
                                </body>
                                </html>
                            """.trimIndent(),
                            "text/html",
                            "utf-8",
                            null
                        )
                    }
                },
                update = { webView ->
                    if (editorReady.value) {
                        // The escaping keeps the text valid inside a JS template literal. A
                        // backslash is doubled, a backtick becomes \` so it cannot end the
                        // literal, a $ becomes \$ so "${x}" is not evaluated, and a newline
                        // becomes the two characters \n. For example, a$b becomes a\$b.
                        val safeValue = value
                            .replace("\\", "\\\\")
                            .replace("`", "\\`")
                            .replace("$", "\\$")
                            .replace("\n", "\\n")

                        // The optional chaining turns the call into a no-op if no editor is
                        // registered under body. The result callback is null, so any return value
                        // is ignored.
                        webView.evaluateJavascript(
                            "tinymce.get('body')?.setContent(`$safeValue`);",
                            null
                        )
                    }
                }
            )
        }

        // The message appears only when both the error flag and the text are present. A non-null
        // supportingText with isError false shows nothing.
        if (isError && supportingText != null) {
            Text(
                text = supportingText,
                modifier = Modifier.padding(start = 4.dp, top = 4.dp),
                color = MaterialTheme.colorScheme.error,
                fontSize = 12.sp
            )
        }
    }
}
