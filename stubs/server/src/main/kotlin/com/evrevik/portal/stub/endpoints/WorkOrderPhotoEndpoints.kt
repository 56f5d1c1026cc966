/*
 * Stub server (stubs/server): the endpoints of the app's network/WorkOrderPhotoService.kt: a work
 * order's photos (see Photos.kt).
 */
package com.evrevik.portal.stub.endpoints

import com.evrevik.portal.stub.*

private val woPhotos = PhotoBox(Sources.WORK_ORDER) { it.workOrders }

fun Api.workOrderPhotoEndpoints() {
    get("workorders/GetPhoto/{photoID}") { c -> woPhotos.get(c, c.pInt("photoID")) }
    post("workorders/SaveNewPhotos/{woID}") { c -> woPhotos.saveNew(c, c.pInt("woID")) }
    get("workorders/GetNewPhotos/{woID}") { c -> woPhotos.fresh(c, c.pInt("woID")) }
    post("workorders/MarkPhotosAsNotNew/{woID}") { c -> woPhotos.markNotNew(c, c.pInt("woID")) }
    post("photos/DeleteSelectedPhotos") { c -> c.deleteSelectedPhotos() }
    post("workorders/UploadPhotos") { c -> woPhotos.upload(c, "woID") }
    post("workorders/EditPhoto") { c -> woPhotos.edit(c) }
    post("workorders/UpdatePhotoSequenceNumber") { c -> woPhotos.reorder(c) }
    get("workorders/GetNonPagedPhotos/{woID}") { c -> woPhotos.whole(c, c.pInt("woID")) }
    get("workorders/GetPhotos/{woID}") { c -> woPhotos.paged(c, c.pInt("woID")) }
    post("workorders/StartPhotoDownload") { c -> woPhotos.startDownload(c) }
    post("workorders/DownloadPreparedFile") { c -> woPhotos.prepared(c) }
    post("workorders/DeleteTempPhotoZip") { c -> woPhotos.deleteTemp(c) }
}
