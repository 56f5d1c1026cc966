/*
 * Starts account login as a coroutine in the view model's scope and answers session checks by
 * asking the repository directly.
 */
package com.evrevik.portal.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.evrevik.portal.models.LoginResult
import com.evrevik.portal.repository.AccountRepository

import kotlinx.coroutines.launch

/**
 * Lightweight view model around [AccountRepository]. It exposes login + session helpers.
 */
class AccountViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AccountRepository(application)

    /**
     * onResult runs inside the launched coroutine. If the view model is cleared first, the job is
     * cancelled and onResult may never be called.
     */
    fun login(email: String, password: String, onResult: (LoginResult) -> Unit) {
        viewModelScope.launch {
            val result = repository.login(email, password)
            onResult(result)
        }
    }

    /**
     * Synchronous, unlike login, so it does not wait for a login still in progress.
     */
    fun isLoggedIn(): Boolean = repository.isLoggedIn()
}
