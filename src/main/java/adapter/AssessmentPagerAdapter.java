/*
 * Renders an assessment as a pager of pages, one per question. Each page is a WebView that shows
 * HTML built from the shared CourseSession question and answer data. The adapter constructor loads
 * the stylesheet and scripts from raw resources into static fields and reconciles stored answers
 * with the host's counters. QuestionFragment.onCreate builds header and option markup by question
 * type and by whether the solution is visible, and onCreateView wraps that markup with the shared
 * scripts and loads it. Page script calls back through JsBridge, which saves answers, updates
 * counters and revise-list statuses, and in view-only mode grades the answer and stores a remark
 * and option colours. Context, callback and session are static and shared by the adapter, every
 * fragment and the bridge, so an adapter must be constructed before any page or bridge call runs.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.webkit.WebViewAssetLoader;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.activity.ImageZoomerActivity;
import com.galridex.reader.entities.OptionsEntity;
import com.galridex.reader.entities.QuestionEntity;
import com.galridex.reader.fragments.AssessmentLeftFragment2;
import com.witbox.courses.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.assessment.ApiEndpoint;
import app.assessment.ApiUrlProvider;
import app.assessment.AppUtils;
import app.assessment.CourseSession;
import app.assessment.DownloadUtils;
import app.assessment.FileCache;

/**
 * Being a state pager adapter, off-screen fragments are destroyed and later rebuilt through
 * getItem. Combined with getItemPosition returning POSITION_NONE, every notifyDataSetChanged
 * rebuilds all pages from the current entity colours, remarks and flags.
 */
