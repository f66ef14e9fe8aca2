/*
 * Holds one of two values, Left or Right; left and right give the held value or null, and isLeft
 * and isRight test which side it is.
 */
package com.sellerex.id.util

sealed class Either<out A, out B> {
    data class Right<B>(val value: B) : Either<Nothing, B>()
    data class Left<A>(val value: A) : Either<A, Nothing>()

    val left: A? get() = if (this is Left<A>) value else null
    val right: B? get() = if (this is Right<B>) value else null

    val isLeft: Boolean get() = this is Left
    val isRight: Boolean get() = this is Right
}
