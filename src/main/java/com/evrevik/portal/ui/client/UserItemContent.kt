package com.evrevik.portal.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavController
import com.evrevik.portal.models.UserModel
import com.evrevik.portal.navigation.RouteBuilder
import com.evrevik.portal.ui.components.LockUnlockMode

/**
 * Lambda class for User Item Content in UsersListContent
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
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
	override fun invoke(
		scope: LazyItemScope,
		index: Int,
		composer: Composer,
		changed: Int,
	) {
		sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
		val dirty = changed
		var dirty1: Int
		// When the caller left the scope bits (0x6) unset, scope is compared now: 4 marks it
		// changed, 2 unchanged.
		dirty1 = if (changed and 0x6 == 0) {
			dirty or if (composer.changed(scope)) 4 else 2
		} else dirty
		// The same applies to index in bits 0x30: 32 marks it changed, 16 unchanged.
		if (changed and 0x30 == 0) {
			dirty1 = dirty1 or if (composer.changed(index)) 32 else 16
		}
		// The body runs unless the flags masked with 0x93 equal 0x92. The low bit is passed as the
		// force flag.
		if (composer.shouldExecute(dirty1 and 0x93 != 0x92, dirty1 and 1)) {
			if (isTraceInProgress()) {
				traceEventStart(802480018, dirty1, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
			}
			// index comes from the lazy list and must be valid for items.
			val user = items[index]
			composer.startReplaceGroup(-1533143853)

			// Each card callback is remembered and only recreated when its inputs change
			composer.startReplaceGroup(1474566399)
			// The edit callback captures navController, user and clientID, so a change in any of
			// them rebuilds it rather than navigating with stale IDs.
			val editChanged = composer.changedInstance(navController) or composer.changed(user) or composer.changed(clientID)
			var onEdit = composer.rememberedValue()
			if (editChanged || onEdit === Composer.Empty) {
				onEdit = {
					navController.navigate(RouteBuilder.editClientUser(user.userID.toString(), clientID))
				}
				composer.updateRememberedValue(onEdit)
			}
			composer.endReplaceGroup()

			composer.startReplaceGroup(1474570617)
			// Only user is compared before this callback is reused.
			val deleteChanged = composer.changed(user)
			var onDelete = composer.rememberedValue()
			if (deleteChanged || onDelete === Composer.Empty) {
				onDelete = {
					selectedItemToDelete.value = user
					showDeleteDialog.value = true
				}
				composer.updateRememberedValue(onDelete)
			}
			composer.endReplaceGroup()

			composer.startReplaceGroup(1474576890)
			val lockUnlockChanged = composer.changed(user)
			var onLockUnlock = composer.rememberedValue()
			if (lockUnlockChanged || onLockUnlock === Composer.Empty) {
				onLockUnlock = {
					selectedUserForLockUnlock.value = user
					lockUnlockMode.value = if (user.accountLocked) LockUnlockMode.UNLOCK else LockUnlockMode.LOCK
					showLockUnlockDialog.value = true
				}
				composer.updateRememberedValue(onLockUnlock)
			}
			composer.endReplaceGroup()

			composer.startReplaceGroup(1474587128)
			val resetChanged = composer.changed(user)
			var onResetPassword = composer.rememberedValue()
			if (resetChanged || onResetPassword === Composer.Empty) {
				onResetPassword = {
					selectedUserForReset.value = user
					showResetDialog.value = true
				}
				composer.updateRememberedValue(onResetPassword)
			}
			composer.endReplaceGroup()

			// These casts restore the callback types of values remembered as Any?.
			UserCard(
				user = user,
				onEdit = onEdit as () -> Unit,
				onDelete = onDelete as () -> Unit,
				onLockUnlock = onLockUnlock as () -> Unit,
				onResetPassword = onResetPassword as () -> Unit,
				composer,
				0
			)
			composer.endReplaceGroup()
			if (isTraceInProgress()) {
				traceEventEnd()
			}
		} else {
			composer.skipToGroupEnd()
		}
	}
}
