/*
 * Pairs a list of employees with a total count, as a plain class without generated equals or copy.
 */
package com.evrevik.portal.models.response

import com.evrevik.portal.models.EmployeesModel

class EmployeesResponse(
    val employees: List<EmployeesModel>,
    val totalCount: Int
)
