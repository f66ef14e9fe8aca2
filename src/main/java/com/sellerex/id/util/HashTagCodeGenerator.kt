/*
 * Turns an id of the form high-low-rest into a "#SC-" code. The first part is read as decimal and
 * masked to 8 bits, and the second as hex and masked to 32 bits. They are combined as high + (low
 * << 8), then written as base-14 digits, least significant first. A missing or unparsable part
 * yields null.
 */
package com.sellerex.id.util

object HashTagCodeGenerator {

    private const val conversionChars = "0289PYLQGRJCUV"
    private const val conversionLength = 14
    private const val highValueMask = 0xff
    private const val lowValueBitShiftCount = 8
    private const val lowValueMask = 0xffffffffL
    private const val maxLength = 12

    fun toCode(supercellId: String): String? {

        val split = supercellId.split('-', limit = 3)

        return split.getOrNull(0)?.toIntOrNull(10)?.and(
            highValueMask
        )?.let { highValue ->
            split.getOrNull(1)?.toLongOrNull(16)?.and(lowValueMask)?.let { lowValue ->

                convert(
                    highValue.toLong() + (lowValue shl lowValueBitShiftCount)
                )

            }
        }


    }

    private fun convert(fullValue: Long): String {

        val buffer = StringBuffer(maxLength).append("#SC-")
        var value = fullValue

        for (i in maxLength - 1 downTo 0) {
            buffer.append(conversionChars[(value % conversionLength).toInt()])
            value /= conversionLength
            if (value == 0L) return buffer.toString()
        }

        return buffer.toString()
    }

}
