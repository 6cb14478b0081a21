/*
 * Pairs a width and a height, with equality by value.
 */
package works.vlog.db.pojo

data class Size(val width: Int, val height: Int) {
    override fun toString(): String {
        return "width : $width , height : $height"
    }

    override fun equals(other: Any?): Boolean {
        return if (other is Size) {
            other.width == this.width && other.height == this.height
        } else false
    }

    override fun hashCode(): Int {
        // Example: width 2 and height 3 give 31*2+3 = 65, so equal sizes always share a hash.
        return 31 * width + height
    }
}
