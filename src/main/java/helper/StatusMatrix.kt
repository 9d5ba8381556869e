package helper

import databaseHelper.settingsManagement.SettingEntity

/**
 * One row per `Status<type><result>.<n>` setting, with the requirements and the close
 * question that the other settings attach to that reason.
 *
 * A null [Row.signature], [Row.picture] or [Row.comments] means the setting is absent, which
 * is shown as not required.
 */
object StatusMatrix {

    /** How a reason's close question is asked. */
    enum class Question { STANDARD, OWN_TEXT, SKIPPED }

    data class Row(
        val code: String,
        val type: String,
        val status: String,
        val label: String,
        val signature: String?,
        val picture: String?,
        val comments: String?,
        val loadPhotoRequired: Boolean,
        val scanChecksOff: Boolean,
        val question: Question,
        val questionText: String?,
        val partialLinesNotAllowed: Boolean,
    )

    /**
     * Matches for example "StatusDS.3": the type letter, then S, P or F, a dot, then the reason
     * number (the form the reason lookups in SettingsDao match).
     */
    private val reasonCode = Regex("""^Status([A-Za-z])([SPF])\.(\d+)$""")
    private val typeOrder = listOf("D", "C", "E", "R")
    private val statusOrder = listOf("S", "P", "F")

    /** The word for a task type letter, or the letter itself when there is none. */
    fun typeName(type: String): String = LineKinds.typeWord(type).ifEmpty { type }

    fun statusName(status: String): String = when (status) {
        "S" -> "Success"
        "P" -> "Partial"
        "F" -> "Failed"
        else -> status
    }

    fun groupTitle(type: String, status: String): String = "${typeName(type)} – ${statusName(status)}"

    fun rows(settings: List<SettingEntity>): List<Row> {
        // With duplicate codes, the last setting wins.
        val byCode = settings.associateBy { it.code }
        fun value(key: String): String? = byCode[key]?.value
        // Only reason settings become rows. All other settings are only looked up by key.
        return settings.mapNotNull { setting ->
            val found = reasonCode.matchEntire(setting.code) ?: return@mapNotNull null
            val type = found.groupValues[1]
            val status = found.groupValues[2]
            // The full code is the key suffix, so related keys look like
            // "MandatorySignatureStatusDS.3".
            val suffix = setting.code
            // A per-reason value overrides the general one. Only "1" switches the checks off.
            val scanChecksOff =
                value("kValidationDisabled$suffix")
                    ?: value("kValidationDisabled")
            val generalPartial = PartialLines.generalKey(suffix)?.let(::value)
            val ownQuestion = value("EndQuestion$suffix")
            // Skipping wins over custom text. A "0" hides the question even when EndQuestion is
            // set.
            val skipped = value("kEndQuestion$suffix") == "0"
            Row(
                code = suffix,
                type = type,
                status = status,
                label = (setting.value ?: setting.name).orEmpty().trim().ifEmpty { suffix },
                signature = value("MandatorySignature$suffix"),
                picture = value("MandatoryPicture$suffix"),
                comments = value("MandatoryComments$suffix"),
                loadPhotoRequired = value("LoadPictureNotRequired$suffix") != "1",
                scanChecksOff = scanChecksOff == "1",
                question = when {
                    skipped -> Question.SKIPPED
                    ownQuestion != null -> Question.OWN_TEXT
                    else -> Question.STANDARD
                },
                questionText = ownQuestion,
                partialLinesNotAllowed = PartialLines.forbidden(
                    value("kPartialLines$suffix"),
                    generalPartial,
                ) && scanChecksOff != "1",
            )
        }.sortedWith(
            compareBy(
                { typeOrder.indexOf(it.type).let { i -> if (i < 0) typeOrder.size else i } },
                { statusOrder.indexOf(it.status).let { i -> if (i < 0) statusOrder.size else i } },
                { reasonCode.matchEntire(it.code)!!.groupValues[3].toInt() },
            )
        )
    }

    fun detail(row: Row): String {
        fun rule(name: String, value: String?): String = when {
            value == null -> "$name: not required"
            // A present but blank value still counts as required, with no text shown.
            value.isBlank() -> "$name: required"
            else -> "$name: required – \"$value\""
        }
        val question = when (row.question) {
            Question.SKIPPED -> "Close question: skipped (the task closes straight away)"
            Question.OWN_TEXT -> "Close question: \"${row.questionText.orEmpty()}\""
            Question.STANDARD -> "Close question: the standard one for this task type"
        }
        return listOf(
            row.code,
            "",
            rule("Signature", row.signature),
            rule("Picture", row.picture),
            rule("Comments", row.comments),
            "Load photo: ${if (row.loadPhotoRequired) "required" else "not required"}",
            "Scan checks: ${if (row.scanChecksOff) "switched off" else "applied"}",
            "Partial lines: ${if (row.partialLinesNotAllowed) "not allowed" else "allowed"}",
            question,
        ).joinToString("\n")
    }
}
