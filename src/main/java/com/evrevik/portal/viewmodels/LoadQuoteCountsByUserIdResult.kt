/*
 * Returns the quote service's counts-by-user-ID response, for use by the home view model.
 */
package com.evrevik.portal.viewmodels

suspend inline fun HomeViewModel.loadQuoteCountsByUserIdResult() = quoteService.getCountsByUserID()
