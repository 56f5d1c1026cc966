package com.evrevik.portal.viewmodels

/**
 * Returns homeService's result directly, with no handling in the view model.
 */
suspend inline fun HomeViewModel.getViewResult() = homeService.getView()
