package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.QuoteResponse
import retrofit2.Response

/**
 * Scoped to parentID.
 */
private suspend fun QuoteViewModel.searchQuotesByClientIdResult(): Response<QuoteResponse> = quoteService.searchQuotesByClientID(
  parentID,
  searchField.value,
  searchValue.value,
  _currentPage.value,
  pageSize
)
