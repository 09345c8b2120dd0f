/*
 * Represents a major.minor.patch version that compares field by field and is parsed leniently from
 * text.
 */
package ly.img.android.pesdk.backend.model.config

import java.text.ParseException

data class SemVersion(var major: Int, var minor: Int, var patch: Int) : Comparable<SemVersion> {
    override operator fun compareTo(other: SemVersion): Int {
        return when {
            (major < other.major) -> -1
            (major > other.major) -> 1
            (minor < other.minor) -> -1
            (minor > other.minor) -> 1
            (patch < other.patch) -> -1
            (patch > other.patch) -> 1
            else -> 0
        }
    }

    companion object {
        /**
         * Minor and patch are optional, and find matches the first digit run anywhere, so
         * "v1.2.3-beta" yields 1.2.3.
         */
        private val REGEX = """([0-9]+)[.]?([0-9]*)[.]?([0-9]*)""".toRegex()

        @JvmStatic
        fun parse(version: String): SemVersion {
            val result = REGEX.find(version)?.groupValues
                    ?: throw ParseException("Version string \"$version\" is not in SemVersion Format", 0)

            val (mj, mi, p) = result.drop(1)
            // Prefixing "0" turns an empty group into 0, so "4" parses as 4.0.0.
            return SemVersion(
                    "0$mj".toInt(),
                    "0$mi".toInt(),
                    "0$p".toInt())

        }
    }
}
