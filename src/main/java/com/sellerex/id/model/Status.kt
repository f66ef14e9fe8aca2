/*
 * Links each relationship state to the IdRelationshipStatus subclass it stands for, exposed
 * through the klass property.
 */
package com.sellerex.id.model

internal enum class Status(val klass: Class<out IdRelationshipStatus>) {
    STRANGER(IdRelationshipStatus.Strangers::class.java),
    REQUEST_SENT(IdRelationshipStatus.Acquaintance.RequestSent::class.java),
    REQUEST_RECEIVED(IdRelationshipStatus.Acquaintance.RequestReceived::class.java),
    FRIEND(IdRelationshipStatus.Acquaintance.Friends::class.java)
}
