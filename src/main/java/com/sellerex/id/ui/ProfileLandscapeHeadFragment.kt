package com.sellerex.id.ui

import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.settings.SettingsFragment

internal fun MainActivity.resetToSettings() {
	// Reuses the root entry if it already has this type. Otherwise, or with an empty back stack, a
	// new entry is used.
	resetTo(backStackEntries.firstOrNull() as? SettingsFragment.BackStackEntry ?: SettingsFragment.BackStackEntry())
}

internal fun MainActivity.resetToMessages() {
	resetTo(backStackEntries.firstOrNull() as? MessagesFragment.BackStackEntry ?: MessagesFragment.BackStackEntry())
}

internal fun MainActivity.resetToProfile() {
	resetTo(backStackEntries.firstOrNull() as? ProfileFragment.BackStackEntry ?: ProfileFragment.BackStackEntry())
}
