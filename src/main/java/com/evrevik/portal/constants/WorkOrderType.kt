/*
 * Two work order types, service ticket and project, as strings.
 */
package com.evrevik.portal.constants

object WorkOrderType {
    const val SERVICE_TICKET = "Service Ticket"
    const val PROJECT = "Project"
}
