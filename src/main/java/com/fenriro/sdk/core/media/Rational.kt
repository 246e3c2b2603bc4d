/*
 * Holds an exact fraction of two Longs, which the constructor keeps in lowest terms with a
 * positive denominator. It supports addition, subtraction, multiplication, ordering and conversion
 * to the Number types. Arithmetic cancels common factors before multiplying to keep intermediate
 * values small, and each result passes through the constructor again. fromDouble approximates a
 * floating value by continued fractions.
 */
package com.fenriro.sdk.core.media

import org.apache.commons.math3.util.ArithmeticUtils
import kotlin.math.abs
import kotlin.math.floor

/**
 * Simple rational number representation.
 */
class Rational @JvmOverloads constructor(numerator: Long = 0, denominator: Long = 1) : Number(), Comparable<Rational> {
    val numerator: Long
    val denominator: Long

    companion object {
        fun fromFloat(float: Float) = fromDouble(float.toDouble())

        /**
         * Each pass takes the integer part of x and folds it into the convergent recurrences (new
         * = a * current + last). It then replaces x with the reciprocal of its fractional part,
         * and stops once the convergent is within a relative 1e-6 of value. For 0.75 the passes
         * give 0/1, then 1/1, then 3/4 exactly; 0.0 stops at once with 0/1.
         */
        fun fromDouble(value: Double): Rational {
            var x = value
            var lastNumerator = 0.0
            var lastDenominator = 1.0
            var currentNumerator = 1.0
            var currentDenominator = 0.0

            do {
                val integralPart = floor(x)
                var remNumerator = x - integralPart

                val tmpNumerator = integralPart * currentNumerator + lastNumerator
                lastNumerator = currentNumerator
                currentNumerator = tmpNumerator

                val tmpDenominator = integralPart * currentDenominator + lastDenominator
                lastDenominator = currentDenominator
                currentDenominator = tmpDenominator

                x = 1/remNumerator
            } while(abs((value - (currentNumerator/currentDenominator))) > abs(value) * 1e-6)

            return Rational(currentNumerator.toLong(), currentDenominator.toLong())
        }
    }

    /**
     * The gcd of 0 and d is |d|, so zero becomes 0/1. A negative denominator flips both signs: (3,
     * -6) becomes -1/2.
     */
    init {
        require(denominator != 0L)
        val gcd = ArithmeticUtils.gcd(numerator, denominator)
        val sign = if (denominator < 0) -1 else 1
        this.numerator = sign * (numerator / gcd)
        this.denominator = sign * (denominator / gcd)
    }

    operator fun minus(other: Rational): Rational = plus(other.negate())

    operator fun plus(other: Rational): Rational {
        // Adding zero returns the other operand itself, which is fine because both fields are
        // read-only.
        if (numerator == 0L) {
            return other
        }

        if (other.numerator == 0L) {
            return this
        }

        // Common factors are divided out before multiplying. For 1/6 + 1/4 the numerator gcd is 1
        // and the denominator gcd is 2, so the sum is 1*2 + 1*3 = 5 over lcm 12, giving 5/12; the
        // numerator gcd is multiplied back below.
        val numeratorGcd = ArithmeticUtils.gcd(numerator, other.numerator)
        val denominatorGcd = ArithmeticUtils.gcd(denominator, other.denominator)

        val commonNumerator = (numerator / numeratorGcd) * (other.denominator / denominatorGcd) +
                (other.numerator / numeratorGcd) * (denominator / denominatorGcd)

        val commonDenominator = ArithmeticUtils.lcm(denominator, other.denominator)

        val finalGcd = ArithmeticUtils.gcd(commonNumerator, commonDenominator)

        return Rational(
            (commonNumerator / finalGcd) * numeratorGcd,
            (commonDenominator / finalGcd)
        )
    }

    /**
     * Cross-cancels gcd(a, d) and gcd(c, b) in a/b * c/d. For 2/3 * 9/4 this gives (1*9/3) /
     * (1*4/2) = 3/2, and each division is exact.
     */
    operator fun times(other: Rational): Rational {
        val numeratorGcd = ArithmeticUtils.gcd(numerator, other.denominator)
        val denominatorGcd = ArithmeticUtils.gcd(other.numerator, denominator)

        return Rational(
            numerator / numeratorGcd * other.numerator / denominatorGcd,
            denominator / denominatorGcd * other.denominator / numeratorGcd
        )
    }

    fun negate() = Rational(-numerator, denominator)

    override fun compareTo(other: Rational): Int {
        val thisToDouble = toDouble()
        val otherToDouble = other.toDouble()

        return thisToDouble.compareTo(otherToDouble)
    }

    /**
     * Since the constructor always reduces and fixes the sign, equal values have identical fields;
     * 2/4 equals 1/2.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as Rational

        if (numerator != other.numerator) return false
        if (denominator != other.denominator) return false

        return true
    }

    override fun hashCode(): Int {
        var result = numerator.hashCode()
        result = 31 * result + denominator.hashCode()
        return result
    }

    /**
     * Prints the decimal value, so 1/2 prints as "0.5", not as a fraction.
     */
    override fun toString(): String = toDouble().toString()

    override fun toByte(): Byte = toInt().toByte()

    override fun toDouble(): Double = numerator / denominator.toDouble()

    override fun toFloat(): Float = toDouble().toFloat()

    /**
     * Truncates toward zero through the double, so -3/2 gives -1.
     */
    override fun toInt(): Int = toDouble().toInt()

    override fun toLong(): Long = toDouble().toLong()

    override fun toShort(): Short = toInt().toShort()
}
