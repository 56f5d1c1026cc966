package com.evrevik.portal.viewmodels

/**
 * Uses the same page and pageSize state as the homeService quotes list.
 */
suspend inline fun HomeViewModel.loadQuotesForTechsResult() = quoteService.getQuotesForTechs(_currentPage.value, pageSize)
