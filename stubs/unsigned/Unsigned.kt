/*
 * Stand-in for the `unsigned` package (Ubyte, Ushort, Uint and a few Int helpers), which no
 * registry here serves. Written from this project's callers: each type keeps its value masked to
 * its width and does real unsigned arithmetic, bit operations, conversions and comparison.
 */
package unsigned

class Ubyte(value: Int) : Comparable<Ubyte> {
    val v: Int = value and 0xFF

    constructor(value: Byte) : this(value.toInt())
    constructor(value: Ushort) : this(value.v)
    constructor(value: String) : this(value.toInt())

    infix fun and(b: Ubyte) = Ubyte(v and b.v)
    infix fun and(b: Int) = Ubyte(v and b)
    infix fun or(b: Ubyte) = Ubyte(v or b.v)
    infix fun xor(b: Ubyte) = Ubyte(v xor b.v)
    infix fun shl(b: Int) = Ubyte(v shl b)
    infix fun shr(b: Int) = Ubyte(v ushr b)
    operator fun plus(b: Int) = Ubyte(v + b)
    operator fun minus(b: Int) = Ubyte(v - b)

    override fun compareTo(other: Ubyte) = v.compareTo(other.v)
    operator fun compareTo(other: Int) = v.compareTo(other)
    override fun equals(other: Any?) = other is Ubyte && other.v == v
    override fun hashCode() = v
    override fun toString() = v.toString()

    fun byteValue() = v.toByte()
    fun shortValue() = v.toShort()
    fun intValue() = v
    fun longValue() = v.toLong()
    fun toByte() = v.toByte()
    fun toShort() = v.toShort()
    fun toInt() = v
    fun toLong() = v.toLong()
    fun toFloat() = v.toFloat()
    fun toDouble() = v.toDouble()
    fun toUshort() = Ushort(v)
}

class Ushort(value: Int) : Comparable<Ushort> {
    val v: Int = value and 0xFFFF

    constructor(value: Short) : this(value.toInt())
    constructor(value: Ubyte) : this(value.v)
    constructor(value: String) : this(value.toInt())

    infix fun and(b: Ushort) = Ushort(v and b.v)
    infix fun and(b: Int) = Ushort(v and b)
    infix fun or(b: Ushort) = Ushort(v or b.v)
    infix fun xor(b: Ushort) = Ushort(v xor b.v)
    infix fun shl(b: Int) = Ushort(v shl b)
    infix fun shr(b: Int) = Ushort(v ushr b)
    operator fun plus(b: Int) = Ushort(v + b)
    operator fun plus(b: Ushort) = Ushort(v + b.v)
    operator fun minus(b: Int) = Ushort(v - b)
    operator fun minus(b: Ushort) = Ushort(v - b.v)

    override fun compareTo(other: Ushort) = v.compareTo(other.v)
    operator fun compareTo(other: Int) = v.compareTo(other)
    override fun equals(other: Any?) = other is Ushort && other.v == v
    override fun hashCode() = v
    override fun toString() = v.toString()

    fun byteValue() = v.toByte()
    fun shortValue() = v.toShort()
    fun intValue() = v
    fun longValue() = v.toLong()
    fun toByte() = v.toByte()
    fun toShort() = v.toShort()
    fun toInt() = v
    fun toLong() = v.toLong()
    fun toFloat() = v.toFloat()
    fun toDouble() = v.toDouble()
}

class Uint(value: Long) : Comparable<Uint> {
    val v: Long = value and 0xFFFFFFFFL

    constructor(value: Int) : this(value.toLong())
    constructor(value: String) : this(value.toLong())

    infix fun and(b: Uint) = Uint(v and b.v)
    infix fun and(b: Int) = Uint(v and b.toLong())
    infix fun or(b: Uint) = Uint(v or b.v)
    infix fun or(b: Int) = Uint(v or b.toLong())
    infix fun shl(b: Int) = Uint(v shl b)
    infix fun shr(b: Int) = Uint(v ushr b)
    operator fun plus(b: Int) = Uint(v + b)
    operator fun plus(b: Uint) = Uint(v + b.v)
    operator fun minus(b: Int) = Uint(v - b)
    operator fun minus(b: Uint) = Uint(v - b.v)

    override fun compareTo(other: Uint) = v.compareTo(other.v)
    operator fun compareTo(other: Int) = v.compareTo(other.toLong())
    override fun equals(other: Any?) = other is Uint && other.v == v
    override fun hashCode() = v.hashCode()
    override fun toString() = v.toString()

    fun byteValue() = v.toByte()
    fun shortValue() = v.toShort()
    fun intValue() = v.toInt()
    fun longValue() = v
    fun toByte() = v.toByte()
    fun toShort() = v.toShort()
    fun toInt() = v.toInt()
    fun toLong() = v
    fun toFloat() = v.toFloat()
    fun toDouble() = v.toDouble()
}

infix fun Int.xor(b: Ushort): Int = this xor b.v
operator fun Int.plus(b: Uint): Uint = Uint(this + b.v)
fun Int.toUshort(): Ushort = Ushort(this)
fun Char.toUshort(): Ushort = Ushort(this.code)
