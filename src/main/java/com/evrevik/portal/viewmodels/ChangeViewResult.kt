package com.evrevik.portal.viewmodels

/**
 * Inline with no lambda parameter raises NOTHING_TO_INLINE; this silences that warning.
 */
@Suppress("NOTHING_TO_INLINE")
suspend inline fun HomeViewModel.changeViewResult(mainView: String) = homeService.changeView(mainView)
