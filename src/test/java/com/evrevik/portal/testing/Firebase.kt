package com.evrevik.portal.testing

import android.app.Application
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric

/**
 * Starts FirebaseApp as a device does. There the manifest's FirebaseInitProvider runs as the app
 * starts and initialises FirebaseApp from the resource strings (google_app_id, ...); Robolectric
 * doesn't run the manifest's content providers, so this creates that one from its manifest entry.
 * FirebaseApp keeps its instances in statics that outlive a test's application: the previous
 * test's are dropped first.
 */
fun startFirebase() {
    val app = ApplicationProvider.getApplicationContext<Application>()
    val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        .providers!!.first { it.name == FirebaseInitProvider::class.java.name }
    FirebaseApp.clearInstancesForTest()
    Robolectric.buildContentProvider(FirebaseInitProvider::class.java).create(info)
}
