package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.response.QuoteResponse
import retrofit2.Response

/**
 * Same search without parentID.
 */
private suspend fun QuoteViewModel.searchQuotesForTechsResult(): Response<QuoteResponse> = quoteService.searchQuotesForTechs(
  searchField.value,
  searchValue.value,
  _currentPage.value,
  pageSize
)
