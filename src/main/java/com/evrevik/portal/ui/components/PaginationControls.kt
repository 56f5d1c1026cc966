/*
 * Four overloads, one per list view model, each passing the page numbers to PaginationBar and
 * binding its onPageChange to that view model's setPage. The compiler picks the overload from the
 * view model's type.
 */
package com.evrevik.portal.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.evrevik.portal.components.PaginationBar
import com.evrevik.portal.viewmodels.ClientLocationsViewModel
import com.evrevik.portal.viewmodels.ClientsViewModel
import com.evrevik.portal.viewmodels.ExpensesViewModel
import com.evrevik.portal.viewmodels.PaymentsViewModel

/**
 * The page bar of a list screen: a chosen page goes to the list's view model, which loads it.
 */
@Composable
fun PaginationControls(viewModel: ClientsViewModel, currentPage: Int, totalPages: Int) =
    PaginationBar(currentPage = currentPage, totalPages = totalPages, onPageChange = viewModel::setPage)

@Composable
fun PaginationControls(viewModel: ClientLocationsViewModel, currentPage: Int, totalPages: Int) =
    PaginationBar(currentPage = currentPage, totalPages = totalPages, onPageChange = viewModel::setPage)

@Composable
fun PaginationControls(viewModel: ExpensesViewModel, currentPage: Int, totalPages: Int) =
    PaginationBar(currentPage = currentPage, totalPages = totalPages, onPageChange = viewModel::setPage)

/**
 * Reading value during composition subscribes the bar to both State objects, so a change to either
 * redraws it with the new numbers.
 */
@Composable
fun PaginationControls(viewModel: PaymentsViewModel, currentPage: State<Int>, totalPages: State<Int>) =
    PaginationBar(currentPage = currentPage.value, totalPages = totalPages.value, onPageChange = viewModel::setPage)