public class AssessmentPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Static so the static nested fragment and bridge classes can reach resources, show toasts and
	 * start activities. Each new adapter overwrites it, so the most recently constructed adapter's
	 * context is the one every page uses.
	 */
	private static Context context;

	/**
	 * Created in the constructor and used only by loadFontResource to fetch font files into local
	 * storage.
	 */
	private static FileCache fileCache;
	/**
	 * Host hooks shared by all pages. The fragments check it for null because it is only set by
	 * the adapter constructor.
	 */
	private static AssessmentCallback callback;
	/**
	 * Always the CourseSession singleton. It holds questions, the per-question answer arrays keyed
	 * by question id, and the per-section counts.
	 */
	private static CourseSession assessmentData;
	/**
	 * Turns an option's position into its letter label for remarks, so index 0 gives 'A' and index
	 * 3 gives 'D'. The table has 16 entries, which covers option positions 0 to 15.
	 */
	final private static char[] nextChar = { 'A', 'B', 'C', 'D', 'E', 'F', 'G',
			'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P' };
	/**
	 * Stays empty until the constructor reads the raw stylesheet. Until then, pages are built
	 * without it.
	 */
	private static String styleSheet = "";
	/**
	 * Holds the page script wrapped in a script element. It is public and read directly by
	 * onCreateView.
	 */
	public static String assessmentScript = "";
	private static String jqueryScript = "";
	/**
	 * Inlined at the very end of each page body, after all question content, rather than in the
	 * head.
	 */
	private static String mathJaxScript="";
	/**
	 * Set from page script through JsBridge.updateUserAnswerFlag and cleared whenever an answer is
	 * saved. showInstantSolution reads it to refuse revealing the solution while a numerical or
	 * match question has input that was not saved.
	 */
	private static boolean userAnswerFlag = false;
	

	/**
	 * Returns the wrapped stylesheet, which is empty until the constructor has run.
	 */
	static  String getStyleSheet(){
		return styleSheet;
	}

	static  String getJqueryScript(){
		return jqueryScript;
	}

	// Registered fragments keyed by question id
	public final HashMap<String, Fragment> fragments = new HashMap<>();

	/**
	 * Requires the session to already hold its questions, because the answer reconciliation below
	 * iterates getQuestionCount and dereferences each question.
	 */
	public AssessmentPagerAdapter(FragmentManager fm, Context context,
								  AssessmentCallback callback) {

		super(fm);

		// The assignments write the shared static fields, so they replace the values used by pages
		// of any earlier adapter.
		this.context = context;
		this.assessmentData = CourseSession.getInstance();
		this.callback = callback;

		try {
			// A session with no answers gets a fresh answer object from initAnswers. Otherwise the
			// stored answers are restored, and every question is checked against them.
			if (assessmentData.getAnswers() == null) {

				assessmentData.initAnswers();

			} else {

				final JSONObject ansJSON = assessmentData.getAnswers();

				// Each question with a non-empty stored array is counted as answered at the host
				// and in its section. For example, restoring 10 questions of which 3 have answers
				// raises answeredCount by 3 and lowers notVisitedCount and remainingNotVisited by
				// 3.
				for (int i = 0; i < assessmentData.getQuestionCount(); i++) {

					final QuestionEntity quesRow = assessmentData.getQuestion(i);

					// Keys in the answer object are the trimmed question ids.
					final String qId = quesRow.getQuestionId().trim();

					// Questions with no key get an empty array, so later getJSONArray lookups such
					// as the one in toggleQuestionActive find an entry instead of throwing.
					if (!ansJSON.has(qId)) {
						ansJSON.put(qId, new JSONArray());
					} else if (ansJSON.getJSONArray(qId).length() > 0) {

						AssessmentPlayerActivity2.answeredCount++;
						AssessmentPlayerActivity2.notVisitedCount--;
						AssessmentPlayerActivity2.remainingNotVisited--;
						assessmentData.adjustCount(quesRow.getSection(), true);
					}
				}
			}
		} catch (JSONException e) {
			// A JSON failure stops the loop at that question. Counters already adjusted for
			// earlier questions stay adjusted.
			e.printStackTrace();
		}

		fileCache = new FileCache(context);

		Resources resources = context.getResources();

		// Each raw resource is read into a buffer sized by available() and decoded with the
		// platform charset. It is then wrapped in the tag it needs so onCreateView can paste it
		// directly into the page.
		try {

			byte[] bytes;
			int size;
			InputStream inStream;

			//assessment stream

			inStream = resources.openRawResource(R.raw.assessment);
			size = inStream.available();
			bytes = new byte[size];
			inStream.read(bytes);

			// Blank lines around the script keep it separated from neighbouring markup when the
			// page is concatenated.
			assessmentScript = "\n\n<script type=\"text/javascript\">\n\n"
					+ new String(bytes) + "\n</script>\n\n";

			inStream.close();

			//jquery stream

			inStream = resources.openRawResource(R.raw.jquery_min);
			size = inStream.available();
			bytes = new byte[size];
			inStream.read(bytes);

			jqueryScript = "\n\n<script type=\"text/javascript\">\n\n"
					+ new String(bytes) + "\n</script>\n\n";

			inStream.close();


			//math jax stream

			inStream = resources.openRawResource(R.raw.mathjax);
			size = inStream.available();
			bytes = new byte[size];
			inStream.read(bytes);

			// The MathJax text is wrapped like the other scripts, but onCreateView places it at
			// the end of the body rather than in the head.
			mathJaxScript = "\n<script type=\"text/javascript\">\n"
					+ new String(bytes) + "\n</script>\n";

			inStream.close();


			//style sheet stream

			inStream = resources.openRawResource(R.raw.test);
			size = inStream.available();
			bytes = new byte[size];
			inStream.read(bytes);

			// The stylesheet goes in a style element that onCreateView places first in the head,
			// before the per-question font style, so the font rules can override it.
			styleSheet = "<style type=\"text/css\">\n\n" + new String(bytes)
					+ "\n\n</style>";

			inStream.close();

		} catch (Exception e) {
		    e.printStackTrace();
        }
	}

	/**
	 * Keys the fragment by its question id, untrimmed as the entity returns it. A later getItem
	 * for the same position replaces the earlier entry.
	 */
	private void registerFragment(int page, Fragment fragment) {

		String qId = assessmentData.getQuestion(page).getQuestionId();

		fragments.put(qId, fragment);
	}

	/**
	 * One page per session question.
	 */
	@Override
	public int getCount() {

		return assessmentData.getQuestionCount();
	}

	/**
	 * Only the position goes into the fragment's arguments. All content is re-read from the
	 * session in onCreate, so a framework-recreated fragment rebuilds the same page.
	 */
	@Override
	public Fragment getItem(int position) {

		Fragment fragment = QuestionFragment.newInstance(position);

		registerFragment(position, fragment);

		return fragment;
	}

	/**
	 * Static so the framework can re-instantiate it. onCreate fills the markup fields below from
	 * the session, and onCreateView turns them into the WebView page, so onCreate must run first.
	 */
	public static class QuestionFragment extends Fragment {

		private String questionType = "objective";
		private String questionId = "";
		/**
		 * Filled once in onCreate. The instance is never replaced, so each fragment instance holds
		 * one question's option markup.
		 */
		private final StringBuilder optionsHtml = new StringBuilder();
		private String questionText;

		/**
		 * Holds the question number plus the mark and, when the penalty is non-zero, the penalty.
		 */
		private String headerHtml;

		private String solutionText = "";
		private String solutionRemark;
		/**
		 * Compared with the green and red colours in onCreateView to pick the solution remark's
		 * colour class. Any other value falls to the blue class.
		 */
		private int reviseListColor;
		private String groupInstruction = "";
		private String groupText = "";

		/**
		 * When false, the options container gets the 'disable' class.
		 */
		private boolean active = true;
		private String fontName = "";

		/**
		 * Copied from the entity in onCreate, so a solution revealed by the adapter's
		 * showInstantSolution survives page rebuilds.
		 */
		private boolean showInstantSolution = false;
		/**
		 * The page position from the "num" argument, used for the session lookup and shown
		 * one-based in the header.
		 */
		private int questionIndex;

		/**
		 * Controls both the option markup (verdict classes, recorded choices) and whether the
		 * solution block is appended.
		 */
		private boolean isSolutionVisible() {

			return callback.isReviewMode() || showInstantSolution;
		}

		/**
		 * Takes the last path segment without ".ttf" as both cache key and remote file name. For
		 * example, a request ending "/font/Foo.ttf" downloads Foo.ttf under key "Foo". If the
		 * cached file cannot be opened, the exception is logged and the response carries a null
		 * stream.
		 */
		private static WebResourceResponse loadFontResource(
				String url) {

			String partialUrl = url.substring(url.lastIndexOf("/") + 1).replace(
					".ttf", "");

			String fontUrl = "https://static.example/font/"
					+ partialUrl + ".ttf";

			String fontFile = fileCache.downloadToCache(partialUrl, fontUrl);

			FileInputStream fis = null;

			try {
				fis = new FileInputStream(fontFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			return new WebResourceResponse(AppUtils.getMimeType(url), "UTF-8", fis);
		}

		/**
		 * Stores the question index under "num", the key onCreate reads back.
		 */
		public static Fragment newInstance(int questionIndex) {

			QuestionFragment fragment = new QuestionFragment();
			Bundle args = new Bundle();

			args.putInt("num", questionIndex);
			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			// A fragment without arguments falls back to the first question.
			questionIndex = getArguments() != null ? getArguments().getInt(
					"num") : 0;

			ApplicationLevel l10n = ApplicationLevel.getInstance();

			// The shared statics are set only by the adapter constructor. If they are missing, a
			// toast is shown and every field keeps its default, so the page is built almost empty.
			if (assessmentData == null || callback == null) {

				Toast.makeText(getActivity(),
						l10n.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
						Toast.LENGTH_SHORT).show();

				return;
			}

			QuestionEntity quesRow = assessmentData.getQuestion(questionIndex);

			if(quesRow == null){
				Toast.makeText(getActivity(),
						l10n.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
						Toast.LENGTH_SHORT).show();

				return;
			}

			// Labels are fetched once and inserted into the markup built below.
			String alertTextSave = l10n.getLocalizedString( R.string.save_answer_label,"save_answer_label");

			String choiceTextSave = l10n.getLocalizedString( R.string.save_choice_label,"save_choice_label");

			String correctAnsTxt = l10n.getLocalizedString( R.string.correct_answer,"correct_answer");

			String answerText = l10n.getLocalizedString( R.string.your_answer,"your_answer");

			String fileText = l10n.getLocalizedString( R.string.upload_file_label,"upload_file_label");

			String saveText = l10n.getLocalizedString( R.string.save,"save");

			String removeText = l10n.getLocalizedString( R.string.remove,"remove");

			String markText = l10n.getLocalizedString( R.string.correct_response_mark_label,"correct_response_mark_label");

			String penaltyText = l10n.getLocalizedString( R.string.negative_mark_label,"negative_mark_label");

			String assignmentHintText = l10n.getLocalizedString( R.string.assignment_upload_hint,"assignment_upload_hint");

			String uploadText = l10n.getLocalizedString( R.string.upload,"upload");

			// Single-language questions always use the "def" key, and multi-language ones use the
			// host's current language. Every per-language map below is read with this key.
			String langCode = !quesRow.isMultiLangual() ? "def" : callback
					.getLanguage();

			questionText = quesRow.getQuestionText().get(langCode);

			active = quesRow.isActive();

			fontName = quesRow.getEncoding().get(langCode);

			questionId = quesRow.getQuestionId();

			boolean isGroupQuestion = quesRow.isGroupQuestion();

			questionType = quesRow.getQuestionType();

			String mark = quesRow.getMark();

			showInstantSolution = quesRow.isShowInstantSolution();

			// Marks travel as strings, and "0" means none. Any other value, even "0.0", is treated
			// as non-zero.
			String partialMark = quesRow.getPartialMark();
			String penalty = quesRow.getPenalty();

			if(isGroupQuestion){

				groupInstruction = quesRow.getGroupInstruction().get(langCode);
				groupText = quesRow.getGroupText().get(langCode);
			}

			ArrayList<OptionsEntity> options = quesRow.getOptions();

			String questionTypeText = getQuestionTypeText(questionType);

			// The remark, colour and solution text are read only when they will be shown.
			if (isSolutionVisible()) {

				solutionRemark = quesRow.getSolutionRemark();
				reviseListColor = quesRow.getReviseListColor();

				solutionText = quesRow.getSolutionText().get(langCode);

				// In view-only mode, an empty remark means the question was never graded by the
				// bridge, so it is treated as skipped: counters move, its revise-list entry
				// becomes "skipped", and correct options turn green. The remark stored on the
				// entity afterwards is non-empty, so this block runs once per question.
				if (callback.isViewOnly() && solutionRemark.isEmpty()) {

					AssessmentPlayerActivity2.notVisitedCount--;
					AssessmentPlayerActivity2.unansweredCount++;

					AssessmentLeftFragment2.reviseQuestions.get(questionIndex).setQuestionStatus("skipped");

					solutionRemark = l10n.getLocalizedString( R.string.skipped_question_remark,"skipped_question_remark");

					try {

						JSONArray correctAnsArray = new JSONArray(quesRow.getCorrectOption());

						if (questionType.equals("objective") || questionType.equals("multichoice")) {

							final StringBuilder sb = new StringBuilder();

							// For each correct id, the matching option position is found, the
							// option is painted green and its letter recorded. For example,
							// correct ["o2"] with options o1, o2, o3 paints the second option and
							// leaves sb as "B,".
							for (byte i = 0; i < correctAnsArray.length(); i++) {

								String correctAnsId = correctAnsArray.getString(i);

								for (byte j = 0; j < quesRow.getOptions().size(); j++) {

									if (quesRow.getOptions().get(j).getOptionId().equals(correctAnsId)) {

										quesRow.getOptions().get(j).setColor(context.getResources().getColor(R.color.green_button));
										sb.append(nextChar[j]);
										sb.append(",");
									}
								}
							}

							// Only multichoice adds the letters to the remark. substring drops the
							// trailing comma, so "B,D," becomes "B,D".
							if(questionType.equals("multichoice")){

								solutionRemark +="<br/>" + "Correct Options:" + sb.substring(0, sb.length() - 1);
							}
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}

					// Persisting the remark and blue revise colour on the entity lets later
					// rebuilds and the revise list show the skipped state.
					quesRow.setSolutionRemark(solutionRemark);
					quesRow.setReviseListColor(context.getResources().getColor(R.color.galridex_blue));
				}
			}

			// A partial mark is shown in brackets after the mark, so mark "4" with partial "1"
			// displays "4[+1]".
			if(!partialMark.equals("0")){

				mark += "[+" + partialMark + "]";
			}

			// The penalty column is added only for a non-zero penalty. Otherwise the right side
			// shows just the mark.
			if(!penalty.equals("0"))
				headerHtml = "<div class='header'>"

						+ "<div class='left'>Question "
						+ (questionIndex + 1)
						+ "</div>"

						+ "<div class='right'>"

						+ "<div>"
						+ markText
						+ ":"
						+ "<span class='positive'>"
						+ mark
						+ "</span>"
						+ "</div>"

						+ "<div class='right'>"
						+ penaltyText
						+ ":"
						+ "<span class='negative'>"
						+ penalty
						+ "</span>"
						+ "</div>"

						+ "</div>" + "</div>";
			else
				headerHtml = "<div class='header'>"

						+ "<div class='left'>Question "
						+ (questionIndex + 1)
						+ "</div>"

						+ "<div class='right'>"

						+ "<div>"
						+ markText
						+ ":"
						+ "<span class='positive'>"
						+ mark
						+ "</span>"
						+ "</div>"

						+ "</div>" + "</div>";

			// Option markup depends on question type. An unlisted type appends nothing, leaving
			// the options container empty.
			try {

				switch (questionType) {

					case "objective":

						// Only the first stored answer id is used, and only outside view-only
						// mode. In view-only mode, selection comes entirely from option colours.
						String yourAnsId = "";

						if (!callback.isViewOnly() && assessmentData.getAnswerArray(questionId).length() > 0) {

							yourAnsId = assessmentData.getAnswerArray(questionId)
									.getString(0).trim();
						}

						for (byte i = 0; i < options.size(); i++) {

							// Green means the option was marked correct by grading, or selected by
							// the user through updateUserSelectedOptions.
							final boolean correctAnswerFlag = options.get(i)
									.getColor() == getResources().getColor(
									R.color.green_button);

							String className = "", checked = "";

							// An option that is neither the stored answer nor green gets the red
							// class only when the solution is visible and grading painted it red.
							if (!yourAnsId.equals(options.get(i).getOptionId())&& !correctAnswerFlag) {

								if (isSolutionVisible()
										&& options.get(i).getColor() == getResources()
										.getColor(R.color.red)) {

									className = "bg-red-incorrect";
								}

							} else {

								// The stored answer is painted green here, so later rebuilds see
								// it through correctAnswerFlag even without the stored id.
								options.get(i).setColor(
										getResources().getColor(
												R.color.green_button));

								className = "bg-green-correct";
								checked = "checked";
							}

							// With the solution visible, the checked state comes from the option's
							// recorded user answer and the verdict class is shown. While
							// answering, the class is omitted and only the checked state is kept.
							if (isSolutionVisible()) {


								checked = options.get(i).isUserAnswer ? "checked" : "";
								optionsHtml
										.append("<div class='option ")
										.append(className)
										.append("' data-id='")
										.append(options.get(i).getOptionId())
										.append("'><input type = 'radio' class='galridex-font' ")
										.append(checked)
										.append(" >")
										.append("</input><span class=\"option-content\" >")

										.append(options.get(i).getContent().get(langCode))

										.append("</span></div>");

							} else {

								optionsHtml
										.append("<div class='option ")

										.append("' data-id='")
										.append(options.get(i).getOptionId())
										.append("'><input type = 'radio' class='galridex-font' ")
										.append(checked)
										.append(" >")
										.append("</input><span class=\"option-content\" >")

										.append(options.get(i).getContent().get(langCode))

										.append("</span></div>");
							}
						}

						break;

					case "multichoice":

						// Only the first stored id is read here. Other selected options stay
						// marked because updateUserSelectedOptions paints every selected option
						// green, which correctAnswerFlag picks up.
						yourAnsId = "";

						if (!callback.isViewOnly() && assessmentData.getAnswerArray(questionId).length() > 0) {

							yourAnsId = assessmentData.getAnswerArray(questionId)
									.getString(0).trim();
						}

						for (byte i = 0; i < options.size(); i++) {

							final boolean correctAnswerFlag = options.get(i)
									.getColor() == getResources().getColor(
									R.color.green_button);

							String className = "", checked = "";

							if (!yourAnsId
									.equals(options.get(i).getOptionId())
									&& !correctAnswerFlag) {

								if (isSolutionVisible()&& options.get(i).getColor() ==
										getResources().getColor(R.color.red)) {

									className = "bg-red-incorrect";
								}

							} else {

								options.get(i).setColor(
										getResources().getColor(
												R.color.green_button));

								className = "bg-green-correct";
								checked = "checked";
							}

							if (isSolutionVisible()) {


								checked = options.get(i).isUserAnswer ? "checked" : "";
								// For checkboxes, "checked" is written into the class attribute,
								// unlike the radio case where it is a bare attribute.
								optionsHtml
										.append("<div class='option ")
										.append(className)
										.append("' data-id='")
										.append(options.get(i).getOptionId())
										.append("'><input type = 'checkbox' class='galridex-font ")
										.append(checked)
										.append("'>")
										.append("</input><span class=\"option-content\" >")

										.append(options.get(i).getContent().get(langCode))

										.append("</span></div>");

							} else {

								optionsHtml
										.append("<div class='option ")
										.append("' data-id='")
										.append(options.get(i).getOptionId())
										.append("'><input type = 'checkbox' class='galridex-font ")
										.append(checked)
										.append("'>")
										.append("</input><span class=\"option-content\" >")

										.append(options.get(i).getContent().get(langCode))

										.append("</span></div>");
							}
						}

						break;

					// In solution mode, each row shows its correct entry with the option id
					// removed. For example, entry "o1C" for option "o1" shows "C".
					case "match":

						if (isSolutionVisible()) {

							// Correct entries are read by row index, so the correct-answer array
							// is expected to have one entry per option, in option order.
							JSONArray correctAnsArray = new JSONArray(quesRow.getCorrectOption());

							for (byte i = 0; i < options.size(); i++) {

								String answer = correctAnsArray.getString(i).replaceFirst(options.get(i).getOptionId(), "");

								optionsHtml
								.append("<div class='option'>"
										+ "<div class=\"option-match-content\" >"
										+ "<div class='option-match-count'>"

										+ options.get(i).getContent()
												.get(langCode)

										+ "</div> - "
										+ answer
										+ " </div></div>");

							}

						} else {

							// The match values offered in every row's multi-select.
							final ArrayList<String> matchOpts = quesRow
									.getMatchOptions();

							if (assessmentData.getAnswerArray(questionId).length() > 0) {

								JSONArray yourAnsArray = assessmentData.getAnswerArray(questionId);

								for (byte i = 0; i < options.size(); i++) {

									StringBuilder sb = new StringBuilder();

									sb.append("<select multiple>");

									// containsText(matchOpt, rest) checks whether the saved value,
									// minus its first character, contains the match value. For
									// example, a saved "xA,B" selects "A" and "B". A value of one
									// character or less selects nothing.
									String value = yourAnsArray.getString(i);

									for (String matchOpt : matchOpts) {

										if (value != null
												&& value.length() > 1
												&& containsText(matchOpt,
												value.substring(1))) {

											sb.append("<option value='").append(matchOpt).append("' selected>");
											sb.append(matchOpt);

										} else {

											sb.append("<option value='").append(matchOpt).append("'>");
											sb.append(matchOpt);
										}

										sb.append("</option>");
									}

									sb.append("</select>");

									optionsHtml
											.append("<div class='option' data-id='")
											.append(options.get(i).getOptionId())
											.append("'>"
													+ "<div class=\"option-match-content\" >"
													+ "<div class='option-match-count'>"

													+ options.get(i).getContent().get(langCode)

													+ "</div> - " + sb.toString()
													+ " </div></div>");
								}

							} else {

								// Without a saved answer, every row has the same unselected list,
								// so it is built once and reused.
								final StringBuilder sb = new StringBuilder();
								sb.append("<select multiple>");

								for (String matchOpt : matchOpts) {

									sb.append("<option value='").append(matchOpt).append("'>");
									sb.append(matchOpt);

									sb.append("</option>");
								}

								sb.append("</select>");

								for (byte i = 0; i < options.size(); i++) {

									optionsHtml
											.append("<div class='option' data-id='")
											.append(options.get(i).getOptionId())
											.append("'>"
													+ "<div class=\"option-match-content\" >"
													+ "<div class='option-match-count'>"

													+ options.get(i).getContent().get(langCode)

													+ "</div> - " + sb.toString()
													+ " </div></div>");
								}

							}

							// The save button is added only while answering, not in solution mode.
							optionsHtml.append("<div><input type='button' value='")
								.append(choiceTextSave)
								.append("' class='match-ok-button' disabled=false/></div>");

						}

						break;

					case "subjective":

						// The solution view shows the correct text, or N/A when the question has
						// none.
						if (isSolutionVisible()) {

							if (quesRow.getCorrectOption() == null) {
								optionsHtml
										.append("<div class='option'>")
										.append(answerText)
										.append("<br>"
												+ "<p>N/A</p>"
												+ "</div>");
							} else {
								optionsHtml
										.append("<div class='option'>")
										.append(answerText)
										.append("<br>"

												+ "<p>")
										.append(quesRow.getCorrectOption())
										.append("</p>"
												+ "</div>");
							}

						} else {

							final JSONArray subjectiveUserAns = assessmentData.getAnswerArray(questionId);
							final JSONObject fileAns = assessmentData.getSectionAnswers(questionId);

							// Three answering states. With no file and no text, an empty box plus
							// upload is shown. With text and no file, the box is prefilled and
							// upload is offered. With a file, its name and size plus a remove
							// button are shown. Every state starts with the save button disabled.
							if ((fileAns == null || fileAns.length() <= 0) && (subjectiveUserAns.length() <= 0 || subjectiveUserAns.getString(0) == null)) {

								optionsHtml
										.append("<div class='option'>")
										.append(answerText)

										.append("<br><textarea style='width:100%;height:200px'></textarea><div>")
										.append(fileText).append("<br/><small>")
										.append(assignmentHintText).append("</small>")
										.append("<br/>")
										.append("<div style='text-align:right;'>")

										.append("<input type='button' value='")
										.append(uploadText)
										.append("' class='upload-button'/>")
										.append("</div>")
										.append("</div>")
										.append("</div>");

								optionsHtml
										.append("<div><input type='button' value='")
										.append(saveText)
										.append("' class='match-ok-button' disabled=true/></div>");

							} else if (fileAns == null || fileAns.length() <= 0) {

								optionsHtml
										.append("<div class='option'>")
										.append(answerText)

										.append("<br> <textarea style='width:100%;height:200px'>")
										.append(TextUtils.htmlEncode(subjectiveUserAns.getString(0)))
										.append("</textarea>");

								optionsHtml.append("<div>")
										.append(fileText)
										.append("<br/>")
										.append("<small>")
										.append(assignmentHintText)
										.append("</small>")
										.append("<br/>")
										.append("<div style='text-align:right;'>")

										.append("<input type='button' value='")
										.append(uploadText)
										.append("' class='upload-button'/>")
										.append("</div>")
										.append("</div>")

										.append("</div>");

								optionsHtml
										.append("<div><input type='button' value='")
										.append(saveText)
										.append("' class='match-ok-button' disabled=true/></div>");

							} else {

								// The file name is HTML-encoded and the size is formatted for
								// display.
								final String html1 = TextUtils.htmlEncode(fileAns.getString("fileName")) + "(" + DownloadUtils.formatFileSize(fileAns.getLong("fileSize")) + ")";

								final String subjectiveUserAns2 = subjectiveUserAns.length() > 0 && subjectiveUserAns.getString(0) != null ? subjectiveUserAns.getString(0) : "";

								optionsHtml.append("<div class='option'>").append(answerText)
										.append("<br> <textarea style='width:100%;height:200px'>")
										.append(TextUtils.htmlEncode(subjectiveUserAns2))
										.append("</textarea>")

										.append("<small>")
										.append(html1).append("</small>").append("<br/>")
										.append("<div style='text-align:right;'>").append("<input type='button' value='")
										.append(removeText).append("' class='remove-button'/>").append("</div></div>")
										.append("</div>");

								optionsHtml.append("<div><input type='button' value='")
										.append(saveText).append("' class='match-ok-button' disabled=true/></div>");

							}
						}

						break;

					case "numerical":

						if (isSolutionVisible()) {

							// Only the first entry of the correct-answer array is shown.
							final JSONArray correctAnsArray = new JSONArray(quesRow.getCorrectOption());

							optionsHtml.append("<div class='option'>")
									.append(correctAnsTxt)
									.append("<b>")
									.append(correctAnsArray.getString(0))
									.append("</b></div>");

						} else {

							final JSONArray subjectiveUserAns = assessmentData.getAnswerArray(questionId);

							// A saved value is HTML-encoded into the input's value attribute.
							// Otherwise an empty input is shown.
							if (subjectiveUserAns.length() > 0 && subjectiveUserAns.getString(0) != null) {

								optionsHtml.append("<div class='option'>")
										.append(answerText)
										.append("<input type='text' value='")
										.append(TextUtils.htmlEncode(subjectiveUserAns.getString(0)))
										.append("'/></div>");

								optionsHtml.append("<div><input type='button' value='")
										.append(alertTextSave)
										.append("' class='match-ok-button' disabled=true/></div>");

							} else {

								optionsHtml
										.append("<div class='option'>")
										.append(answerText)

										.append("<input type='text'/></div>");

								optionsHtml
										.append("<div><input type='button' value='")
										.append(alertTextSave)
										.append("' class='match-ok-button' disabled=true/></div>");

							}
						}

						break;
				}

			} catch (JSONException e) {

				// A JSON failure keeps whatever option markup was appended before it.
				e.printStackTrace();
			}
		}

		/**
		 * The argument order is unusual: the result is whether text contains substring.
		 */
		private boolean containsText(String substring, String text) {

			return text.contains(substring);
		}

		/**
		 * Maps a question type to its localized label and returns an empty string for unknown
		 * types.
		 */
		private String getQuestionTypeText(String type){

			ApplicationLevel l10n = ApplicationLevel.getInstance();

			switch(type) {

				case "objective":
					return l10n.getLocalizedString( R.string.single_correct_option_label,"single_correct_option_label");

				case "multichoice":
					return l10n.getLocalizedString( R.string.multiple_correct_option_label,"multiple_correct_option_label");

				case "match":
					return l10n.getLocalizedString( R.string.match_the_column_label,"match_the_column_label");

				case "subjective":
					return l10n.getLocalizedString( R.string.subjective_question_label,"subjective_question_label");

				case "numerical":
					return l10n.getLocalizedString( R.string.fill_in_the_blank_label,"fill_in_the_blank_label");

				default:
					return "";
			}
		}

		/**
		 * Returns null when the shared statics are missing, so the page shows nothing.
		 */
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			ApplicationLevel l10n = ApplicationLevel.getInstance();

			if (assessmentData == null || callback == null) {
				Toast.makeText(getActivity(),
						l10n.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
						Toast.LENGTH_SHORT).show();
				return null;
			}

			View v = inflater
					.inflate(R.layout.webview_fragment, container, false);

			WebView webView = v.findViewById(R.id.webview);
			final ProgressBar progressBar = v
					.findViewById(R.id.webview_progress_bar);

			// Serves bundled app assets under the "/assets/" path on the loader's default domain.
			// For URLs it does not handle, it returns null and the WebView loads them normally.
			final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
					.addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(context)).build();

			final WebSettings webSettings = webView.getSettings();

			// Script must run for the page logic and the bridge below.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setLoadsImagesAutomatically(true);

			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);

			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

			// Page script reaches JsBridge methods through the name "TestJsInterface".
			webView.addJavascriptInterface(new JsBridge(), "TestJsInterface");

			// On newer Android versions, automatic darkening is turned off so the option and
			// remark colours render as built.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

				webSettings.setAlgorithmicDarkeningAllowed(false);
				webSettings.setForceDark(WebSettings.FORCE_DARK_OFF);

			}

			// Compatibility mode allows some insecure subresources on an otherwise secure page,
			// such as images from the assessment host.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

			webSettings.setBuiltInZoomControls(false);

			webView.setWebViewClient(new WebViewClient() {

				@Override
				public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

					final String url = request.getUrl().toString();

					// The order matters. symbol.ttf and MathJax files must be checked before the
					// generic ".ttf" case, so they come from bundled assets instead of the remote
					// font cache.
					if (url.endsWith("symbol.ttf") || url.contains("android_asset/mathjax/")) {
						return assetLoader.shouldInterceptRequest(request.getUrl());
					} else if (url.endsWith(".ttf")) {
						return loadFontResource(
								request.getUrl().toString());
					} else if (callback.isOfflineMode() && (url.contains("images") || url.contains("assets"))) {

						return offlineResource(url);

					} else {
						return super.shouldInterceptRequest(view, request);
					}
				}

				private WebResourceResponse offlineResource(String url) {
					return callback.getOfflineResource(url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {

					super.onPageFinished(view, url);

					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {

					super.onPageStarted(view, url, favicon);

					progressBar.setVisibility(View.VISIBLE);
				}

				// Handles the string-URL overload. Unlike the request overload, it has no
				// bundled-asset branch, so every ".ttf" goes to the font cache.
				@Override
				public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
					if (url.endsWith(".ttf")) {
						return loadFontResource(url);

					} else if (callback.isOfflineMode() && (url.contains("images") || url.contains("assets"))) {

						return offlineResource(url);

					} else {
						return super.shouldInterceptRequest(view, url);
					}


				}

				// Returning true cancels every navigation, so the page never leaves the generated
				// HTML and links do nothing.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					return true;
				}

			});

			webView.setWebChromeClient(new WebChromeClient() {
				// Page console output goes to logcat with its source line. Returning true marks
				// the message as handled.
				@Override
				public boolean onConsoleMessage(ConsoleMessage consoleMessage) {


					Log.d("MyApplication", consoleMessage.message() + " -- From line "
							+ consoleMessage.lineNumber() + " of "
							+ consoleMessage.sourceId());

					return true;
				}

				@Override
				public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
					return super.onJsAlert(view, url, message, result);
				}
			});

			// Relative image paths in question content resolve under the assessment's folder on
			// the API host. For example, "img/a.png" becomes base + "assessments/42/img/a.png" for
			// assessment 42.
			String BASE_IMAGE_URL = ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()) + "assessments/" + callback.getAssessmentId() + "/";

			String optionStyle = "";

			// A named non-unicode font becomes a @font-face at "/font/<name>.ttf". That URL ends
			// in ".ttf", so the interceptor sends it to loadFontResource, and "Foo" loads Foo.ttf.
			// The font applies to everything in the body except the header, at 20px.
			if (fontName != null&& !fontName.equals("unicode")) {

				String fontUrl = String
						.format("/font/%s.ttf", fontName);

				optionStyle = "<style type=\"text/css\">" + "@font-face{ "
						+ "font-family: '" + fontName + "'; " + "src: url('"
						+ fontUrl + "')} " + "body > :not(.header) {"
						+ "font-family: '" + fontName + "';font-size:20px;}</style>";

			} else {

				// Otherwise an ".otf" file is referenced under the family name fontName. The
				// ".ttf" branches do not match that URL, and the text is set at 16px with a 1.5rem
				// line height.
				String fontUrl = String.format("/font/%s.otf", "RobleAltBook");

				optionStyle = "<style type=\"text/css\">" + "@font-face{ "
						+ "font-family: '" + fontName + "'; " + "src: url('"
						+ fontUrl + "')} " + "body > :not(.header){"
						+ "font-family: '" + fontName
						+ "';font-size:16px;line-height: 1.5rem;}</style>";
			}

			String explanationText = l10n.getLocalizedString( R.string.explanation,"explanation");

			// The head holds the stylesheet, then the font style, jQuery, the assessment script
			// and the bundled MathJax loader. The body holds the header, group instruction, group
			// text, the question div with id/type/number data attributes, the options, an optional
			// solution block, and the inline MathJax script last.
			String pContent = "<html> <head>\n\n"
					+ "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n\n"
					+ AssessmentPagerAdapter.getStyleSheet()
					+ "\n\n"
					+ optionStyle

					+ "\n\n"
					+ AssessmentPagerAdapter.getJqueryScript()
					+ "\n\n"
					+ assessmentScript
					+ "\n\n\n\n"
					+ "<script type=\"text/javascript\" src=\"file:///android_asset/mathjax/MathJax.js?config=TeX-AMS-MML_HTMLorMML\"></script>"
					+ "\n\n\n\n"
					+ "</head><body>"
					+ headerHtml
					+ "<div id=\"group_instruction\">\n"
					+ groupInstruction
					+ "\n"
					+ "</div>"

					+ " <div id=\"group_text\">\n"
					+ groupText

					+"\n"
					+ "</div>"

					+ " <div style=\"text-wrap:wrap;\" id=\"question_text\" data-id='"
					+ questionId + "' data-type='" + questionType
					+ "' data-number='" + questionIndex + "'>\n" + questionText
					+ "\n" + "</div> "

					+ "<div  id=\"option_text\" class='" + (!active ? "disable" : "")
					+ "' data-type='" + this.questionType + "'>\n"
					+ optionsHtml.toString() + "\n" + "</div> "

					+ (!isSolutionVisible() ? "" : ("<div id=\"solution_text\" >"
					+ (reviseListColor == getResources().getColor(R.color.green_button) ? "<span class='galridex-font fg-green'>" : reviseListColor == getResources().getColor(R.color.red) ? "<span class='galridex-font fg-red'>"
					: "<span class='galridex-font fg-blue'>")
					+ solutionRemark
					+ "</span></br><b><span class='galridex-font'>"
					+ explanationText
					+ "</span></b></br>\n"
					+ solutionText
					+ "\n" + "</div> "))

					+ AssessmentPagerAdapter.mathJaxScript
					+ "</body>\n\n</html>";

			// Loading with the assessment base URL is what makes relative image and font paths
			// resolve against the API host.
			webView.loadDataWithBaseURL(BASE_IMAGE_URL, pContent, "text/html",
					"UTF-8", null);

			return v;
		}

		/**
		 * Methods marked JavascriptInterface are called from page script on a WebView bridge
		 * thread, not the main thread. They read and write the same statics as the adapter and
		 * fragments.
		 */
		public static class JsBridge {

			@JavascriptInterface
			public void updateUserAnswerFlag(String answerFlag) {

				// Only "true" in any letter case sets the flag. Any other string clears it.
				AssessmentPagerAdapter.userAnswerFlag = answerFlag.equalsIgnoreCase("true");
			}

			/**
			 * In view-only mode, subjective questions are refused with a toast. Otherwise any
			 * non-empty answer is saved first, and the host is told a file was uploaded for this
			 * question.
			 */
			@JavascriptInterface
			public void uploadSubjectiveQuizAnswerFile(String adapterPosition, String questionId, String questionType, String userAnswers) {

				ApplicationLevel l10n = ApplicationLevel.getInstance();

				if (callback.isViewOnly() && questionType.equals("subjective")) {

					Toast.makeText(context, l10n.getLocalizedString( R.string.view_only_mode,"view_only_mode"), Toast.LENGTH_SHORT).show();

				} else {

					if (userAnswers.length() > 0) {

						updateUserSelectedOptions(adapterPosition, questionId, questionType, userAnswers);
					}

					callback.onAnswerFileUploaded(questionId);
				}
			}

			@JavascriptInterface
			public void removeSubjectiveQuizAnswerFile(String questionId) {

				// Removing the file is left entirely to the host.
				callback.removeAnswerFile(questionId);
			}

			/**
			 * Saves the answer array for the question, recolours choice options, moves host
			 * counters and the revise-list status according to the previous status, and in
			 * view-only mode grades the answer. An empty answers string clears the stored answer
			 * and counts the question as skipped.
			 */
			@JavascriptInterface
			public void updateUserSelectedOptions(String adapterPosition, final String questionId, String questionType, String userAnswers) {

				ApplicationLevel l10n = ApplicationLevel.getInstance();

				if (callback.isViewOnly() && questionType.equals("subjective")) {

					Toast.makeText(context, l10n.getLocalizedString( R.string.view_only_mode,"view_only_mode"), Toast.LENGTH_SHORT).show();

				} else {

					// Saving an answer clears any pending-input flag that would block
					// showInstantSolution.
					AssessmentPagerAdapter.userAnswerFlag = false;

					try {
						// The position arrives as a string from page script. A non-numeric value
						// throws NumberFormatException, which the JSON catch below does not
						// handle.
						final int position = Integer.parseInt(adapterPosition);
						final QuestionEntity question = assessmentData.getQuestion(position);

						final JSONArray userAnswerArray;

						if (userAnswers.length() > 0) {

							userAnswerArray = new JSONArray(userAnswers);

						} else {

							userAnswerArray = new JSONArray();
						}

						assessmentData.putAnswerArray(questionId, userAnswerArray);

						// All choice options are reset to dark grey first, so options the user
						// deselected do not stay green.
						if (questionType.equals("objective")
								|| questionType.equals("multichoice")) {

							for (byte i = 0; i < question.getOptions().size(); i++) {

								question.getOptions()
										.get(i)
										.setColor(
												context.getResources().getColor(
														R.color.dark_grey));
							}
						}

						// The revise-list entry is found by question id rather than by pager
						// position.
						final int reviseQuestionIndex = AssessmentLeftFragment2.indexOfQuestion(assessmentData.getQuestion(position).getQuestionId());

						if (userAnswerArray.length() > 0) {

							if (questionType.equals("objective")|| questionType.equals("multichoice")) {

								for (byte i = 0; i < userAnswerArray.length(); i++) {

									String userAns = userAnswerArray.getString(i);

									for (byte j = 0; j < question.getOptions().size(); j++) {

										if (question.getOptions().get(j)
												.getOptionId().equals(userAns)) {

											question.getOptions()
													.get(j)
													.setColor(
															context.getResources()
																	.getColor(
																			R.color.green_button));
										}
									}
								}
							}
							// Moving from not_visited adds an answered question and removes a
							// not-visited one. Moving from skipped moves one from unanswered to
							// answered. An already answered question changes no counter but is
							// still marked answered.
							if (AssessmentLeftFragment2.reviseQuestions.get(reviseQuestionIndex).getQuestionStatus().equals("not_visited")) {

								AssessmentPlayerActivity2.answeredCount++;
								AssessmentPlayerActivity2.notVisitedCount--;
								AssessmentPlayerActivity2.remainingNotVisited--;
								assessmentData.adjustCount(question.getSection(), true);

							} else if (AssessmentLeftFragment2.reviseQuestions.get(reviseQuestionIndex).getQuestionStatus().equals("skipped")) {
								AssessmentPlayerActivity2.answeredCount++;
								AssessmentPlayerActivity2.unansweredCount--;
								assessmentData.adjustCount(question.getSection(), true);
							}

							// Records the position whose status was just changed, for the host to
							// act on.
							AssessmentPlayerActivity2.pendingStatusIndex = position;
							AssessmentLeftFragment2.reviseQuestions.get(reviseQuestionIndex).setQuestionStatus("answered");

							// Only types with an explicit save button confirm the save with a
							// toast. Choice types save on every click.
							if (questionType.equalsIgnoreCase("numerical") || questionType.equalsIgnoreCase("match")
									|| questionType.equalsIgnoreCase("subjective")) {

								Toast.makeText(context, l10n.getLocalizedString( R.string.answer_saved,"answer_saved"), Toast.LENGTH_SHORT).show();
							}

						} else {

							// Clearing an answer decrements answeredMarkedCount when the status
							// was "answeredMarkReview", and answeredCount otherwise. In either
							// case the section count drops, unanswered rises and the status
							// becomes skipped.
							if ("answeredMarkReview".equals(AssessmentLeftFragment2.reviseQuestions.get(reviseQuestionIndex).getQuestionStatus()))
								AssessmentPlayerActivity2.answeredMarkedCount--;
							else
								AssessmentPlayerActivity2.answeredCount--;
							assessmentData.adjustCount(question.getSection(), false);
							AssessmentPlayerActivity2.unansweredCount++;
							AssessmentLeftFragment2.reviseQuestions.get(reviseQuestionIndex).setQuestionStatus("skipped");
						}

						if (callback.isViewOnly()) {

							final JSONArray correctAnsArray = new JSONArray(question.getCorrectOption());

							// Both arrays become comparable labels. For example, correct ["o3"]
							// with options o1 to o4 gives "C", and a user answer of ["o1"] gives
							// "A".
							final String correctAnswer = buildAnswerLabels(questionType, correctAnsArray, question.getOptions());
							final String yourAnswer = buildAnswerLabels(questionType, userAnswerArray, question.getOptions());

							final byte attemptFlag;

							String remark;

							// The attempt flag is -1 for not attempted, 0 for wrong and 1 for
							// right. An empty answer is always -1.
							if (userAnswerArray.length() <= 0) {

								attemptFlag = -1;

							} else {

								switch (questionType) {

									case "numerical":

										// A non-numeric correct answer is compared as text
										// ignoring case. A numeric one must equal the user's value
										// exactly or fall inside the inclusive min/max range. For
										// example, a range of min 3 and max 4 accepts "3.7". A
										// non-numeric reply to a numeric question counts as not
										// attempted.
										if (!AppUtils.isNumeric(correctAnswer)) {

											attemptFlag = (byte) (!correctAnswer.toLowerCase().equals(yourAnswer.toLowerCase()) ? 0 : 1);

										} else if (AppUtils.isNumeric(yourAnswer)) {

											if (Double.parseDouble(correctAnswer) == Double.parseDouble(yourAnswer)) {

												attemptFlag = 1;

											} else if (!question.getAnswerRangeObj().isEmpty()) {

												final JSONObject range = new JSONObject(question.getAnswerRangeObj());

												double minVal = range.getDouble("min");
												double maxVal = range.getDouble("max");

												double val = Double.parseDouble(yourAnswer);

												attemptFlag = (byte) (val >= minVal && val <= maxVal ? 1 : 0);

											} else {

												attemptFlag = 0;

											}
										} else {

											attemptFlag = -1;

										}

										break;

									default:

										// The remaining types compare label strings ignoring case.
										// For example, a multichoice answer of ["o1","o3"] against
										// correct ["o1","o3"] gives "A|C" for both, so it scores
										// 1.
										attemptFlag = (byte) (correctAnswer.equalsIgnoreCase(yourAnswer) ? 1 : 0);

										break;
								}
							}

							// Right: the remark and revise colour become the right-answer ones.
							// Objective bonus questions paint the correct options and add the
							// bonus mark text. Otherwise the user's own choices are painted green.
							if (attemptFlag > 0) {

								remark = l10n.getLocalizedString( R.string.right_question_remark,"right_question_remark");
								question.setReviseListColor(context.getResources().getColor(R.color.green_button));

								if (question.getQuestionType().equals("objective")) {

									if (question.isBonusQuestion()) {

										for (byte i = 0; i < correctAnsArray.length(); i++) {

											String correctAnsId = correctAnsArray.getString(i);

											for (byte j = 0; j < question.getOptions().size(); j++) {

												if (question.getOptions().get(j).getOptionId().equals(correctAnsId)) {

													question.getOptions().get(j).setColor(context.getResources().getColor(R.color.green_button));

												}
											}
										}

										remark += " | " + l10n.getLocalizedString( R.string.bonus_marks,"bonus_marks") + question.getMark();

									} else {

										for (byte i = 0; i < userAnswerArray.length(); i++) {

											String userAnsId = userAnswerArray.getString(i);

											for (byte j = 0; j < question.getOptions().size(); j++) {

												if (question.getOptions().get(j).getOptionId().equals(userAnsId)) {

													question.getOptions().get(j).setColor(context.getResources().getColor(R.color.green_button));

												}
											}
										}
									}

								} else if (question.getQuestionType().equals("multichoice")) {

									// Multichoice right: a bonus question paints the correct
									// options and shows the bonus mark. Otherwise each user choice
									// turns green or red by membership in the correct set and its
									// letter is recorded. Correct options are then painted green
									// and lettered, giving a remark such as "…<br/>Correct
									// Options:A,C | Your Answers:A,C".
									final StringBuilder yourAnswers = new StringBuilder();

									final StringBuilder correctOptions = new StringBuilder();

									boolean showYourAnswers;

									if (question.isBonusQuestion()) {

										for (byte i = 0; i < correctAnsArray.length(); i++) {

											String correctAnsId = correctAnsArray.getString(i);

											for (byte j = 0; j < question.getOptions().size(); j++) {

												if (question.getOptions().get(j).getOptionId().equals(correctAnsId)) {

													question.getOptions().get(j).setColor(context.getResources().getColor(R.color.green_button));

												}
											}
										}

										showYourAnswers = false;

									} else {

										for (byte i = 0; i < userAnswerArray.length(); i++) {

											String userAnsId = userAnswerArray.getString(i);

											for (byte j = 0; j < question.getOptions().size(); j++) {

												if (question.getOptions().get(j).getOptionId().equals(userAnsId)) {

													if (AppUtils.jsonArrayContains(correctAnsArray, userAnsId)) {

														question.getOptions().get(j).setColor(context.getResources().getColor(R.color.green_button));
													} else {

														question.getOptions().get(j).setColor(context.getResources().getColor(R.color.red));
													}

													yourAnswers.append(nextChar[j]);
													yourAnswers.append(",");
												}
											}
										}

										showYourAnswers = true;
									}

									for (byte i = 0; i < correctAnsArray.length(); i++) {

										String correctAnsId = correctAnsArray.getString(i);

										for (byte j = 0; j < question.getOptions().size(); j++) {

											if (question.getOptions().get(j).getOptionId().equals(correctAnsId)) {

												question.getOptions().get(j).setColor(context.getResources().getColor(R.color.green_button));
												correctOptions.append(nextChar[j]);
												correctOptions.append(",");
											}
										}
									}

									if (showYourAnswers) {

										remark = remark
												+ "<br/>"
												+ l10n.getLocalizedString( R.string.correct_options,"correct_options")
												+ correctOptions.substring(0, correctOptions.length() - 1)
												+ " | "
												+ l10n.getLocalizedString( R.string.your_answers,"your_answers")
												+ yourAnswers.substring(0,yourAnswers.length() - 1);

									} else {

										remark = remark
												+ "<br/>"
												+ l10n.getLocalizedString( R.string.correct_options,"correct_options")
												+ correctOptions.substring(0, correctOptions.length() - 1)
												+ " | "
												+ l10n.getLocalizedString( R.string.bonus_marks,"bonus_marks")
												+ question.getMark();
									}
								}

							} else if (attemptFlag == 0) {

								// Wrong: the revise colour is red. For objective questions the
								// user's choice is painted red first and the correct option green
								// afterwards, so green wins if they coincide.
								remark = l10n.getLocalizedString( R.string.wrong_question_remark,"wrong_question_remark");

								question.setReviseListColor(context.getResources().getColor(R.color.red));

								switch (question.getQuestionType()) {

									case "objective":

										for (byte i = 0; i < userAnswerArray.length(); i++) {

											String userAnsId = userAnswerArray.getString(i);

											for (byte j = 0; j < question.getOptions().size(); j++) {

												if (question.getOptions().get(j).getOptionId().equals(userAnsId)) {

													question.getOptions().get(j).setColor(context.getResources().getColor(R.color.red));

												}
											}
										}

										for (byte i = 0; i < correctAnsArray.length(); i++) {

											String correctAnsId = correctAnsArray.getString(i);

											for (byte j = 0; j < question.getOptions().size(); j++) {

												if (question.getOptions().get(j).getOptionId().equals(correctAnsId)) {

													question.getOptions().get(j).setColor(context.getResources().getColor(R.color.green_button));

												}
											}
										}

										break;

									case "multichoice":

										final StringBuilder yourAnswers = new StringBuilder();

										final StringBuilder correctOptions = new StringBuilder();

										// The remark is replaced with letter lists only when at
										// least one chosen option is outside the correct set.
										// Choices that are all correct but incomplete keep the
										// plain wrong-answer remark, and correct options are not
										// repainted.
										boolean showYourAnswers = false;

										try {

											for (byte i = 0; i < userAnswerArray.length(); i++) {

												String userAnsId = userAnswerArray.getString(i);

												for (byte j = 0; j < question.getOptions().size(); j++) {

													if (question.getOptions().get(j).getOptionId().equals(userAnsId)) {

														if (AppUtils.jsonArrayContains(correctAnsArray, userAnsId)) {

															question.getOptions().get(j).setColor(context.getResources().getColor(R.color.green_button));

														} else {

															question.getOptions().get(j).setColor(context.getResources().getColor(R.color.red));

															showYourAnswers = true;
														}

														yourAnswers.append(nextChar[j]);
														yourAnswers.append(",");
													}
												}
											}

											if (showYourAnswers) {

												for (byte i = 0; i < correctAnsArray.length(); i++) {

													String correctAnsId = correctAnsArray.getString(i);

													for (byte j = 0; j < question.getOptions().size(); j++) {

														if (question.getOptions().get(j).getOptionId().equals(correctAnsId)) {

															question.getOptions().get(j).setColor(context.getResources().getColor(R.color.green_button));

															correctOptions.append(nextChar[j]);
															correctOptions.append(",");
														}
													}
												}

												remark = l10n.getLocalizedString( R.string.correct_options,"correct_options")
														+ correctOptions.substring(0, correctOptions.length() - 1)
														+ " | "
														+ l10n.getLocalizedString( R.string.your_answers,"your_answers")
														+ yourAnswers.substring(0,yourAnswers.length() - 1);
											}

										} catch (JSONException e) {

											e.printStackTrace();
										}

										break;

									case "numerical":

										// For numerical questions, the user's value is appended to
										// the wrong-answer remark.
										remark += "<br/>" + l10n.getLocalizedString( R.string.your_answer,"your_answer") + yourAnswer;

										break;

									default:
										break;
								}

							} else {

								// Not attempted: the revise colour is blue and the correct choice
								// options are painted green.
								remark = l10n.getLocalizedString( R.string.skipped_question_remark,"skipped_question_remark");
								question.setReviseListColor(context.getResources().getColor(R.color.galridex_blue));

								if (question.getQuestionType().equals("objective") || question.getQuestionType().equals("multichoice")) {

									for (byte i = 0; i < correctAnsArray.length(); i++) {

										String correctAnsId = correctAnsArray.getString(i);

										for (byte j = 0; j < question.getOptions().size(); j++) {

											if (question.getOptions().get(j).getOptionId().equals(correctAnsId)) {

												question.getOptions().get(j).setColor(context.getResources().getColor(R.color.green_button));
											}
										}
									}
								}
							}

							// onCreate shows the stored remark in solution mode. Because it is
							// non-empty, onCreate's skipped-question branch does not run for this
							// question.
							question.setSolutionRemark(remark);
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}

			@JavascriptInterface
			public void bookMarkQuestion(String questionId) {

				// Bookmarking is delegated to the host.
				callback.addBookmark(questionId);
			}

			@JavascriptInterface

			public void deleteBookMarkedQuestion(String question_id) {

				callback.removeBookmark(question_id);

			}

			/**
			 * Does nothing if no callback has been set. In offline mode, the course, assessment
			 * and path ids go along so the zoom screen can find local files.
			 */
			@JavascriptInterface

			public void openImageZoomer(String urlPath) {

				if (callback == null) {

					return;
				}

				final Intent intent = new Intent(context, ImageZoomerActivity.class);

				if (callback.isOfflineMode()) {

					intent.putExtra("course_id", callback.getCourseId());
					intent.putExtra("assessment_id", callback.getAssessmentId());
					intent.putExtra("course_path", callback.getCoursePath());
				}

				// Data URIs and absolute http(s) URLs pass through unchanged. Other paths become
				// relative to the assessment folder, for example "img/a.png" becomes base +
				// "assessments/42/img/a.png".
				intent.putExtra("URL", urlPath.startsWith("data:") || urlPath.startsWith("http") ? urlPath : (ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()) + "assessments/" + callback.getAssessmentId() + "/" + urlPath));
				intent.putExtra("TABLE_HTML", "");
				context.startActivity(intent);

			}

			/**
			 * Sends table markup instead of a URL, plus the image base URL, so images inside the
			 * table resolve the same way as on the page.
			 */
			@JavascriptInterface
			public void openTableZoomer(String html) {

				if (callback == null) {

					return;
				}

				Intent intent = new Intent(context, ImageZoomerActivity.class);
				String BASE_IMAGE_URL;

				if (callback.isOfflineMode()) {

					intent.putExtra("course_id", callback.getCourseId());
					intent.putExtra("assessment_id", callback.getAssessmentId());
					intent.putExtra("course_path", callback.getCoursePath());
				}

				BASE_IMAGE_URL = ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()) + "assessments/" + callback.getAssessmentId() + "/";

				intent.putExtra("IMG_BASE_URL", BASE_IMAGE_URL);
				intent.putExtra("URL", "");
				intent.putExtra("TABLE_HTML", html);
				intent.putExtra("IS_DOWNLOADED", "false");
				intent.putExtra("BOOK_ID_EXIST", "");
				context.startActivity(intent);

			}

			/**
			 * Despite the parameter name, this turns any answer array, user or correct, into a
			 * label string. Choice ids become letters by option position, numerical gives the
			 * first value, and match strips each row's option id. For example, match
			 * ["o1B","o2null"] with options o1, o2 gives "B|-". Multiple labels are joined with
			 * "|".
			 */
			private String buildAnswerLabels(String questionType, JSONArray correctAnsArray,ArrayList<OptionsEntity> options) throws JSONException {

				ArrayList<String> optionIds = new ArrayList<>();

				if (options != null && options.size() > 0) {

					for (OptionsEntity optionEntity : options) {

						optionIds.add(optionEntity.getOptionId());

					}
				}

				String alphs[] = new String[]{"A","B","C","D","E","F","G","H","I", "J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};


				ArrayList<String> correctOptions = new ArrayList<>();

				// A null or empty array always yields an empty label.
				if (correctAnsArray == null || correctAnsArray.length() == 0) {
					return "";
				}

				String correctOption = "";

				if (questionType.equalsIgnoreCase("objective") || questionType.equalsIgnoreCase("multichoice")) {

					if (correctAnsArray.length() > 1) {

						for (int i = 0; i < correctAnsArray.length(); i++) {

							String correctAnsId = correctAnsArray.getString(i);

							int optionIndex = optionIds.indexOf(correctAnsId);

							correctOptions.add(alphs[optionIndex]);
						}

					} else {

						String correctAnsId = correctAnsArray.getString(0);

						int optionIndex = optionIds.indexOf(correctAnsId);

						correctOption = alphs[optionIndex];

						correctOptions.add(correctOption);

					}

				} else if (questionType.equalsIgnoreCase("numerical")) {

					correctOption = correctAnsArray.getString(0);

					correctOptions.add(correctOption);

				} else if (questionType.equalsIgnoreCase("match")) {

					// Rows whose remainder is "null" show "-". If every row is "null", the list is
					// emptied and the label is empty, so an all-unanswered match compares like no
					// answer.
					boolean isOkToProceed = false;

					for (int i = 0; i < correctAnsArray.length(); i++) {

						String optId = optionIds.get(i);

						String answer = correctAnsArray.getString(i).replace(optId, "");

						if(answer.equalsIgnoreCase("null")){
							correctOptions.add("-");
						} else {
							correctOptions.add(answer);
							isOkToProceed = true;
						}
					}

					if (!isOkToProceed) {
						correctOptions = new ArrayList<>();
					}

				}


				StringBuilder sb = new StringBuilder();
				if (correctOptions.size() > 1) {

					for (String str : correctOptions) {

						sb.append("|" + str);
					}

					// Each label is prefixed with "|", and substring(1) drops the leading one.
					correctOption = sb.toString().substring(1);

				} else {

					correctOption = correctOptions.isEmpty() ? "" : correctOptions.get(0);

				}

				return correctOption;
			}

		}

	}

	/**
	 * Implemented by the host screen. The adapter, pages and bridge use it for mode flags, ids,
	 * offline resources, answer files, bookmarks and section locking.
	 */
	public interface AssessmentCallback {

		void onAnswerFileUploaded(String questionId);

		void removeAnswerFile(String questionId);

		WebResourceResponse getOfflineResource(String url);

		String getLanguage();

		boolean isViewOnly();

		boolean isOfflineMode();

		String getCourseId();

		String getAssessmentId();

		String getCoursePath();

		boolean isReviewMode();

		void addBookmark(String questionId);

		void removeBookmark(String questionId);

		void showSectionLocked();

		void openSection(int time, String sectionName);
	}

	/**
	 * POSITION_NONE makes the pager discard and recreate every page on notifyDataSetChanged, so
	 * colours, remarks and solution flags changed elsewhere reach the HTML.
	 */
	@Override
	public int getItemPosition(Object object) {

		return POSITION_NONE;
	}

	/**
	 * Reacts to a request to open or lock a question's section. The result of canAttempt drives
	 * every branch. For example, an active question with canAttempt true shows the lock message,
	 * while an inactive one with canAttempt false opens the section with its time limit.
	 */
	public void toggleQuestionActive(int item) {

		QuestionEntity quesRow = assessmentData.getQuestion(item);

		boolean isSectionFull = assessmentData.canAttempt(quesRow.getSection());

		// A question without a section, or one already answered (checked next), is always reported
		// as locked.
		if (quesRow.getSection() == null|| quesRow.getSection().isEmpty()) {

			callback.showSectionLocked();

			return;
		}

		try {

			JSONObject userAns = assessmentData.getAnswers();

			// Throws if the question has no answer key. The exception is only logged, and the
			// checks below still run.
			JSONArray userAnsArray = userAns.getJSONArray(quesRow.getQuestionId());

			if (userAnsArray.length() > 0) {

				callback.showSectionLocked();
				return;
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

		if (quesRow.isActive() && isSectionFull) {

			callback.showSectionLocked();

			return;

		} else if (!quesRow.isActive() && !isSectionFull) {

			String section = quesRow.getSection();

			int sectionTime = assessmentData.getSectionLimit(section);

			callback.openSection(sectionTime, section);

		} else {

			//update current question active state

			quesRow.setActive(isSectionFull);

			if (!isSectionFull) {

				String section = quesRow.getSection();

				int sectionTime = assessmentData.getSectionLimit(section);

				callback.openSection(sectionTime, section);

			} else {
				callback.showSectionLocked();
			}

			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the id as stored on the entity, without trimming.
	 */
	public String getQuestionId2(int position){

		return assessmentData.getQuestion(position).getQuestionId();
	}

	/**
	 * Passing true also forgets the id-to-fragment map. Either way, every page is rebuilt.
	 */
	public void resetFragments(boolean flag) {

		if (flag) {

			fragments.clear();
		}

		notifyDataSetChanged();
	}

	/**
	 * Reveals the solution for one question by setting the entity flag and rebuilding pages, so
	 * onCreate picks it up. A numerical or match question whose page reported unsaved input while
	 * its stored answer is empty gets a save-first toast instead.
	 */
	public void showInstantSolution(int pos) {

		ApplicationLevel l10n = ApplicationLevel.getInstance();

		try {

			QuestionEntity questionEntity = assessmentData.getQuestion(pos);

			final JSONArray userAns1 = assessmentData.getAnswerArray(questionEntity.getQuestionId());

			if (userAnswerFlag && userAns1.length() == 0) {

				if(questionEntity.getQuestionType().equalsIgnoreCase("numerical")
						|| questionEntity.getQuestionType().equalsIgnoreCase("match")){

					Toast.makeText(context, l10n.getLocalizedString(R.string.save_answer_msg, "save_answer_msg"), Toast.LENGTH_SHORT).show();

					return;
				}
			}

			assessmentData.getQuestion(pos).setShowInstantSolution(true);

			notifyDataSetChanged();

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
}
