/*
 * Returns the quote service's counts response, for use by the home view model.
 */
package com.evrevik.portal.viewmodels

suspend inline fun HomeViewModel.loadQuoteCountsResult() = quoteService.getCounts()
