/*
 * Checks that ContactsViewModel sends its client ID with the list, search and single-contact calls
 * to a faked ContactService, and fills its page count and contact state from the answers.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.ContactsModel
import com.evrevik.portal.models.response.ContactsResponse
import com.evrevik.portal.network.ContactService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactsViewModelTest {
    @Test
    fun listAndSearchAreScopedToTheClient() {
        // Only getContact gets a contact; the list and search calls get a response of 13 contacts.
        val fake = fake<ContactService> { name, _ ->
            if (name == "getContact") ok(ContactsModel(3, "C1", "Ann", "Lee", "Owner")) else ok(ContactsResponse(emptyList(), 13))
        }
        val vm = ContactsViewModel(fake.service, prefs())
        vm.setParentID("C1")
        vm.searchValue.value = "Ann"

        vm.loadContacts(); idle()
        vm.searchContacts(); idle()
        vm.getContact(3); idle()

        assertEquals(listOf("getContacts[C1, 1, 12]", "searchContacts[C1, Ann, 1, 12]", "getContact[3]"), fake.calls)
        // 13 contacts at 12 a page round up to 2 pages.
        assertEquals(2, vm.totalPages.value)
        assertEquals("Owner", vm.contactUiState.value.title)
    }
}
