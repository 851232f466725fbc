/*
 * Keeps ten shared text sizes as mutable globals and shifts them all by the same amount at once.
 */
package com.torvinor.support.base

object Text {
    var SIZE_16 = 16
    var SIZE_18 = 18
    var SIZE_20 = 20
    var SIZE_22 = 22
    var SIZE_24 = 24
    var SIZE_26 = 26
    var SIZE_28 = 28
    var SIZE_30 = 30
    var SIZE_38 = 38
    var SIZE_42 = 42

    /**
     * Changes accumulate across calls with no bounds: ADD 2 then SUB 1 leaves SIZE_16 at 17, and a
     * large SUB can take sizes to zero or below. With only two enum values the else branch is
     * never reached.
     */
    fun changeSize(type: Type, value: Int) {
        when (type) {
            Type.ADD -> {
                SIZE_16 += value
                SIZE_18 += value
                SIZE_20 += value
                SIZE_22 += value
                SIZE_24 += value
                SIZE_26 += value
                SIZE_28 += value
                SIZE_30 += value
                SIZE_38 += value
                SIZE_42 += value
            }

            Type.SUB -> {
                SIZE_16 -= value
                SIZE_18 -= value
                SIZE_20 -= value
                SIZE_22 -= value
                SIZE_24 -= value
                SIZE_26 -= value
                SIZE_28 -= value
                SIZE_30 -= value
                SIZE_38 -= value
                SIZE_42 -= value
            }

            else -> {}
        }
    }

    enum class Type {
        ADD, SUB
    }
}
