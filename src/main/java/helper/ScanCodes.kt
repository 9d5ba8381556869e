package helper

object ScanCodes {

    // Builds the forms a scanned value may take while looking up rows: the trimmed
    // scan itself and, for all-digit scans, the form without leading zeros plus that
    // form zero-padded to 14, 13, 12 and 8 digits where it fits.
    fun candidates(scanned: String): List<String> {
        val base = scanned.trim()
        if (base.isEmpty()) return emptyList()

        val out = LinkedHashSet<String>()
        out.add(base)

        if (base.all { it.isDigit() }) {
            val unpadded = base.trimStart('0')

            if (unpadded.isNotEmpty()) {
                out.add(unpadded)
                intArrayOf(14, 13, 12, 8).forEach { n ->
                    if (unpadded.length <= n) out.add(unpadded.padStart(n, '0'))
                }
            }
        }

        return out.toList()
    }
}
