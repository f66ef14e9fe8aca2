package com.sellerex.id

/**
 * Provides access to an account storage.
 */
interface SupercellIdAccountStorage {

    /**
     * Returns whether the tutorial is complete or not.
     *
     * @return Whether the tutorial is complete.
     */
    fun isTutorialComplete(): Boolean

    /**
     * Mark the tutorial as complete.
     */
    fun setTutorialComplete()

    /**
     * The current account.
     *
     * @return The current account.
     */
    val currentAccount: IdAccount?

    /**
     * All the accounts this end-user has logged into.
     *
     * @return An array of all the accounts this end-user has logged into.
     */
    val accounts: Array<IdAccount>

    /**
     * Remove the account with the given [supercellId] and [email] credentials.
     *
     * @param supercellId The supercell id of the account in question.
     * @param email The email of the account in question.
     */
    fun forgetAccount(supercellId: String, email: String?)

    // Pending Login

    /**
     * The current pending login.
     *
     * @return The current pending login.
     */
    val pendingLogin: IdLoginDetails?

    /**
     * Sets the current pending login with the given [email].
     *
     * @param email the email to be used to login.
     * @param remember whether the login should be remembered.
     */
    fun setPendingLoginWithEmail(email: String, remember: Boolean)

    /**
     * Clears the current pending login.
     */
    fun clearPendingLogin()

    // Pending Registration

    /**
     * The current pending registration.
     *
     * @return The current pending registration.
     */
    val pendingRegistration: IdPendingRegistration?

    /**
     * Sets the current pending registration details with a given [email].
     *
     * @param email The email to use in the pending registration.
     * @param acceptMarketing Whether the account owner has accepted marketing or not.
     *
     * @see IdPendingRegistration
     */
    fun setPendingRegistrationWithEmail(email: String, acceptMarketing: Boolean)

    /**
     * Clears the current pending registration.
     */
    fun clearPendingRegistration()

}
