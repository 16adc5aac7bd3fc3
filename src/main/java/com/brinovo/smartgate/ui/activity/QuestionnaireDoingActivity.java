/*
 * Runs one questionnaire session: it loads a paper on a worker thread, walks the user through its
 * sections and questions one at a time, records each answer, and submits all answers as a JSON
 * array. Loading and submitting each run as a Runnable on a new Thread and report back through
 * mHandler, whose handleMessage runs on the main thread. A successful load stores the paper in
 * answer, creates answerMap and calls setData. Position is the pair nextSubject (section index)
 * and select (question index within that section). nextQus saves the current answer, then either
 * moves that pair and calls setData or calls Sumit. setData rebuilds the views for the current
 * question, restores any saved answer, and sets the next button's label, which decides whether the
 * next forward step submits.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.AnswerInfo;
import com.brinovo.smartgate.entity.ExamAndQuestionnaire;
import com.brinovo.smartgate.entity.ExamOrQnsPaperBean;
import com.brinovo.smartgate.entity.QuestionInfo;
import com.brinovo.smartgate.entity.TitleAndContent;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.QuestionnaireInfoTask;
import com.brinovo.smartgate.network.httptask.QuestionnaireSubmitTask;
import com.brinovo.smartgate.ui.fragment.SDialogFragment;
import com.brinovo.smartgate.utils.STextUtils;
import com.brinovo.smartgate.utils.ScreenManager;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.MessageEditText;
import com.brinovo.smartgate.widget.LoadingDialog;
import com.brinovo.smartgate.widget.SToast;
import com.brinovo.smartgate.widget.rich.RichTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 答题界面
 */
@SuppressLint("NewApi")
public class QuestionnaireDoingActivity extends SherlockFragmentActivity implements View.OnClickListener, SDialogFragment.Callback {

    // 1、ActionBar
    private ImageView iv_commontitle_left, iv_commontitle_back;
    private TextView tv_commontitle_title;
    private TextView tv_classname;
    // 2、内容
    private TextView rb;
    private Button btn_NextQestion;
    /**
     * Static, so it is shared by all instances; set in onCreate before any worker starts, and read
     * by both worker threads and the title bar.
     */
    private static ExamAndQuestionnaire exam;

    private QuestionnaireDoingActivity.GetExamSubject examSubject;
    private QuestionnaireDoingActivity.SubmitExamPaper SubmitExamPaper;

    /**
     * Cached user, also static; supplies the service URL and uid for both requests. When it is
     * null, onCreate starts no load and the answer area stays hidden.
     */
    private static VUser user;

    /**
     * Questions of the section at index nextSubject; setData replaces it whenever the section
     * changes.
     */
    private List<QuestionInfo> questionList;
    /**
     * Options of the current question; when this is null the option area is hidden.
     */
    private List<AnswerInfo> answerInfo;
    /**
     * Attributes of the current question copied by setData. The prefix of question_type_uid
     * (multi, single, fill, score) chooses how nextQus reads and stores the answer, and ScoreRange
     * is refreshed only for score questions.
     */
    private String question_content, questionUid, titleSubject, question_type_uid, subject_content, ScoreRange;
    /**
     * The loaded paper; passed to setData on every move, and its paper uid is sent with the
     * submission.
     */
    private ExamOrQnsPaperBean answer;

    private LinearLayout answerlayout;
    /**
     * Option views of the current question; each view's id equals its index in this array and in
     * isClick.
     */
    private TextView btns[];
    private EditText editor;
    private RichTextView content;
    /**
     * Per option, true means not selected, so the next click selects it; onClick passes the old
     * value to setDrawLeft and then flips the entry.
     */
    private boolean isClick[];

    private ImageView iv_back;
    private Drawable img_default, img_right;
    /**
     * Display text and option uid of the most recently selected option; cleared when it is
     * deselected and at the start of every setData. Single-choice questions store optionId as
     * their answer.
     */
    private String value, optionId;

