package helper

/** Where directions to a task lead: its coordinates when it has valid ones, else its address. */
object NavTarget {

    /**
     * "lat,lng" from [latlng] (stored as "lat lng", as the map reads it) when both numbers are in
     * range and not both zero; else the address parts joined ("1 High Street, London N1 1AA");
     * null when there is neither.
     */
    fun destination(latlng: String?, address1: String?, city: String?, zipcode: String?): String? {
        val parts = latlng?.trim()?.split(Regex("[\\s,]+"))?.map { it.toDoubleOrNull() }
        if (parts != null && parts.size == 2 && parts[0] != null && parts[1] != null) {
            val lat = parts[0]!!
            val lng = parts[1]!!
            if (lat in -90.0..90.0 && lng in -180.0..180.0 && !(lat == 0.0 && lng == 0.0)) return "$lat,$lng"
        }
        val place = listOf(city, zipcode?.replace("+", " ")).mapNotNull { it?.trim()?.ifEmpty { null } }.joinToString(" ")
        val address = listOf(address1?.trim().orEmpty(), place).filter { it.isNotEmpty() }.joinToString(", ")
        return address.ifEmpty { null }
    }
}
