/*
 * Checks that UserViewModel splits a failed password change between field errors and the server's
 * message, and that the user search and list calls carry the field, value, page and page size.
 * Every call to the faked UserService fails, and only changePassword gets a readable body.
 */
package com.evrevik.portal.viewmodels

import com.evrevik.portal.models.PasswordModel
import com.evrevik.portal.models.response.ApiErrorResponse
import com.evrevik.portal.network.UserService
import androidx.test.core.app.ApplicationProvider
import com.evrevik.portal.utils.UserCache
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserViewModelTest {
    // MainActivity does this at start; the view model reads the cached avatar from it.
    @Before
    fun start() = UserCache.init(ApplicationProvider.getApplicationContext())

    @Test
    fun fieldErrorsGoToTheFormAndOtherwiseTheServerMessageIsShown() {
        // Each changePassword call takes the next body in order, so a third call would find the
        // deque empty and throw.
        val bodies = ArrayDeque(
            listOf(
                """{"success":false,"message":"Check the form.","errors":{"Password":"Too short"}}""",
                """{"success":false,"message":"Current password is wrong."}"""
            )
        )
        val fake = fake<UserService> { name, _ ->
            if (name == "changePassword") failed<ApiErrorResponse>(400, bodies.removeFirst()) else failed<Any>(500, "")
        }
        val vm = UserViewModel(fake.service, prefs())
        val shown = mutableListOf<Any>()
        val model = PasswordModel(1, "old", "new", confirmPassword = "new")

        // The two callbacks after the success one add to the same list, so the assertion checks
        // what each failure produced, in order.
        repeat(2) { vm.changePassword(model, { shown += "ok $it" }, { shown += it }, { shown += it }); idle() }

        assertEquals(listOf(mapOf("Password" to "Too short"), "Current password is wrong."), shown)
    }

    @Test
    fun searchSendsFieldAndValueAtTheCurrentPage() {
        val fake = fake<UserService> { _, _ -> failed<Any>(500, "") }
        val vm = UserViewModel(fake.service, prefs())
        vm.searchField.value = "LastName"
        vm.searchValue.value = "Lovelace"

        vm.searchUsers(); idle()
        vm.loadUsers(); idle()

        // The filter keeps only the two calls under test, whatever else the view model asks the
        // service.
        assertEquals(
            listOf("searchUsers[LastName, Lovelace, 1, 12]", "getUsers[1, 12]"),
            fake.calls.filter { it.startsWith("searchUsers") || it.startsWith("getUsers") }
        )
    }
}