    /**
     * select is the question index within the section and nextSubject the section index; both
     * start at 0. select may briefly be -1 or equal to the section size, so that setData can cross
     * into the previous or next section.
     */
    private int select = 0, nextSubject = 0;
    /**
     * Maps question uid to answer text: option uids joined by | for multi, one option uid for
     * single, and typed text for fill and score. It stays null until the paper loads; once it is
     * non-empty, the title-bar back icon asks for confirmation before leaving.
     */
    private Map<String, String> answerMap = null;
    private String submitAnswer = "";

    private int count = 0;
    private String selectAnswer = "";
    private Thread examThread = null;
    private TextView tv_Title, pre_question;
    private LinearLayout edit;
    private MessageEditText tv_content;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questionnaire_doing_activity);
        // A missing parcel or an empty questionnaire uid aborts creation with a RuntimeException,
        // so all later uses of exam can rely on it being set.
        exam = this.getIntent().getParcelableExtra("examAndQuestionnaire");
        if (exam == null || TextUtils.isEmpty(exam.getQuesnaireUid())) {
            throw new RuntimeException("user is null");
        }
        user = VCache.getCacheUser(this);

        intView();
        intActionbarView();

        if (user != null) {
            // The dialog stays up until mHandler receives the load result as case 0 or case 1.
            LoadingDialog.show("正在加载中", getSupportFragmentManager());
            if (examSubject == null) {
                examSubject = new GetExamSubject();
                if (examThread == null) {
                    examThread = new Thread(examSubject);
                }
                examThread.start();
            }
        }
        ScreenManager.getScreenManager().pushActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    /**
     * Binds the layout views. The next button, the option area and the fill-in box start hidden
     * and are shown only once a paper has loaded or a fill question is displayed.
     */
    private void intView() {
        tv_Title = (TextView) findViewById(R.id.exam_title);
        pre_question = (TextView) findViewById(R.id.pre_question);
        tv_classname = (TextView) findViewById(R.id.tv_classname);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        edit = (LinearLayout) findViewById(R.id.edit);
        tv_classname.setText("问卷详情");
        answerlayout = (LinearLayout) findViewById(R.id.answerlayout);
        btn_NextQestion = (Button) findViewById(R.id.next_question);
        tv_content = (MessageEditText) findViewById(R.id.tv_content);
        tv_content.setVisibility(View.GONE);
        content = (RichTextView) findViewById(R.id.content);
        btn_NextQestion.setVisibility(View.GONE);
        answerlayout.setVisibility(View.GONE);
        btn_NextQestion.setText("下一题");
        btn_NextQestion.setOnClickListener(this);
        pre_question.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // For any question that is not multi choice, each click first clears all selections and
        // resets isClick to true, so an option click always selects only that option, like a radio
        // group. value and optionId are not cleared here, so a single-choice answer survives
        // pressing next.
        if (!TextUtils.isEmpty(question_type_uid) && !question_type_uid.startsWith("multi")) {
            setButtonSelect();
        }
        // img_right must be prepared before setDrawLeft or setData use it to mark a selected
        // option.
        img_right = getResources().getDrawable(R.drawable.ic_checkin_right);
        img_right.setBounds(0, 0, img_right.getMinimumWidth(), img_right.getMinimumHeight());

        switch (v.getId()) {
            case R.id.next_question:
                nextQus(1);
                break;
            case R.id.pre_question:
                // Going back is ignored on the very first question of the first section.
                if (select != 0 || nextSubject != 0)
                    nextQus(-1);
                break;
            case R.id.iv_commontitle_back:
                // Once any answer is recorded, leaving asks for confirmation; the dialog's
                // positive button reaches onClickListener, which submits.
                if (answerMap != null && !answerMap.isEmpty()) {
                    new SDialogFragment.Builder(this).setTitle(getString(R.string.lgout_title)).setMessage(getString(R.string.lgout_sub)).setNegativeButton(getString(R.string.cancel1))
                            .setPositiveButton(getString(R.string.confirm1)).show(getSupportFragmentManager(), null);
                } else {
                    onBackPressed();
                }
                break;
            default:
                // 选项按钮的id即为其在选项中的下标
                int choseID = v.getId();
                // Generated option ids run from 0 to the option count minus one and are far below
                // generated resource ids, so only option views reach this branch.
                if (isClick != null && choseID >= 0 && choseID < isClick.length) {
                    setDrawLeft(isClick[choseID], btns[choseID], img_right, img_default);
                    // Example: an unselected option holds true, so setDrawLeft selects it and the
                    // entry becomes false; a second click on a multi option passes false and
                    // deselects it.
                    isClick[choseID] = !isClick[choseID];
                }
                break;
        }

    }

    /**
     * Saves the current answer, then either moves by next (1 forward, -1 back) or, on a forward
     * step while the next button reads 交卷, calls Sumit. A mandatory question (is_mandatory Y)
     * blocks only forward moves while it is unanswered.
     */
    private void nextQus(int next) {
        selectAnswer = "";
        QuestionInfo questionInfo = questionList.get(select);
        if (question_type_uid.startsWith("multi")) {
            questionInfo = questionList.get(select);
            questionInfo.getMax_option_number();
            questionInfo.getMin_option_number();
            int choseAnswerNum = 0;
            for (boolean temp : isClick) {
                if (temp == false) {
                    choseAnswerNum++;
                }
            }

            // The selected state of each option view, not isClick, decides the multi answer, and
            // the tags are option uids. Example: options tagged A, B and C with A and C selected
            // give A|C|, which becomes A|C after trimming.
            for (int j = 0; j < answerInfo.size(); j++) {
                rb = (TextView) answerlayout.getChildAt(j);
                if (rb != null && rb.isSelected()) {
                    selectAnswer += rb.getTag().toString().trim() + "|";
                }
            }
            // A multi answer is stored only on a forward step; going back leaves answerMap
            // unchanged for this question.
            if (!TextUtils.isEmpty(selectAnswer) && next == 1) {
                selectAnswer = selectAnswer.substring(0, selectAnswer.length() - 1);
                synchronized (this) {
                    answerMap.put(questionUid, selectAnswer);
                }
                if (next != -1 && btn_NextQestion.getText().toString().equals("交卷")) {
                    Sumit();
                } else {
                    select += next;
                    setData(answer);
                }
            } else {
                // An empty, non-mandatory multi answer still moves on or submits, without storing
                // anything for the question.
                if (TextUtils.isEmpty(selectAnswer) && next == 1 && questionInfo.getIs_mandatory().equalsIgnoreCase("Y")) {
                    Toast.makeText(this, "必答题，必须填写答案才能进行下一题", Toast.LENGTH_LONG).show();
                    return;
                }
                if (next == 1 && btn_NextQestion.getText().toString().equals("交卷")) {
                    Sumit();
                } else {
                    select += next;
                    setData(answer);
                }
            }

        } else if (question_type_uid.startsWith("single")) {
            // The answer is optionId, which setDrawLeft set on the last selection or setData
            // restored from answerMap; going back stores it too, even when it is empty.
            if (next == 1 && TextUtils.isEmpty(value) && questionInfo.getIs_mandatory().equalsIgnoreCase("Y")) {
                SToast.makeText(this, "还没选择答案", Toast.LENGTH_SHORT).show();
            } else {
                synchronized (this) {
                    answerMap.put(questionUid, optionId);
                }
                if (next != -1 && btn_NextQestion.getText().toString().equals("交卷")) {
                    Sumit();
                } else {
                    select += next;
                    setData(answer);
                }
            }
        } else if (question_type_uid.startsWith("fill")) {
            // The text in tv_content is stored as entered, on both forward and backward steps.
            if (next == 1 && TextUtils.isEmpty(tv_content.getText().toString()) && questionInfo.getIs_mandatory().equalsIgnoreCase("Y")) {
                SToast.makeText(this, "还没填写答案", Toast.LENGTH_SHORT).show();
            } else {
                synchronized (this) {
                    answerMap.put(questionUid, tv_content.getText().toString());
                }
                if (next != -1 && btn_NextQestion.getText().toString().equals("交卷")) {
                    Sumit();
                } else {
                    select += next;
                    setData(answer);
                }
            }
        } else if (question_type_uid.startsWith("score")) {
            String score = editor.getText().toString();
            if (next == 1 && TextUtils.isEmpty(score) && questionInfo.getIs_mandatory().equalsIgnoreCase("Y")) {
                SToast.makeText(this, "还没填写答案", Toast.LENGTH_SHORT).show();
            } else {
                if (!TextUtils.isEmpty(score)) {
                    double myNum = Double.parseDouble(score);
                    if (!TextUtils.isEmpty(ScoreRange)) {
                        // ScoreRange is read as min-max with integer ends. Example: with 1-5, a
                        // score of 7 exceeds 5, so the box is cleared and the step is cancelled; a
                        // score of 3 passes and its text turns gray.
                        String[] asr = ScoreRange.split("-");
                        if (myNum < Integer.parseInt(asr[0]) || myNum > Integer.parseInt(asr[1])) {
                            SToast.makeText(this, "填写分数超过试题的允许范围", Toast.LENGTH_SHORT).show();
                            editor.setText("");
                            return;
                        } else {
                            editor.setTextColor(Color.GRAY);
                        }
                    }
                }
                // An empty, non-mandatory score is stored as an empty string.
                synchronized (this) {
                    answerMap.put(questionUid, editor.getText().toString());
                }
                if (next != -1 && btn_NextQestion.getText().toString().equals("交卷")) {
                    Sumit();
                } else {
                    select += next;
                    setData(answer);
                }
            }
        }
    }

    /**
     * Checks mandatory answers, serialises answerMap into a JSON array by hand, and starts
     * SubmitExamPaper on a new thread; the loading dialog is hidden when mHandler receives case 3.
     */
    private void Sumit() {
        // 判断是否有必答但是没有回答的题目
        for (QuestionInfo tempQuestionInfo : questionList) {
            // Only questions in questionList, that is the currently loaded section, are checked
            // here.
            String tempstr = tempQuestionInfo.getIs_mandatory();
            String tempAnswer = answerMap.get(tempQuestionInfo.getQuestionUid());
            if (tempstr.equalsIgnoreCase("Y")) {
                if (TextUtils.isEmpty(tempAnswer)) {
                    Toast.makeText(this, "您还有必答题未作答，请先完成答题", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }

        LoadingDialog.show("正在交卷", getSupportFragmentManager());
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        // Objects follow HashMap iteration order, not question order.
        for (Iterator<String> iter = answerMap.keySet().iterator(); iter.hasNext();) {
            String key = iter.next();
            String value = answerMap.get(key);
            if (value != null) {
                // Backslashes are escaped first, so the backslashes added for quotes and newlines
                // are not doubled again. Example: a"b becomes a\"b inside the quoted value.
                value = value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
            }
            builder.append("{")
                    .append("\"")
                    .append("qid")
                    .append("\"")
                    .append(":")
                    .append("\"")
                    .append(key)
                    .append("\"")
                    .append(",")

                    .append("\"")
                    .append("a")
                    .append("\"")
                    .append(":")
                    .append("\"")
                    .append(value)
                    .append("\"")
                    .append("}")
                    .append(",");

        }
        submitAnswer = builder.toString();
        // Dropping the last character removes the comma after the final object. Example: a single
        // entry q1 mapped to A|C yields [{"qid":"q1","a":"A|C"}].
        submitAnswer = submitAnswer.substring(0, submitAnswer.length() - 1);
        submitAnswer += "]";

        try {

            // The submission uses the questionnaire uid from the intent and the paper uid from the
            // loaded paper.
            SubmitExamPaper = new SubmitExamPaper(submitAnswer, exam.getQuesnaireUid(), answer.getPaperUid());
            Thread tt = new Thread(SubmitExamPaper);
            tt.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Renders the question at (nextSubject, select) of the given paper, after clearing the fill
     * box, the score row, value, optionId and all option views. When select lies outside the
     * section, it moves to a neighbouring section: below 0 goes to the last question of the
     * previous section, and past the end goes to the first question of the next one.
     */
    private void setData(ExamOrQnsPaperBean answe) {
        tv_content.setText("");
        tv_content.setVisibility(View.GONE);
        
        edit.removeAllViews();
        
        value = optionId = "";
        answerlayout.removeAllViews();
        List<TitleAndContent> titileAndCountList = answe.getExamInfo();
        // When nextSubject is out of range, nothing is drawn and the views stay cleared.
        if (nextSubject < titileAndCountList.size()) {
            TitleAndContent tt = titileAndCountList.get(nextSubject);
            questionList = tt.getQuestionInfo();
            subject_content = tt.getPagenodeName();
            QuestionInfo questionInfo = null;
            if (select >= 0 && select < questionList.size()) {
                questionInfo = questionList.get(select);
                answerInfo = questionInfo.getAnswerList();
                question_content = questionInfo.getTitle();
                questionUid = questionInfo.getQuestionUid();
                question_type_uid = questionInfo.getQuestion_type_uid();
                if (question_type_uid.startsWith("score")) {
                    ScoreRange = questionInfo.getScoreRange();
                }
            } else {
                // 越过当前大题的边界，切换到上一个或下一个大题
                if (select < 0) {
                    // Example: select -1 in section 2 moves to section 1 and then sets select to
                    // its last index; select -1 in section 0 makes nextSubject -1 and returns with
                    // the views cleared.
                    nextSubject--;
                    if (nextSubject < 0) {
                        return;
                    }

                } else {
                    // Example: select 5 in a section of 5 questions moves to question 0 of the
                    // next section.
                    nextSubject++;
                    select = 0;
                }

                if (nextSubject < titileAndCountList.size()) {
                    TitleAndContent tt2 = titileAndCountList.get(nextSubject);
                    questionList = tt2.getQuestionInfo();

                    if (select < 0) {
                        select = questionList.size() - 1;
                    }
                    questionUid = questionList.get(select).getQuestionUid();
                    question_content = tt2.getQuestionInfo().get(select).getTitle();
                    questionInfo = questionList.get(select);
                    subject_content = tt2.getPagenodeName();
                    answerInfo = questionInfo.getAnswerList();
                    question_type_uid = questionInfo.getQuestion_type_uid();
                    if (question_type_uid.startsWith("score")) {
                        ScoreRange = questionInfo.getScoreRange();
                    }
                }
            }

            if (answerInfo != null) {
                btns = null;
                isClick = null;
                // A fresh pair of arrays is built for each question, so btns and isClick always
                // match the option count; every entry starts as true, meaning unselected.
                int btnSize = answerInfo.size();
                btns = new TextView[btnSize];
                isClick = new boolean[btnSize];
                answerlayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < answerInfo.size(); i++) {
                    LinearLayout.LayoutParams btParams = null;
                    btParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    btParams.leftMargin = 30;
                    btParams.topMargin = 20;
                    btParams.rightMargin = 20;
                    btParams.bottomMargin = 20;

                    btParams.gravity = (Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    btns[i] = new TextView(this);
                    // The id doubles as the index into btns and isClick that onClick uses.
                    btns[i].setId(i);
                    btns[i].setGravity((Gravity.LEFT | Gravity.CENTER_VERTICAL));
                    btns[i].setTextColor(Color.parseColor("#000000"));
                    isClick[i] = true;
                    Resources res = getResources();
                    Drawable img_off = res.getDrawable(R.drawable.ic_checkin_default);
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());

                    btns[i].setCompoundDrawables(img_off, null, null, null);
                    btns[i].setCompoundDrawablePadding(20);

                    btns[i].setBackgroundResource(R.drawable.exam_check_selector);
                    answerlayout.addView(btns[i], btParams);
                    btns[i].setOnClickListener(this);

                    // Because answerlayout was emptied at the start, its child at i is the view
                    // just added; this resets it to visible and unselected.
                    if (answerlayout.getChildAt(i) != null) {
                        answerlayout.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                    if (answerlayout.getChildCount() > answerInfo.size()) {
                        for (int k = answerInfo.size(); k < answerlayout.getChildCount(); k++) {
                            answerlayout.getChildAt(k).setVisibility(View.GONE);
                        }
                    } else {
                        rb = (TextView) answerlayout.getChildAt(i);
                        if (rb != null) {
                            rb.setVisibility(View.VISIBLE);
                            rb.setSelected(false);
                        }
                    }

                    String answer_text = answerInfo.get(i).getTitle();
                    String Option_uid = answerInfo.get(i).getOption_uid();

                    rb = (TextView) answerlayout.getChildAt(i);
                    if (rb != null) {
                        rb.setText(answer_text);
                        rb.setTag(Option_uid);
                        // A saved answer is split on |, so both multi (A|C) and single (A) answers
                        // mark their options. setDrawLeft receives true here, which also restores
                        // value and optionId for single-choice questions.
                        String selectAnswer = answerMap.get(questionUid);
                        if (!TextUtils.isEmpty(selectAnswer)) {
                            String[] answers = selectAnswer.split("\\|");
                            for (int k = 0; k < answers.length; k++) {
                                if (answers[k].equals(Option_uid)) {
                                    rb.setSelected(true);
                                    setDrawLeft(isClick[i], btns[i], img_right, img_default);
                                }
                            }
                        }
                    }
                }
            } else {
                answerlayout.setVisibility(View.GONE);
            }
            // The button label acts as the end-of-paper flag: it reads 交卷 only on the last
            // question of the last section, and nextQus submits on a forward step only then.
            if (nextSubject == titileAndCountList.size() - 1 && select == questionList.size() - 1) {
                btn_NextQestion.setText("交卷");
            } else {
                btn_NextQestion.setText("下一题");
            }
            // The heading prefix comes from STextUtils.int2StringSub for the section index; a
            // section without a name hides the heading.
            titleSubject = STextUtils.int2StringSub(nextSubject) + "、";
            if (TextUtils.isEmpty(subject_content)) {
                tv_Title.setVisibility(View.GONE);
            } else {
                tv_Title.setVisibility(View.VISIBLE);
                tv_Title.setText(titleSubject + subject_content);
            }
            // Score questions get a new three-character numeric box each time, prefilled with the
            // saved answer and followed by the allowed range; nextQus reads the box through the
            // editor field.
            if (question_type_uid.startsWith("score")) {
                editor = new EditText(this);
                editor.setMinWidth(100);
                editor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
                editor.setInputType(InputType.TYPE_CLASS_NUMBER);
                editor.setBackgroundResource(R.drawable.edit_text_gray_hollow_bg);
                editor.setPadding(10, 10, 10, 10);
                editor.setGravity(Gravity.CENTER);
                editor.setSingleLine();
                editor.setTextColor(Color.parseColor("#ff0000"));
                String selectAnswer = questionInfo == null ? "" : answerMap.get(questionInfo.getQuestionUid());
                editor.setText(selectAnswer);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 20, 0);
                TextView tv_score = new TextView(this);
                tv_score.setText("(分数范围：" + ScoreRange + ")");
                edit.addView(editor, lp);
                edit.addView(tv_score, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
            } else if (question_type_uid.startsWith("fill")) {
                // Fill questions replace the section heading with the fill-in label and reload any
                // saved text.
                tv_Title.setText(titleSubject + "填空题");
                tv_content.setVisibility(View.VISIBLE);
                String temp = questionInfo == null ? "" : answerMap.get(questionInfo.getQuestionUid());
                if (!TextUtils.isEmpty(temp)) {
                    tv_content.setText(temp);
                }
            }
            // The title is parsed as HTML twice: markup written as entities in the data, such as
            // &lt;b&gt;, is decoded by the first pass and interpreted by the second. Joining the
            // result with a string keeps only its plain text, and question numbers restart at 1 in
            // each section.
            content.setText((select + 1) + "、" + Html.fromHtml(Html.fromHtml(question_content).toString()));

        }
    }

    /**
     * Clears every option: isClick goes back to true, each view is deselected and given the
     * default icon, which is also cached in img_default.
     */
    private void setButtonSelect() {
        if (isClick != null) {
            for (int i = 0; i < isClick.length; i++) {
                isClick[i] = true;
            }
        }
        if (answerlayout != null) {
            for (int i = 0; i < answerlayout.getChildCount(); i++) {
                rb = (TextView) answerlayout.getChildAt(i);
                if (rb != null) {
                    rb.setSelected(false);
                    img_default = getResources().getDrawable(R.drawable.ic_checkin_default);
                    img_default.setBounds(0, 0, img_default.getMinimumWidth(), img_default.getMinimumHeight());
                    rb.setCompoundDrawables(img_default, null, null, null);
                }
            }
        }
    }

    /**
     * Replaces the action bar content with the common title bar, titled with the exam name when
     * there is one; its back icon goes through onClick.
     */
    private void intActionbarView() {
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.common_title_bar, null);
        iv_commontitle_left = (ImageView) v.findViewById(R.id.iv_commontitle_left);
        iv_commontitle_left.setVisibility(View.GONE);
        tv_commontitle_title = (TextView) v.findViewById(R.id.tv_commontitle_leftbacktitle);
        if (!TextUtils.isEmpty(exam.getExamName())) {
            tv_commontitle_title.setText(exam.getExamName());
        }
        tv_commontitle_title.setTextSize(20);
        tv_commontitle_title.setVisibility(View.VISIBLE);
        iv_commontitle_back = (ImageView) v.findViewById(R.id.iv_commontitle_back);
        iv_commontitle_back.setVisibility(View.VISIBLE);
        iv_commontitle_back.setOnClickListener(this);
        getActionBar().setCustomView(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(examSubject);
            mHandler.removeCallbacks(SubmitExamPaper);
        }
    }

    // 获取问卷试题
    private class GetExamSubject implements Runnable {

        /**
         * Runs on its own thread: requests the paper for exam's paper uid from the user's service
         * URL. It posts what 0 with the paper, or what 1 with a message string when the response
         * fails or carries no paper.
         */
        @Override
        public void run() {
            // Gives this worker thread a Looper; loop() is not called, so no messages are handled
            // on this thread.
            Looper.prepare();
            QuestionnaireInfoTask task = new QuestionnaireInfoTask();
            QuestionnaireInfoTask.QuestionnaireInfoResponse res = task.request(user.getServiceUrl(), exam.getPaperUid());
            Message msg = Message.obtain();
            if (res != null && res.isOk()) {
                ExamOrQnsPaperBean mExamAndAnswer = res.getOnlineExamAndAnswer();
                if (mExamAndAnswer == null) {
                    msg.what = 1;
                    String errorMsg = res.getMsg();
                    // A server message, when present, takes precedence over the default texts.
                    msg.obj = TextUtils.isEmpty(errorMsg) ? "没有问卷内容" : errorMsg;
                    mHandler.sendMessage(msg);
                } else {
                    msg.obj = mExamAndAnswer;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
            } else {
                msg.what = 1;
                msg.obj = res != null && !TextUtils.isEmpty(res.getErrorMsg()) ? res.getErrorMsg() : "问卷获取失败";
                mHandler.sendMessage(msg);
            }

        }
    }

    // 提交问卷
    private class SubmitExamPaper implements Runnable {

        /**
         * Fixed at construction, so a submission sends the JSON and ids captured when Sumit ran.
         */
        private String userAnswer;
        private String quesnaireUid;
        private String paperUid;

        public SubmitExamPaper(String userAnswer, String quesnaireUid, String paperUid) {
            super();
            this.userAnswer = userAnswer;
            this.quesnaireUid = quesnaireUid;
            this.paperUid = paperUid;
        }

        /**
         * Sends the answers with the user uid. It posts what 3 with arg1 1 and the server message
         * or a thank-you text on success, or arg1 0 and an error text on failure.
         */
        @Override
        public void run() {
            Looper.prepare();
            QuestionnaireSubmitTask task = new QuestionnaireSubmitTask();
            QuestionnaireSubmitTask.QuestionnaireSubmitResponse res = task.request(user.getServiceUrl(), userAnswer, quesnaireUid, user.getUid(), paperUid);
            Message msg = Message.obtain();
            if (res != null && res.isOk()) {
                String errorMsg = res.getMsg();
                msg.obj = TextUtils.isEmpty(errorMsg) ? "感谢您的参与" : errorMsg; // 问卷提交成功
                msg.what = 3;
                msg.arg1 = 1;
                mHandler.sendMessage(msg);
            } else {
                msg.what = 3;
                msg.arg1 = 0;
                msg.obj = res != null && !TextUtils.isEmpty(res.getErrorMsg()) ? res.getErrorMsg() : "提交问卷失败"; // 问卷提交失败
                mHandler.sendMessage(msg);
            }

        }
    }

    /**
     * Handler:跟新UI
     */
    private Handler mHandler = new Handler() {
        // Runs on the main thread, because mHandler is created during activity construction on
        // that thread. Case 0 is a loaded paper, 1 a load error and 3 a submit result.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if ((ExamOrQnsPaperBean) msg.obj != null) {
                        LoadingDialog.hide(getSupportFragmentManager());
                        ExamOrQnsPaperBean mExamAndQuestion = (ExamOrQnsPaperBean) msg.obj;
                        // A paper carrying its own error is only shown as a toast, so the next
                        // button stays hidden and no question is displayed.
                        if (TextUtils.isEmpty(mExamAndQuestion.getError())) {
                            btn_NextQestion.setVisibility(View.VISIBLE);
                            answerlayout.setVisibility(View.VISIBLE);
                            answer = mExamAndQuestion;
                            // answerMap is created only here, so nextQus and Sumit depend on a
                            // successful load.
                            answerMap = new HashMap<String, String>();
                            setData(answer);
                        } else {
                            SToast.makeText(QuestionnaireDoingActivity.this, mExamAndQuestion.getError(), Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
                case 1:
                    LoadingDialog.hide(getSupportFragmentManager());
                    SToast.makeText(QuestionnaireDoingActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if ((String) msg.obj != null) {
                        LoadingDialog.hide(getSupportFragmentManager());
                        String temp = (String) msg.obj;
                        SToast.makeText(QuestionnaireDoingActivity.this, temp, Toast.LENGTH_SHORT).show();
                        // Only a successful submit closes the screen; after a failure the answers
                        // stay for another attempt.
                        if (msg.arg1 == 1) {
                            onBackPressed();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * true selects the view with img_right and records its text and tag in value and optionId;
     * false deselects it with a freshly loaded default icon and clears both.
     */
    private void setDrawLeft(boolean isClicked, TextView btns, Drawable img_right, Drawable img_default) {
        if (isClicked) {
            btns.setSelected(true);
            btns.setCompoundDrawables(img_right, null, null, null);
            value = btns.getText().toString().trim();
            optionId = btns.getTag().toString().trim();
        } else {
            btns.setSelected(false);
            Resources res = QuestionnaireDoingActivity.this.getResources();
            Drawable img_off = res.getDrawable(R.drawable.ic_checkin_default);
            img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());

            btns.setCompoundDrawables(img_off, null, null, null);
            value = "";
            optionId = "";
        }

    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK (-1) to the caller on each back press, including the one made after a
        // successful submit.
        setResult(-1);
        super.onBackPressed();
    }

    /**
     * Callback from the confirmation dialog opened by the title-bar back icon; only the positive
     * button acts, by submitting.
     */
    @Override
    public void onClickListener(Fragment fragment, View v) {
        switch (v.getId()) {
            case R.id.positive:
                Sumit();
                break;

            default:
                break;
        }

    }

}
