/*
 * Four toast kinds; ToastHost passes each toast's kind to ToastMessage.
 */
package com.evrevik.portal.ui.components.toast

enum class ToastType { Success, Error, Info, Warning }
