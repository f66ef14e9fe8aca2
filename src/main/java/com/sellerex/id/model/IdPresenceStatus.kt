/*
 * Turns incoming presence protocol messages into per-account, per-app status records, and merges
 * records field by field. Each field carries the timestamp at which it was set, so a merge keeps
 * the later value of each field and of each data key, and the larger sequence number. Parsing runs
 * from a list of messages to each message's account and then to its app statuses. Accounts or apps
 * whose parse gives null are dropped. The getters unwrap the timestamped values, and a missing
 * status reads as OFFLINE.
 */
package com.sellerex.id.model

import com.sellerex.websocket.proxy.protocol.presence.AppStatus
import com.sellerex.websocket.proxy.protocol.presence.Presence
import com.sellerex.websocket.proxy.protocol.presence.Status as PresenceStatus

data class IdPresenceStatus(
    val sequenceNumber: Long,
    val _status: WithTimestamp<Status>?,
    val _username: WithTimestamp<String>?,
    val _progress: WithTimestamp<List<String>>?,
    val _score: WithTimestamp<Int>?,
    val _data: Map<String, WithTimestamp<String>>?,
) {
    enum class Status {
        OFFLINE,
        ONLINE,
        IN_OPEN_WORLD,
        IN_HUNTER_TRIALS,
        IN_HUNTER_ACADEMY;

        companion object {
            /**
             * STATUS_UNKNOWN gives null, so the record has no status field and its getter reports
             * OFFLINE; any protocol value not listed here counts as ONLINE.
             */
            fun parse(status: PresenceStatus): Status? =
                when (status) {
                    PresenceStatus.STATUS_UNKNOWN -> null
                    PresenceStatus.STATUS_OFFLINE -> OFFLINE
                    PresenceStatus.STATUS_IN_HUNTER_ACADEMY -> IN_HUNTER_ACADEMY
                    PresenceStatus.STATUS_IN_HUNTER_TRIALS -> IN_HUNTER_TRIALS
                    PresenceStatus.STATUS_IN_OPEN_WORLD -> IN_OPEN_WORLD
                    else -> ONLINE
                }
        }
    }

    data class WithTimestamp<T>(
        val value: T,
        val timestamp: Long,
    )

    /**
     * Computed once at construction rather than on each read; it drops the timestamps and stays
     * null when _data is null.
     */
    val data: Map<String, String>? = _data?.mapValues { it.value.value }
    val status: Status
        get() = _status?.value ?: Status.OFFLINE
    val username
        get() = _username?.value
    val progress: List<String>?
        get() = _progress?.value
    val score: Int?
        get() = _score?.value

    val online: Boolean
        get() = status != Status.OFFLINE

    companion object {
        /**
         * If the same account appears in two messages, toMap keeps only the later pair, without
         * merging the two.
         */
        fun parse(messages: List<Presence>): Map<IdSocialAccount, Map<IdApp, IdPresenceStatus>> =
            messages.mapNotNull { parse(it) }.toMap()

        fun parse(message: Presence): Pair<IdSocialAccount, Map<IdApp, IdPresenceStatus>>? =
            IdSocialAccount.parse(message.account)?.let { account ->
                account to message.statusList.mapNotNull { appStatus ->
                    appStatus.application.takeIf { it.isNotEmpty() }?.let(IdApp::parse)?.let {
                        it to parse(appStatus)
                    }
                }.toMap()
            }

        /**
         * Only status and data come from the message, so a merge with another record keeps that
         * record's username, progress and score.
         */
        fun parse(message: AppStatus): IdPresenceStatus =
            IdPresenceStatus(
                sequenceNumber = message.sequenceNumber,
                _status = Status.parse(message.status)?.let { WithTimestamp(it, message.statusTimestamp) },
                _username = null,
                _progress = null,
                _score = null,
                _data = message.statusesList.associate { it.key to WithTimestamp(it.value, it.timestamp) },
            )

        // Merges per app, keeping the newer value of each field by timestamp
        fun mergePresences(
            a: Map<IdApp, IdPresenceStatus>?,
            b: Map<IdApp, IdPresenceStatus>,
        ): Map<IdApp, IdPresenceStatus> {
            // A null first map returns the second map as it is.
            if (a == null) return b
            val apps = a.keys + b.keys
            // Apps present in only one map are carried over unchanged.
            return apps.mapNotNull { app -> mergePresenceStatuses(a[app], b[app])?.let { app to it } }.toMap()
        }

        private fun mergePresenceStatuses(a: IdPresenceStatus?, b: IdPresenceStatus?): IdPresenceStatus? {
            if (a == null) return b
            if (b == null) return a
            return IdPresenceStatus(
                sequenceNumber = maxOf(a.sequenceNumber, b.sequenceNumber),
                _status = maxOrNull(a._status, b._status),
                _username = maxOrNull(a._username, b._username),
                _progress = maxOrNull(a._progress, b._progress),
                _score = maxOrNull(a._score, b._score),
                _data = mergeMapsWithTimestamps(a._data, b._data),
            )
        }

        private fun <K, V> mergeMapsWithTimestamps(
            a: Map<K, WithTimestamp<V>>?,
            b: Map<K, WithTimestamp<V>>?,
        ): Map<K, WithTimestamp<V>>? {
            if (a == null) return b
            if (b == null) return a

            // Keys from both maps are taken, so a key present on either side survives the merge.
            val keys = a.keys + b.keys
            return keys.mapNotNull { key ->
                key to (maxOrNull(a[key], b[key]) ?: return@mapNotNull null)
            }.toMap()
        }

        private fun <T> maxOrNull(a: WithTimestamp<T>?, b: WithTimestamp<T>?): WithTimestamp<T>? {
            if (a == null) return b
            if (b == null) return a
            // Equal timestamps pick b; for example, two values both stamped 5 yield b's value, so
            // the second argument of mergePresences wins ties.
            return if (a.timestamp > b.timestamp) a else b
        }
    }
}
