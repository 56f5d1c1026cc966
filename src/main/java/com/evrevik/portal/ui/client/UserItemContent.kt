package com.evrevik.portal.ui.client

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.evrevik.portal.models.UserModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.LockUnlockMode

/**
 * Item content of one user row in UsersListContent
 */
class UserItemContent(
	private val items: List<UserModel>,
	private val navController: NavController,
	private val clientID: String,
	private val selectedItemToDelete: MutableState<UserModel?>,
	private val showDeleteDialog: MutableState<Boolean>,
	private val selectedUserForLockUnlock: MutableState<UserModel?>,
	private val lockUnlockMode: MutableState<LockUnlockMode?>,
	private val showLockUnlockDialog: MutableState<Boolean>,
	private val selectedUserForReset: MutableState<UserModel?>,
	private val showResetDialog: MutableState<Boolean>
) {
	@Composable
	operator fun invoke(index: Int) {
		// index comes from the lazy list and must be valid for items.
		val user = items[index]
		// Each card callback is remembered and only recreated when its inputs change
		// The edit callback captures navController, user and clientID, so a change in any of
		// them rebuilds it rather than navigating with stale IDs.
		val onEdit = remember(navController, user, clientID) {
			{
				navController.navigate(RouteBuilder.editClientUser(user.userID.toString(), clientID))
			}
		}
		// Only user is compared before this callback is reused.
		val onDelete = remember(user) {
			{
				selectedItemToDelete.value = user
				showDeleteDialog.value = true
			}
		}
		val onLockUnlock = remember(user) {
			{
				selectedUserForLockUnlock.value = user
				lockUnlockMode.value = if (user.accountLocked) LockUnlockMode.UNLOCK else LockUnlockMode.LOCK
				showLockUnlockDialog.value = true
			}
		}
		val onResetPassword = remember(user) {
			{
				selectedUserForReset.value = user
				showResetDialog.value = true
			}
		}
		UserCard(
			user = user,
			onEdit = onEdit,
			onDelete = onDelete,
			onLockUnlock = onLockUnlock,
			onResetPassword = onResetPassword
		)
	}
}
