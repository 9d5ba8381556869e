/*
 * Collects a start-of-route or end-of-route survey (mileage, a vehicle agreement in start mode,
 * per-question answers and comments) and writes it onto the current route. onCreate reads the
 * mode, wires the views and the adapter, then starts three independent coroutines that prefill
 * mileage, fill the header and load the questions from settings. Tapping a question row advances
 * its answer through SurveyAnswers.next. The Next button runs saveSurvey, which validates in a
 * fixed order and either scrolls to the failing view with an error, or updates the route, records
 * an event, refreshes TasksListActivity.objRoute and finishes. The route is always identified
 * through the shared TasksListActivity.objRoute.
 */
package com.albelor.isapdriver.activities

import adapters.SurveyAdapter
import adapters.SurveyQuestionItem
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.isapscanner.utils.AppConstants
import com.albelor.isapdriver.R
import databaseHelper.AppDatabase
import databaseHelper.routeEventsManagement.RouteEventRecorder
import helper.RouteSurvey
import helper.SurveyAnswers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class SurveyActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_MODE = "survey_mode"
        const val MODE_START = "START_SURVEY"
        const val MODE_STOP = "STOP_SURVEY"
    }

    private lateinit var db: AppDatabase

    private lateinit var linBack: LinearLayout
    private lateinit var txtHeaderTitle: TextView
    private lateinit var txtNext: TextView
    private lateinit var edtMileage: EditText
    private lateinit var edtComments: EditText
    private lateinit var layoutVehicleAgreement: LinearLayout
    private lateinit var chkVehicleAgreement: CheckBox
    private lateinit var recyclerQuestions: RecyclerView
    private lateinit var scrollSurvey: NestedScrollView
    private lateinit var relativeProgress: RelativeLayout

    private lateinit var surveyAdapter: SurveyAdapter
    /**
     * Replaced wholesale by loadQuestions; adapter click positions index into this list, so the
     * adapter must always be handed this same list after any change.
     */
    private var questionItems = mutableListOf<SurveyQuestionItem>()

    private var mode: String = MODE_START
    /**
     * Set only after the user confirms stopping with open tasks, so the re-entered saveSurvey
     * skips that check; it is never reset while the activity lives.
     */
    private var openTasksAccepted = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey)
        AppConstants.setStatusBar(this)

        // A missing extra falls back to start mode.
        mode = intent.getStringExtra(EXTRA_MODE) ?: MODE_START

        initViews()

        db = AppDatabase.getDatabase(this)
        // The adapter starts empty and is filled once loadQuestions finishes; the click callback
        // passes the row position straight to toggleAnswer.
        surveyAdapter = SurveyAdapter(this, emptyList()) { position ->
            toggleAnswer(position)
        }
        recyclerQuestions.layoutManager = LinearLayoutManager(this)
        recyclerQuestions.adapter = surveyAdapter

        linBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // Stop mode asks for confirmation before saving; start mode saves at once.
        txtNext.setOnClickListener {
            if (mode == MODE_STOP) {
                AlertDialog.Builder(this)
                    .setMessage("Do you want to stop the route?")
                    .setPositiveButton("Stop") { _, _ -> saveSurvey() }
                    .setNegativeButton("Cancel", null)
                    .show()
            } else saveSurvey()
        }

        // Each of these launches its own coroutine, so their database reads may finish in any
        // order; views and db must already be set, which is why they run last.
        prefillMileage()
        setupHeader()
        loadQuestions()
    }

    private fun initViews() {
        linBack = findViewById(R.id.linBack)
        txtHeaderTitle = findViewById(R.id.txtHeaderTitle)
        txtNext = findViewById(R.id.txtNext)
        edtMileage = findViewById(R.id.edtMileage)
        edtComments = findViewById(R.id.edtComments)
        layoutVehicleAgreement = findViewById(R.id.layoutVehicleAgreement)
        chkVehicleAgreement = findViewById(R.id.chkVehicleAgreement)
        recyclerQuestions = findViewById(R.id.recyclerQuestions)
        scrollSurvey = findViewById(R.id.scrollSurvey)
        relativeProgress = findViewById(R.id.relativeProgress)
    }

    private fun showError(message: String) {
        AlertDialog.Builder(this)
            .setTitle("Error")
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }

    private fun setupHeader() {
        txtHeaderTitle.text = "Route"
        txtNext.text = RouteSurvey.buttonTitle(mode == MODE_START)
        // Only start mode shows the agreement, matching saveSurvey, which requires the checkbox
        // only when starting.
        if (mode == MODE_START) layoutVehicleAgreement.visibility = View.VISIBLE

        val now = Date()
        findViewById<TextView>(R.id.tvHdrDate).text = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now)
        findViewById<TextView>(R.id.tvHdrTime).text = SimpleDateFormat("HH:mm", Locale.US).format(now)
        val tvStatement = findViewById<TextView>(R.id.tvStatement)
        // A statement built from null shows at once and is replaced when the setting loads below.
        tvStatement.text = RouteSurvey.statement(null)

        // Without a current route, the route, registration and driver fields and the stored
        // statement are never loaded.
        val routeId = TasksListActivity.objRoute?.id ?: return
        lifecycleScope.launch {
            val route = db.routeDao().getRouteById(routeId)
            findViewById<TextView>(R.id.tvHdrRoute).text =
                route?.direction?.trim().takeUnless { it.isNullOrEmpty() } ?: routeId
            findViewById<TextView>(R.id.tvHdrReg).text =
                route?.numberplate?.trim().takeUnless { it.isNullOrEmpty() } ?: "-"
            findViewById<TextView>(R.id.tvHdrDriver).text =
                route?.driver?.trim().takeUnless { it.isNullOrEmpty() } ?: "-"

            val setting = db.settingDao().getSettingByCode("lRouteStatement")
            tvStatement.text = RouteSurvey.statement(setting?.value, setting?.name)
        }
    }

    private fun prefillMileage() {
        val routeId = TasksListActivity.objRoute?.id ?: return
        lifecycleScope.launch {
            val route = db.routeDao().getRouteById(routeId)
            // " 1200 " becomes 1200; a missing or non-numeric mileage stops silently.
            val currentMileage = route?.mileage?.trim()?.toIntOrNull() ?: return@launch
            // The load is asynchronous, so text the user has already typed is kept; zero or
            // negative stored values are not prefilled.
            if (currentMileage > 0 && edtMileage.text.isNullOrBlank()) {
                edtMileage.setText(currentMileage.toString())
            }
        }
    }

    private fun loadQuestions() {
        relativeProgress.visibility = View.VISIBLE
        lifecycleScope.launch {
            val prefix = if (mode == MODE_START) "StartRouteQuestion" else "EndRouteQuestion"
            val settings = db.settingDao().getSettingsByCodePrefix(prefix)
            // The label prefers value, then name, then code; a null answer marks the question
            // unanswered.
            questionItems = settings.map { s ->
                SurveyQuestionItem(s.code, s.value ?: s.name ?: s.code, null)
            }.toMutableList()
            surveyAdapter.updateList(questionItems)
            relativeProgress.visibility = View.GONE
        }
    }

    private fun toggleAnswer(position: Int) {
        val item = questionItems[position]
        // Clears any highlight left by a failed full-survey check once the user touches the row.
        item.highlight = false
        item.answer = SurveyAnswers.next(item.answer)
        surveyAdapter.notifyItemChanged(position)
    }

    // Vertical offset of the view relative to the scroll view's content
    private fun topInScroll(view: View): Int {
        val container = scrollSurvey.getChildAt(0)
        var top = 0
        var current: View? = view
        // Sums each ancestor's top until reaching the scroll view's direct child; a view at top 40
        // inside a card at top 300 gives 340.
        while (current != null && current != container) {
            top += current.top
            current = current.parent as? View
        }
        return top
    }

    private fun scrollTo(view: View) {
        // Posting defers the scroll until pending layout is done, so the offsets reflect current
        // positions.
        scrollSurvey.post { scrollSurvey.smoothScrollTo(0, topInScroll(view)) }
    }

    /**
     * Checks run in this order: positive mileage, agreement (start only), all questions answered
     * when required, a current route, no mileage decrease when required, open tasks (stop only);
     * the first failure returns without saving.
     */
    private fun saveSurvey() {
        AppConstants.hideKeyboard(this, edtMileage)
        lifecycleScope.launch {

            val mileage = edtMileage.text.toString().trim()
            // Empty, "abc" and "0" all count as 0 and fail.
            if ((mileage.toIntOrNull() ?: 0) <= 0) {
                scrollTo(edtMileage)
                edtMileage.requestFocus()
                showError(RouteSurvey.mileageMessage(mode == MODE_START))
                return@launch
            }

            val isStart = mode == MODE_START
            if (isStart && !chkVehicleAgreement.isChecked) {
                scrollTo(layoutVehicleAgreement)
                showError(RouteSurvey.VEHICLE_MESSAGE)
                return@launch
            }

            val allQuestionsKey =
                if (isStart) "kFullStartSurveyRequired" else "kFullStopSurveyRequired"
            // Clears old highlights so that at most the current first unanswered question is
            // marked.
            questionItems.forEach { it.highlight = false }

            val allQuestionsRequired =
                db.settingDao().getValue(allQuestionsKey) == "1"

            if (allQuestionsRequired) {
                val firstUnanswered = questionItems.indexOfFirst { it.answer == null }
                if (firstUnanswered >= 0) {
                    questionItems[firstUnanswered].highlight = true
                    surveyAdapter.updateList(questionItems)
                    // Posting waits until the list update has been laid out; if the row is not on
                    // screen, findViewByPosition returns null and no scroll happens.
                    recyclerQuestions.post {
                        recyclerQuestions.layoutManager?.findViewByPosition(firstUnanswered)
                            ?.let { scrollTo(it) }
                    }
                    showError(RouteSurvey.questionsMessage(isStart))
                    return@launch
                }
            } else {
                // Refreshes the rows so the highlights cleared above disappear.
                surveyAdapter.updateList(questionItems)
            }

            val comments = RouteSurvey.cleanComments(edtComments.text.toString())

            val routeId = TasksListActivity.objRoute?.id ?: run {
                AppConstants.toastMessage(this@SurveyActivity, "Route not found. Please go back and try again.")
                return@launch
            }

            // Each question becomes "question: answer;\n", with nothing after the colon when
            // unanswered, followed by one "Comments: ...;\n" line.
            val surveyText = buildString {
                questionItems.forEach { item ->
                    append(RouteSurvey.cleanQuestion(item.question))
                    append(": ").append(item.answer ?: "").append(";\n")
                }
                append("Comments: ").append(comments).append(";\n")
            }

            // Local device time, formatted with the US locale so the digits stay ASCII.
            val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

            relativeProgress.visibility = View.VISIBLE

            val mileageUpRequired =
                db.settingDao().getValue("kMileageUpRequired") == "1"
            if (mileageUpRequired) {
                val route = db.routeDao().getRouteById(routeId)
                // A stored 1200 with 1150 entered is rejected; a missing stored mileage counts as
                // 0, so any positive entry passes.
                val stored = route?.mileage?.toIntOrNull() ?: 0
                val entered = mileage.toIntOrNull() ?: 0
                if (entered < stored) {
                    relativeProgress.visibility = View.GONE
                    AlertDialog.Builder(this@SurveyActivity)
                        .setTitle("Error")
                        .setMessage("You must not decrease the mileage!")
                        .setPositiveButton("OK", null)
                        .show()
                    return@launch
                }
            }

            if (mode == MODE_STOP && !openTasksAccepted) {
                val openTasks = db.taskDao().getUncompletedTasks(routeId)
                if (openTasks.isNotEmpty()) {
                    // The progress overlay is hidden before each dialog, so a failed check leaves
                    // the screen usable.
                    relativeProgress.visibility = View.GONE
                    AlertDialog.Builder(this@SurveyActivity)
                        .setTitle("Error")
                        .setMessage("In order to stop the route you must complete all the tasks.\n Do you really want to stop the route?")
                        .setNegativeButton("NO", null)
                        .setPositiveButton("YES") { _, _ ->
                            openTasksAccepted = true
                            // Re-runs the whole save from the start, so every earlier check is
                            // applied again before writing.
                            saveSurvey()
                        }
                        .show()
                    return@launch
                }
            }

            if (isStart) {
                // Start and stop write different fixed status codes along with the timestamp,
                // survey text and entered mileage.
                db.routeDao().updateRouteForStartSurvey(routeId, "P", "P", now, surveyText, mileage)
            } else {
                db.routeDao().updateRouteForStopSurvey(routeId, "C", "H", now, surveyText, mileage)
            }
            RouteEventRecorder.record(db, routeId, if (isStart) "START" else "STOP",
                survey = surveyText, mileage = mileage)
            // Reloads the shared route so the screen returning from this one sees the new status
            // and mileage.
            TasksListActivity.objRoute = db.routeDao().getRouteById(routeId)

            relativeProgress.visibility = View.GONE
            // Hides the progress overlay, then closes the screen only after the route update, the
            // event record and the refresh have finished.
            finish()
        }
    }

}
