/*
 * Holds one survey question, its code, its mutable answer and a highlight flag.
 */
package adapters

data class SurveyQuestionItem(
    val code: String,
    val question: String,
    var answer: String? = null,
    var highlight: Boolean = false
)
