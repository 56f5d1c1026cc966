package com.evrevik.portal.ui.client

import androidx.compose.runtime.Composable
import com.evrevik.portal.ui.components.NoResults

/**
 * What the client's contacts, payments and quotes lists show when they hold nothing.
 */
@Composable
internal fun ContactsEmptyState() = NoResults("No contacts found.")

@Composable
internal fun NoPaymentsMessage() = NoResults("No payments found.")

@Composable
internal fun NoResultsItem() = NoResults("No quotes found.")
