/*
 * Builds Parcelable creators from a lambda and reads or writes lists and string pairs on a Parcel;
 * each reader must be called in the same order its writer wrote.
 */
package com.sellerex.id.util

import android.os.Parcel
import android.os.Parcelable

/**
 * Inline function creating a [Parcelable.Creator] that automatically implement [Parcelable.Creator.newArray].
 */
inline fun <reified T> parcelableCreator(crossinline create: (Parcel) -> T) = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel) = create(source)
    override fun newArray(size: Int) = arrayOfNulls<T>(size)
}

/**
 * Inline function creating a [Parcelable.ClassLoaderCreator] that automatically implement [Parcelable.Creator.newArray].
 */
inline fun <reified T: Any> parcelableClassLoaderCreator(crossinline create: (Parcel, ClassLoader) -> T) = object : Parcelable.ClassLoaderCreator<T> {
    override fun createFromParcel(source: Parcel, loader: ClassLoader) = create(source, loader)
    // The loader-less call delegates to the two-argument form with T's own class loader, throwing
    // if that class has none.
    override fun createFromParcel(source: Parcel): T = this.createFromParcel(source, T::class.java.classLoader!!)
    override fun newArray(size: Int) = arrayOfNulls<T>(size)
}

inline fun <reified T: Parcelable> Parcel.readList(): List<T> {
    val list = mutableListOf<T>()
    // T's class loader is passed so that parceled items of type T can be instantiated.
    readList(list, T::class.java.classLoader)
    return list
}

/**
 * Reads two strings in the order writePair wrote them; a null pair was written as two nulls, and
 * either missing half gives null.
 */
fun Parcel.readPair(): Pair<String, String>? {
    val first = readString()
    val second = readString()
    return if (first != null && second != null) {
        Pair(first, second)
    } else {
        null
    }
}

fun Parcel.writePair(pair: Pair<String, String>?) {
    writeString(pair?.first)
    writeString(pair?.second)
}
