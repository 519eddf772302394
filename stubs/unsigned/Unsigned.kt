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

    override fun compareTo(other: Ubyte) = v.compareTo(other.v)
    operator fun compareTo(other: Int) = v.compareTo(other)
    override fun equals(other: Any?) = other is Ubyte && other.v == v
    override fun hashCode() = v
    override fun toString() = v.toString()

    fun byteValue() = v.toByte()
    fun intValue() = v
    fun toByte() = v.toByte()
    fun toInt() = v
    fun toUshort() = Ushort(v)
}

class Ushort(value: Int) : Comparable<Ushort> {
    val v: Int = value and 0xFFFF

    constructor(value: Short) : this(value.toInt())
    constructor(value: Ubyte) : this(value.v)
    constructor(value: String) : this(value.toInt())

    operator fun plus(b: Int) = Ushort(v + b)
    operator fun plus(b: Ushort) = Ushort(v + b.v)
    operator fun minus(b: Int) = Ushort(v - b)

    override fun compareTo(other: Ushort) = v.compareTo(other.v)
    override fun equals(other: Any?) = other is Ushort && other.v == v
    override fun hashCode() = v
    override fun toString() = v.toString()

    fun shortValue() = v.toShort()
    fun intValue() = v
    fun toInt() = v
    fun toDouble() = v.toDouble()
}

class Uint(value: Long) : Comparable<Uint> {
    val v: Long = value and 0xFFFFFFFFL

    constructor(value: Int) : this(value.toLong())
    constructor(value: String) : this(value.toLong())

    infix fun or(b: Int) = Uint(v or b.toLong())
    infix fun shl(b: Int) = Uint(v shl b)
    operator fun plus(b: Uint) = Uint(v + b.v)
    operator fun minus(b: Int) = Uint(v - b)

    override fun compareTo(other: Uint) = v.compareTo(other.v)
    operator fun compareTo(other: Int) = v.compareTo(other.toLong())
    override fun equals(other: Any?) = other is Uint && other.v == v
    override fun hashCode() = v.hashCode()
    override fun toString() = v.toString()

    fun intValue() = v.toInt()
    fun longValue() = v
}

infix fun Int.xor(b: Ushort): Int = this xor b.v
operator fun Int.plus(b: Uint): Uint = Uint(this + b.v)
fun Int.toUshort(): Ushort = Ushort(this)
fun Char.toUshort(): Ushort = Ushort(this.code)
