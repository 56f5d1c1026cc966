package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.QuoteResponse
import retrofit2.Response

/**
 * Scoped to parentID; throws NullPointerException when _currentPage holds no value yet.
 */
private suspend fun QuoteViewModel.searchQuotesByClientIdResult(): Response<QuoteResponse> = quoteService.searchQuotesByClientID(
  parentID,
  searchField.value,
  searchValue.value,
  _currentPage.value!!,
  pageSize
)
