/*
 * Transforms one side of an Either and passes the other through in a new instance, or folds both
 * sides into a single result with map.
 */
@file:JvmName("EitherKt")

package com.sellerex.id.util

fun <A, B, C> Either<A, B>.mapLeft(transform: (A) -> C): Either<C, B> = when (this) {
    is Either.Left -> Either.Left(transform(value))
    is Either.Right -> Either.Right(value)
}

fun <A, B, C> Either<A, B>.mapRight(transform: (B) -> C): Either<A, C> = when (this) {
    is Either.Left -> Either.Left(value)
    is Either.Right -> Either.Right(transform(value))
}

fun <A, B, C> Either<A, B>.map(transformLeft: (A) -> C, transformRight: (B) -> C): C = when (this) {
    is Either.Left -> transformLeft(value)
    is Either.Right -> transformRight(value)
}
