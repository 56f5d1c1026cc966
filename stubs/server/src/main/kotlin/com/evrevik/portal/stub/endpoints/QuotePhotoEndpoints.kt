/*
 * Stub server (stubs/server): the endpoints of the app's network/QuotePhotoService.kt: a quote's
 * photos (see Photos.kt). photos/DeleteSelectedPhotos is the same endpoint the work order photos
 * declare, registered in WorkOrderPhotoEndpoints.kt.
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*

private val quotePhotos = PhotoBox(Sources.QUOTE) { it.quotes }

fun Api.quotePhotoEndpoints() {
    post("quotes/UploadPhotos") { c -> quotePhotos.upload(c, "quoteID") }
    get("quotes/GetPhotos/{quoteID}") { c -> quotePhotos.paged(c, c.pInt("quoteID")) }
    get("quotes/GetNonPagedPhotos/{quoteID}") { c -> quotePhotos.whole(c, c.pInt("quoteID")) }
    get("quotes/GetPhoto/{photoID}") { c -> quotePhotos.get(c, c.pInt("photoID")) }
    post("quotes/EditPhoto") { c -> quotePhotos.edit(c) }
    post("quotes/UpdatePhotoSequenceNumber") { c -> quotePhotos.reorder(c) }
    get("quotes/GetNewPhotos/{quoteID}") { c -> quotePhotos.fresh(c, c.pInt("quoteID")) }
    post("quotes/DeleteTempPhotoZip") { c -> quotePhotos.deleteTemp(c) }
    post("quotes/DownloadPreparedFile") { c -> quotePhotos.prepared(c) }
    post("quotes/StartPhotoDownload") { c -> quotePhotos.startDownload(c) }
    post("quotes/SaveNewPhotos/{quoteID}") { c -> quotePhotos.saveNew(c, c.pInt("quoteID")) }
    post("quotes/MarkPhotosAsNotNew/{quoteID}") { c -> quotePhotos.markNotNew(c, c.pInt("quoteID")) }
}
