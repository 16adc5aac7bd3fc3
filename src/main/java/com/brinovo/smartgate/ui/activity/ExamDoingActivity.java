/*
 * Runs a timed exam screen. A worker thread fetches the paper, and mHandler's case 0 restores any
 * locally saved answers, position and remaining time before fillQuestionUI draws one question at a
 * time, addressed by questionIndex (section) and subQuestionIndex (question within that section).
 * storeAnswers collects the current answer into answerMap, keyed by question uid, and writes the
 * map, indices and remaining time to a local table on every navigation, pause and back press. A
 * one-second Runnable on mHandler counts down the total time and submits at zero, while a Timer
 * drives an optional per-question wait after the standard answer is revealed. submit sends the
 * paper info and answers on another thread, and mHandler turns the result into a closing dialog.
 */
package com.brinovo.smartgate.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.dao.ExamAllowTimeImpl;
import com.brinovo.smartgate.dao.ExamUserAnswerImpl;
import com.brinovo.smartgate.entity.AnswerInfo;
import com.brinovo.smartgate.entity.ExamAndQuestionnaire;
import com.brinovo.smartgate.entity.ExamOrQnsPaperBean;
import com.brinovo.smartgate.entity.ExamRemainingTimeBean;
import com.brinovo.smartgate.entity.ExamUserAnswerBean;
import com.brinovo.smartgate.entity.QuestionInfo;
import com.brinovo.smartgate.entity.TitleAndContent;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.ExamPaperTask;
import com.brinovo.smartgate.network.httptask.ExamSubmitTask;
import com.brinovo.smartgate.ui.fragment.AnswerSheetFragment;
import com.brinovo.smartgate.ui.fragment.SDialogFragment;
import com.brinovo.smartgate.utils.STextUtils;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.ExtendedWebview;
import com.brinovo.smartgate.view.MessageEditText;
import com.brinovo.smartgate.widget.CustomDialog;
import com.brinovo.smartgate.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试界面
 */
@SuppressLint("HandlerLeak")
public class ExamDoingActivity extends FragmentActivity implements OnClickListener, SDialogFragment.Callback,
        AnswerSheetFragment.Callback {
    private TextView tv_Title, btn_option, mExamTime;
    private TextView tv_commontitle_title, tv_classname;
    private LinearLayout answerlayout, edit, ll_exam_title;
    private FrameLayout fl_answer_sheet;
    /**
     * Option label views for the current question; each one's view id equals its index, which is
     * what the default branch of onClick relies on.
     */
    private TextView[] btns;
    /**
     * Parallel to btns: true means the next tap on that option selects it, false means the next
     * tap deselects it.
     */
    private boolean[] isClick;
    private TextView tv_Right_Question;
    private MessageEditText tv_content;
    private Button btn_Pre;
    private Button btn_Next;
    /**
     * questionIndex indexes the paper's section list and subQuestionIndex indexes the questions
     * inside that section; both are restored from the saved row when the paper loads.
     */
    private int questionIndex = 0, subQuestionIndex = 0;
    private ImageView iv_commontitle_exam_answer_sheet;
    private ImageView iv_commontitle_left, iv_commontitle_back, iv_commontitle_exam_commit, iv_back;
    /**
     * Seconds to wait after the standard answer is shown before moving on automatically;
     * getCountDown multiplies it by 1000.
     */
    private int waitTime;
    private String userUid, titleSubject, totalScore, questionNum;
    /**
     * Static flag shared with any other instance, so onCreate resets it for each new screen before
     * anything can submit.
     */
    private static AtomicBoolean submitTag = null;
    private static ExamAndQuestionnaire exam;
    private List<TitleAndContent> titleList;
    private List<QuestionInfo> questionList;
    private List<AnswerInfo> answerInfo;
    private LinearLayout mQuestionTitleContainer;
    private String question_content;
    private String serviceUrl;
    private String optionText;
    private String standAswer;
    private String showAnswer;
    private String question_uid;
    /**
     * Type codes are matched by index everywhere below: 0 single, 1 eva_single, 2 multi, 3
     * eva_multi, 4 judge, 5 judge_correct, 6 fill, 7 answer.
     */
    private String[] questionBaseTypeCodes = {"single", "eva_single", "multi", "eva_multi", "judge", "judge_correct",
            "fill", "answer", "compose", "typing", "operate", "voice", "answer"};
    private String questionBaseTypeCode;
    /**
     * Timer for the per-question wait; set in starCoutDown and cleared by cancelCountDownTask.
     */
    private Timer timer;
    /**
     * Main-thread handler that receives the ticks of the per-question countdown from the Timer
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * countDownTime is the wall-clock millisecond at which the per-question wait started.
     */
    private long countDownTime, countExamDownTime;
    /**
     * Set once the standard answer has been revealed for the current question, so the next press
     * of Next advances instead of revealing again.
     */
    private boolean multiClicks = false;
    /**
     * Maps question uid to the stored answer string; an unanswered question has no entry at all.
     */
    private Map<String, String> answerMap = null;
    /**
     * JSON object sent as the paper header on submit and also saved locally with each answer
     * store.
     */
    private JSONObject paperExamInfos;
    /**
     * Row values for the local progress table; the key columns are filled once in case 0 and the
     * answer columns on every store.
     */
    private ContentValues contentValues = null;
    private ExamOrQnsPaperBean examOrQnsPaper;
    /**
     * Screen start time in whole seconds, used to compute examTime on submit.
     */
    private long examBeginTime;
    private Animation mAnimIn, mAnimOut;
    /**
     * 是否保存了答案
     */
    private boolean hasSaveAnswer = false, hasSubmit = false;
    /**
     * 考试总时间
     */
    private int allowExamTime;
    private Timer examTimer;
    /**
     * 继续考试还是交卷 true 交卷
     */
    private boolean continueOrSubmit = false;
    private ExamUserAnswerImpl examUserAnswerImpl = null;
    private GetExamSubjectTask examSubject;
    /**
     * Created lazily by mHandler and reused for both the success and failure dialogs.
     */
    CustomDialog dialog = null;
    /**
     * Runs on the thread that created the activity, so the worker threads post their results here:
     * what 0 carries a loaded paper, 1 a successful submit message, -1 any load or submit failure
     * text.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (dialog == null) {
                dialog = new CustomDialog(ExamDoingActivity.this, R.style.Theme_dialog);
            }
            switch (msg.what) {
                case 0: {
                    // The paper has arrived; the loading dialog is dismissed and the answer area
                    // revealed before restoring progress.
                    ExamOrQnsPaperBean result = (ExamOrQnsPaperBean) msg.obj;
                    if (result != null) {
                        try {
                            LoadingDialog.hide(getSupportFragmentManager());
                            btn_Next.setVisibility(View.VISIBLE);
                            answerlayout.setVisibility(View.VISIBLE);
                            examOrQnsPaper = result;
                            String examGradeUid = examOrQnsPaper.getGradeUid();
                            String examUid = exam.getExamUid();
                            // Looks up progress saved earlier for the same user, exam and grade;
                            // the first row restores the answers, the position and the remaining
                            // time.
                            List<ExamUserAnswerBean> examUserAnswerBeans = examUserAnswerImpl
                                    .findByCondition(
                                            null,
                                            "user_uid = ? AND exam_uid = ? AND exam_grade_uid = ?",
                                            new String[]{userUid, examUid, examGradeUid});
                            if (examUserAnswerBeans != null && !examUserAnswerBeans.isEmpty()) {
                                ExamUserAnswerBean examUserAnswerBean = examUserAnswerBeans.get(0);
                                answerMap = examUserAnswerBean.getAnswerMap();
                                questionIndex = examUserAnswerBean.getQuestionIndex();
                                subQuestionIndex = examUserAnswerBean.getSubquestionIndex();
                                allowExamTime = examUserAnswerBean.getAllowExamTime();
                            }
                            // Clamps the restored position to the paper: for example, with 3
                            // sections and a saved questionIndex of 5 both indices fall back to 0,
                            // and a sub-index beyond its section's length resets to 0.
                            if (questionIndex >= examOrQnsPaper.getExamInfo().size()) {
                                questionIndex = 0;
                                subQuestionIndex = 0;
                            } else {
                                if (subQuestionIndex >= examOrQnsPaper.getExamInfo().get(questionIndex).getQuestionInfo()
                                        .size()) {
                                    subQuestionIndex = 0;
                                }
                            }
                            waitTime = examOrQnsPaper.getWaitTime();
                            showAnswer = examOrQnsPaper.getAllow_showAnswer();
                            String allowTime = examOrQnsPaper.getAllowTime();
                            // Only when no remaining time was restored: the paper's allowed time
                            // is used, then lowered to the separately saved remaining-time record
                            // if that is smaller, e.g. 3600 from the paper and 1200 saved gives
                            // 1200. A non-numeric value throws into the catch below.
                            if (allowExamTime <= 0 && !TextUtils.isEmpty(allowTime)) {
                                allowExamTime = Integer.parseInt(allowTime);

                                List<ExamRemainingTimeBean> datas = examAllowTimeImpl.findRecord(userUid,
                                        exam.getExamUid());
                                if (datas != null && datas.size() > 0) {
                                    int time = Integer.parseInt(datas.get(0).getExamAllowTime());
                                    if (time < allowExamTime) {
                                        allowExamTime = time;
                                    }
                                }
                            }
                            // Rebuilt on every load; gradeScore starts at "0" and allowExamTime
                            // keeps the paper's full allowed time, not the remaining time.
                            paperExamInfos = new JSONObject();// 每次题目请求下来的值
                            // answerMap must exist before fillQuestionUI reads answers from it.
                            if (answerMap == null) {
                                answerMap = new HashMap<String, String>();
                            }
                            // Key columns used by storeAnswers for its upsert; they must be set
                            // before the first store.
                            contentValues = new ContentValues();
                            paperExamInfos.put("userUid", userUid);
                            paperExamInfos.put("examUid", examUid);
                            paperExamInfos.put("paperUid", examOrQnsPaper.getPaperUid());
                            paperExamInfos.put("gradeScore", "0");// 保存次分数
                            paperExamInfos.put("paperTotalScore", examOrQnsPaper.getTotalScore());
                            paperExamInfos.put("beginTime", examOrQnsPaper.getBeginTime());
                            paperExamInfos.put("allowExamTime", allowTime);

                            contentValues.put("user_uid", userUid);
                            contentValues.put("exam_uid", examUid);
                            contentValues.put("exam_grade_uid", examGradeUid);
                            contentValues.put("exam_arrange_uid", exam.getExamarrangeUid());
                            contentValues.put("paper_type_code", exam.getPapertypeCode());
                            fillQuestionUI(examOrQnsPaper);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs even when the block above threw, as long as a positive time was
                        // set.
                        if (allowExamTime > 0) {
                            mExamTime.setVisibility(View.VISIBLE);
                            // Starts immediately and then reschedules itself every 1000 ms until
                            // time runs out or hasSubmit becomes true.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!hasSubmit) {
                                        // Post-decrement compares the old value: with 1 second
                                        // left the check fails, the value becomes 0 and 00:00:00
                                        // is shown; on the next tick 0 passes the check, the
                                        // timers stop and the paper is submitted.
                                        if (allowExamTime-- <= 0) {
                                            cancelCountDownTask();
                                            cancelExamCountDownTask();
                                            submit();
                                        } else {
                                            // Splits seconds into hours, minutes and seconds, e.g.
                                            // 3725 becomes 01:02:05.
                                            String format = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                                                    allowExamTime / 3600, allowExamTime % 3600 / 60, allowExamTime % 60);
                                            mExamTime.setText(format);
                                            mHandler.postDelayed(this, 1000);
                                        }
                                        // 保存考试剩余时间
                                        if (!isFinishing()) {
                                            ExamRemainingTimeBean data = new ExamRemainingTimeBean();
                                            data.setUserId(userUid);
                                            data.setExamId(exam.getExamUid());
                                            data.setExamAllowTime(String.valueOf(allowExamTime));
                                            examAllowTimeImpl.insertOrUpdate(data);
                                        }
                                    }

                                }
                            });
                        }

                    }
                    break;
                }
                case 1: {
                    // Submit succeeded: the saved progress row is removed so a reopened exam
                    // starts clean.
                    String msgString = (String) msg.obj;
                    if (msgString != null) {
                        examUserAnswerImpl
                                .deleteByCondition("user_uid = ? AND exam_uid = ? AND exam_grade_uid = ?",
                                        new String[]{userUid, exam.getExamUid(), examOrQnsPaper.getGradeUid()});

                        LoadingDialog.hide(getSupportFragmentManager());
                        dialog.show();
                        dialog.setDialogTitle("温馨提示");
                        dialog.setCancelable(false);
                        dialog.setDialogMessage(TextUtils.isEmpty(msgString) ? "提交成功" : msgString);
                        // Confirming clears the remaining-time record and finishes with RESULT_OK;
                        // the dialog cannot be cancelled, so this button is the only way out.
                        dialog.setDialogPositive("确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setResult(Activity.RESULT_OK);
                                examAllowTimeImpl.deleteRecord(userUid, exam.getExamUid());
                                dialog.dismiss();
                                finish();
                            }
                        });
                    }
                    break;
                }

                case -1: {
                    // Shared by load and submit failures; finishing here leaves both the saved
                    // progress and the remaining-time record in place.
                    LoadingDialog.hide(getSupportFragmentManager());
                    dialog.show();
                    dialog.setCancelable(false);
                    dialog.setDialogTitle("温馨提示");
                    dialog.setDialogMessage(TextUtils.isEmpty((String) msg.obj) ? "提交成功" : (String) msg.obj);
                    dialog.setDialogPositive("确定", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    break;
                }
            }
        }
    };

    /**
     * Assigned at the end of onCreate, after the fetch thread has already started; the case 0
     * handler reads it when the paper arrives.
     */
    private ExamAllowTimeImpl examAllowTimeImpl;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_doing_item);
        // The exam descriptor is required; without it the screen cannot build any query, so it
        // fails at once.
        exam = getIntent().getParcelableExtra("examAndQuestionnaire");
        if (exam == null) {
            throw new RuntimeException("exam is null");
        }
        // Gives this screen a fresh submit guard, since the field is static.
        submitTag = new AtomicBoolean(Boolean.FALSE);
        VUser user = VCache.getCacheUser(this);
        userUid = user.getUid();
        serviceUrl = user.getServiceUrl();
        intView();
        initActionbarView();
        initData();
        examUserAnswerImpl = new ExamUserAnswerImpl(this);
        // Whole seconds, matching how setExamSubmitTime subtracts it from the end time.
        examBeginTime = System.currentTimeMillis() / 1000;
        if (user != null) {
            LoadingDialog.show("正在加载中", getSupportFragmentManager());
            if (examSubject == null) {
                // Fetches the paper on a new thread; its result reaches mHandler as what 0 or -1.
                new Thread(new GetExamSubjectTask()).start();
            }
        }
        examAllowTimeImpl = new ExamAllowTimeImpl(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Redraws the current question after returning to the screen, which also clears any
        // revealed answer and stops the per-question wait.
        if (examOrQnsPaper != null && examOrQnsPaper.getExamInfo() != null && examOrQnsPaper.getExamInfo().size() != 0) {
            jump2Question(questionIndex, subQuestionIndex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Persists the current answer and position whenever the screen leaves the foreground.
        storeAnswers(true);
    }

    @SuppressLint({"NewApi", "InflateParams"})
    private void initActionbarView() {
        // Replaces the action bar with a custom view whose back, submit and answer-sheet icons all
        // route to onClick.
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        ViewGroup customView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.common_title_bar, null);
        iv_commontitle_left = (ImageView) customView.findViewById(R.id.iv_commontitle_left);
        iv_commontitle_left.setVisibility(View.GONE);
        tv_commontitle_title = (TextView) customView.findViewById(R.id.tv_commontitle_center_title);
        tv_commontitle_title.setVisibility(View.VISIBLE);
        tv_commontitle_title.setText(exam.getExamName());
        iv_commontitle_back = (ImageView) customView.findViewById(R.id.iv_commontitle_back);
        iv_commontitle_back.setVisibility(View.VISIBLE);
        iv_commontitle_back.setOnClickListener(this);
        ll_exam_title = (LinearLayout) customView.findViewById(R.id.ll_exam_title);
        ll_exam_title.setVisibility(View.VISIBLE);
        iv_commontitle_exam_commit = (ImageView) customView.findViewById(R.id.iv_commontitle_exam_commit);
        iv_commontitle_exam_commit.setVisibility(View.VISIBLE);
        iv_commontitle_exam_commit.setOnClickListener(this);
        iv_commontitle_exam_answer_sheet = (ImageView) customView.findViewById(R.id.iv_commontitle_exam_answer_sheet);
        iv_commontitle_exam_answer_sheet.setVisibility(View.VISIBLE);
        iv_commontitle_exam_answer_sheet.setOnClickListener(this);
        getActionBar().setCustomView(customView);
    }

    private void intView() {
        tv_Title = (TextView) findViewById(R.id.exam_title);
        tv_classname = (TextView) findViewById(R.id.tv_classname);
        iv_back = (ImageView) this.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_classname.setText("正在考试");
        answerlayout = (LinearLayout) findViewById(R.id.answerlayout);
        tv_Right_Question = (TextView) findViewById(R.id.right_question);
        btn_Next = (Button) findViewById(R.id.next_question);
        btn_Pre = (Button) findViewById(R.id.previous_question);
        edit = (LinearLayout) findViewById(R.id.edit);
        tv_content = (MessageEditText) findViewById(R.id.tv_content);
        // Free-text area used only by judge_correct and answer questions; fillQuestionUI decides
        // when it is shown.
        tv_content.setVisibility(View.GONE);
        tv_content.setTextLength(40000);
        tv_Right_Question.setVisibility(View.GONE);
        mQuestionTitleContainer = (LinearLayout) findViewById(R.id.question_title_container);
        // Next and the answer area stay hidden until the paper arrives in case 0.
        btn_Next.setVisibility(View.GONE);
        answerlayout.setVisibility(View.GONE);
        btn_Next.setText("下一题");
        btn_Next.setOnClickListener(this);
        btn_Pre.setText("上一题");
        btn_Pre.setOnClickListener(this);
        mExamTime = (TextView) findViewById(R.id.tv_exam_total_time);
        fl_answer_sheet = (FrameLayout) findViewById(R.id.fl_answer_sheet);
        // Only recolors the label while it is pressed; returning false lets the click still reach
        // onClick.
        btn_Next.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btn_Next.setTextColor(Color.parseColor("#ff8000"));
                        break;

                    default:
                        btn_Next.setTextColor(Color.parseColor("#ffffff"));
                        break;
                }
                return false;
            }
        });
        btn_Pre.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btn_Pre.setTextColor(Color.parseColor("#000000"));
                        break;

                    default:
                        btn_Pre.setTextColor(Color.parseColor("#80ab51"));
                        break;
                }
                return false;
            }
        });
    }

    private void initData() {
        // Slide animations for the answer-sheet panel, both set to 500 ms.
        mAnimIn = AnimationUtils.loadAnimation(this, R.anim.course_category_in);
        mAnimIn.setDuration(500);
        mAnimOut = AnimationUtils.loadAnimation(this, R.anim.course_category_out);
        mAnimOut.setDuration(500);
        // When the slide-out ends the panel is made INVISIBLE, which is the state aswerSheetOnOff
        // checks to decide whether to open it next time.
        mAnimOut.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fl_answer_sheet.clearAnimation();
                fl_answer_sheet.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // For every type except multi and eva_multi, any click other than Next first clears all
        // selections, so a tap on an option works like a radio button: everything is reset, then
        // the default branch selects the tapped option.
        if (!TextUtils.isEmpty(questionBaseTypeCode)) {
            if (!questionBaseTypeCode.equals(questionBaseTypeCodes[2])
                    && !questionBaseTypeCode.equals(questionBaseTypeCodes[3])
                    && v.getId() != R.id.next_question) {
                setButtonSelect();
            }
        }

        Resources res = getResources();
        // Right-answer icon, reused by the reveal branch and by option taps.
        Drawable img_right = res.getDrawable(R.drawable.ic_checkin_right);
        img_right.setBounds(0, 0, img_right.getMinimumWidth(), img_right.getMinimumHeight());
        switch (v.getId()) {
            case R.id.next_question: {
                // Saves the current answer and gets it back; it returns an empty string when this
                // question was already saved, and null before any question is drawn.
                String storeAnswer = storeAnswers(true);
                // Moves on when the answer was already revealed, when the stored answer equals the
                // standard one (e.g. multi with A and C selected gives "A|C"), or when the paper
                // does not allow showing answers; otherwise the standard answer is revealed first.
                if (multiClicks || standAswer.equals(storeAnswer) || !showAnswer.equals("Y")) {
                    // 第一次单击下一题，显示正确答案并置为不可用，
                    // 如果单机按钮的时候，选择的正确答案，则不显示正确答案
                    if (btn_Next.getText().toString().equals("交卷")) {
                        // On the last question the label reads 交卷, and the confirm dialog's result
                        // comes back through onClickListener.
                        new SDialogFragment.Builder(this).setTitle(getString(R.string.lgout_title))
                                .setMessage("是否提交试卷？").setNegativeButton("取消").setPositiveButton("确定")
                                .show(getSupportFragmentManager(), null);
                    } else {
                        // 进入下一题
                        tv_Right_Question.setVisibility(View.GONE);
                        cancelCountDownTask();
                        tv_Right_Question.setText("");
                        // Stepping past the end of a section is handled by fillQuestionUI, which
                        // rolls over to the first question of the next section.
                        subQuestionIndex++;
                        fillQuestionUI(examOrQnsPaper);
                    }

                } else {
                    // Reveal branch: the next press of Next will advance.
                    multiClicks = true;
                    tv_Right_Question.setVisibility(View.VISIBLE);
                    tv_Right_Question.setText("标准答案为：" + standAswer);
                    if (questionBaseTypeCode.equals(questionBaseTypeCodes[0])
                            || questionBaseTypeCode.equals(questionBaseTypeCodes[1])
                            || questionBaseTypeCode.equals(questionBaseTypeCodes[2])
                            || questionBaseTypeCode.equals(questionBaseTypeCodes[3])
                            || questionBaseTypeCode.equals(questionBaseTypeCodes[4])) {
                        // Only choice and judge questions have option rows; the option whose label
                        // equals optionText, the last one selected, gets the wrong-answer icon and
                        // the others are deselected.
                        for (int i = 0; i < answerlayout.getChildCount(); i++) {
                            LinearLayout child = (LinearLayout) answerlayout.getChildAt(i);
                            btn_option = (TextView) child.getChildAt(0);
                            if (btn_option != null) {
                                if (btn_option.getText().toString().trim().equals(optionText)) {
                                    btn_option.setSelected(true);
                                    if (showAnswer.equals("Y")) {
                                        Drawable img = res.getDrawable(R.drawable.ic_checkin_wrong);
                                        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                                        btn_option.setCompoundDrawables(img, null, null, null);
                                    } else {
                                        btn_option.setCompoundDrawables(img_right, null, null, null);
                                    }
                                } else {
                                    btn_option.setSelected(false);
                                }
                            }
                        }
                        // Locks option taps while the standard answer is visible; jump2Question
                        // and the countdown unlock them.
                        setButtonClickFalse();
                    }
                    if (btn_Next.getText().toString().equals("交卷")) {
                        new SDialogFragment.Builder(this).setTitle(getString(R.string.lgout_title))
                                .setMessage("是否提交试卷？").setNegativeButton("取消").setPositiveButton("确定")
                                .show(getSupportFragmentManager(), null);
                    } else {
                        // Starts the per-question wait that advances on its own after waitTime
                        // seconds.
                        starCoutDown();
                    }
                }
                break;
            }
            case R.id.previous_question:// 上一题
            {
                // titleList stays null until the first question is drawn.
                if (titleList != null) {
                    storeAnswers(true);
                    // True while in the last section, where Next may read 交卷; moving back must
                    // restore the normal label.
                    if (titleList.size() - questionIndex <= 1) {
                        btn_Next.setText("下一题");
                    }
                    if (subQuestionIndex > 0) {
                        jump2Question(questionIndex, --subQuestionIndex);
                    } else if (questionIndex > 0) {
                        subQuestionIndex = titleList.get(--questionIndex).getQuestionInfo().size() - 1;
                        jump2Question(questionIndex, subQuestionIndex);
                    } else {
                        // Already at the very first question, so there is nowhere back to go.
                        btn_Pre.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case R.id.iv_commontitle_back: {
                storeAnswers(true);
                // With no answers at all, leaving discards the remaining-time record; otherwise
                // the user must confirm, and confirming submits the paper.
                if (answerMap == null || answerMap.isEmpty()) {
                    if (exam != null && exam.getExamUid() != null) {
                        examAllowTimeImpl.deleteRecord(userUid, exam.getExamUid());
                    }
                    finish();
                } else {
                    new SDialogFragment.Builder(this).setTitle(getString(R.string.lgout_title))
                            .setMessage(getString(R.string.lgout_sub)).setNegativeButton(getString(R.string.cancel1))
                            .setPositiveButton(getString(R.string.confirm1)).show(getSupportFragmentManager(), null);
                }
                break;
            }
            case R.id.iv_commontitle_exam_answer_sheet: {
                aswerSheetOnOff();
                break;
            }
            case R.id.iv_commontitle_exam_commit: {
                storeAnswers(true);
                // The submit confirmation is offered only once a non-empty paper has loaded.
                if (examOrQnsPaper != null && examOrQnsPaper.getExamInfo() != null
                        && examOrQnsPaper.getExamInfo().size() != 0) {
                    new SDialogFragment.Builder(this).setTitle(getString(R.string.lgout_title))
                            .setMessage(getString(R.string.lgout_sub)).setNegativeButton("取消")
                            .setPositiveButton("确定").show(getSupportFragmentManager(), null);
                }
                break;

            }
            default: {
                // Option labels and option WebViews both carry their index as view id, so a tap on
                // either lands here; the range check skips any other view.
                int choseID = v.getId();
                if (choseID >= 0 && choseID < isClick.length) {
                    Drawable img_default = res.getDrawable(R.drawable.ic_checkin_default);
                    img_default.setBounds(0, 0, img_default.getMinimumWidth(), img_default.getMinimumHeight());
                    // Selects when the flag is true and deselects when false, then flips it; e.g.
                    // on a single-choice question tapping B (id 1) after the reset above selects B
                    // and sets isClick[1] to false.
                    setDrawLeft(isClick[choseID], btns[choseID], img_right, img_default);
                    isClick[choseID] = !isClick[choseID];
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both timers and drops every pending mHandler runnable, including the total-time
        // countdown.
        cancelCountDownTask();
        cancelExamCountDownTask();
        if (handler != null) {
            handler.removeCallbacks(examSubject);
        }
        mHandler.removeCallbacksAndMessages(null);
        setResult(Activity.RESULT_OK);
    }

    /**
     * 更新题目UI
     *
     * @param result
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void fillQuestionUI(ExamOrQnsPaperBean result) {
        // The previous button appears only when the paper allows going back and this is not the
        // first question.
        if ("Y".equals(result.getShow_preQuestion()) && (subQuestionIndex > 0 || questionIndex > 0)) {
            btn_Pre.setVisibility(View.VISIBLE);
        } else {
            btn_Pre.setVisibility(View.GONE);
        }
        tv_content.setText("");
        cancelExamCountDownTask();
        answerlayout.removeAllViews();
        // A newly drawn question starts with its answer not yet revealed.
        multiClicks = false;
        // Draws only while the number of stored answers does not exceed the paper's question
        // count.
        if (answerMap.size() <= Integer.valueOf(result.getQuestionNum())) {
            for (int i = 0; i < answerlayout.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) answerlayout.getChildAt(i);
                btn_option = (TextView) child.getChildAt(0);
                if (btn_option != null) {
                    btn_option.setSelected(false);
                    btn_option.setVisibility(View.VISIBLE);
                    Resources res = getResources();
                    Drawable img_default = res.getDrawable(R.drawable.ic_checkin_default);
                    img_default.setBounds(0, 0, img_default.getMinimumWidth(), img_default.getMinimumHeight());
                    btn_option.setCompoundDrawables(img_default, null, null, null);
                }
            }

            // Clears the single-choice pick carried over from the previous question.
            optionText = "";
            titleList = result.getExamInfo();

            if (questionIndex < titleList.size()) {
                questionNum = titleList.get(questionIndex).getQuestionNum();// 设置本小节的题目数量
                totalScore = titleList.get(questionIndex).getTotalScore();// 设置本题目的总分
                questionList = titleList.get(questionIndex).getQuestionInfo();
            }
            String paperquestionScore = "0";
            // Normal case: the indices point at a question inside the current section.
            if (subQuestionIndex < questionList.size()) {
                answerInfo = questionList.get(subQuestionIndex).getAnswerList();
                question_content = questionList.get(subQuestionIndex).getQuestionText();
                paperquestionScore = questionList.get(subQuestionIndex).getPaperquestionScore();
                question_uid = questionList.get(subQuestionIndex).getQuestionUid();
                questionBaseTypeCode = questionList.get(subQuestionIndex).getQuestionBaseTypeCode();
                standAswer = questionList.get(subQuestionIndex).getStandardAnswer();
            } else if (questionIndex < titleList.size()) {
                questionIndex++;
                subQuestionIndex = 0;
                if (questionIndex < titleList.size()) {
                    question_content = titleList.get(questionIndex).getQuestionInfo().get(subQuestionIndex)
                            .getQuestionText();
                    paperquestionScore = titleList.get(questionIndex).getQuestionInfo().get(subQuestionIndex)
                            .getPaperquestionScore();
                    question_uid = titleList.get(questionIndex).getQuestionInfo().get(subQuestionIndex).getQuestionUid();
                    questionNum = titleList.get(questionIndex).getQuestionNum();// 设置本小节的题目数量
                    totalScore = titleList.get(questionIndex).getTotalScore();// 设置本题目的总分
                    questionList = titleList.get(questionIndex).getQuestionInfo();
                    answerInfo = questionList.get(subQuestionIndex).getAnswerList();
                    questionBaseTypeCode = questionList.get(subQuestionIndex).getQuestionBaseTypeCode();
                    standAswer = questionList.get(subQuestionIndex).getStandardAnswer();
                    if (questionBaseTypeCode.equals(questionBaseTypeCodes[5])
                            || questionBaseTypeCode.equals(questionBaseTypeCodes[7])) {
                        tv_content.setVisibility(View.VISIBLE);
                    } else {
                        tv_content.setVisibility(View.GONE);
                    }
                }
            }
            // Free-text area only for judge_correct and answer questions.
            if (questionBaseTypeCode.equals(questionBaseTypeCodes[5])
                    || questionBaseTypeCode.equals(questionBaseTypeCodes[7])) {
                tv_content.setVisibility(View.VISIBLE);
            } else {
                tv_content.setVisibility(View.GONE);
            }
            // Previously stored answer for this question, or null, used to restore selections and
            // text.
            String pre_answer = answerMap.get(question_uid);
            if (answerInfo != null) {
                btns = null;
                isClick = null;
                int answerSize = answerInfo.size();
                btns = new TextView[answerSize];
                isClick = new boolean[answerSize];
                answerlayout.setVisibility(View.VISIBLE);
                // Each option row holds a TextView with the option value, such as "A", followed by
                // a WebView with the option's HTML text; both get id i.
                for (int i = 0; i < answerSize; i++) {
                    LinearLayout optionContainer = new LinearLayout(this);
                    optionContainer.setOrientation(LinearLayout.HORIZONTAL);
                    optionContainer.setPadding(0, 0, 12, 0);
                    LayoutParams optionContainerLP = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    optionContainer.setLayoutParams(optionContainerLP);
                    optionContainer.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    btParams.leftMargin = 0;
                    btParams.topMargin = 0;
                    btParams.bottomMargin = 0;
                    btParams.rightMargin = 0;
                    btParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

                    btns[i] = new TextView(this);
                    btns[i].setId(i);
                    btns[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    Resources res = getResources();
                    Drawable img_default = res.getDrawable(R.drawable.ic_checkin_default);
                    img_default.setBounds(0, 0, img_default.getMinimumWidth(), img_default.getMinimumHeight());
                    btns[i].setCompoundDrawables(img_default, null, null, null);
                    btns[i].setBackgroundResource(R.drawable.exam_check_selector);
                    btns[i].setCompoundDrawablePadding(24);
                    btns[i].setPadding(30, 0, 0, 0);
                    String answer_text = answerInfo.get(i).getSelectanswerText();
                    String answer_Value = answerInfo.get(i).getSelectanswerValue();

                    btns[i].setText(answer_Value + "");
                    optionContainer.addView(btns[i]);

                    ExtendedWebview optionView = new ExtendedWebview(this);
                    optionView.setHorizontalScrollBarEnabled(false);
                    optionView.setVerticalScrollBarEnabled(false);
                    optionView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    WebSettings settings = optionView.getSettings();
                    settings.setAppCacheEnabled(true);
                    settings.setJavaScriptEnabled(true);
                    settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
                    optionView.setId(i);
                    optionView.setOnClickListener(this);
                    // Consumes long presses on the option text so nothing further happens.
                    optionView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                    LayoutParams optionViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    optionViewLayoutParams.topMargin = 6;
                    optionContainer.addView(optionView, optionViewLayoutParams);

                    // Wraps the option HTML with a style that caps images at the view width and
                    // breaks long words.
                    String webViewText = answer_text == null ? "" : answer_text;
                    webViewText = "<style type='text/css'>img{max-width:100%;height:auto;}</style><p style='word-break:break-all;font-size:14px;'>"
                            + webViewText;
                    optionView.loadData(webViewText, "text/html; charset=UTF-8", null);
                    answerlayout.addView(optionContainer, btParams);
                    btns[i].setOnClickListener(this);
                    isClick[i] = true;
                    if (answerlayout.getChildCount() > answerInfo.size()) {
                        for (int k = answerInfo.size(); k < answerlayout.getChildCount(); k++) {
                            answerlayout.getChildAt(k).setVisibility(View.GONE);
                        }
                    } else {
                        // Restores an earlier choice: an option is marked when its value occurs in
                        // the stored answer, so "A|C" marks A and C; setDrawLeft also records that
                        // label as optionText.
                        LinearLayout child = (LinearLayout) answerlayout.getChildAt(i);
                        btn_option = (TextView) child.getChildAt(0);
                        if (btn_option != null) {
                            btn_option.setVisibility(View.VISIBLE);
                            btn_option.setSelected(false);
                            if (!TextUtils.isEmpty(pre_answer)
                                    && pre_answer.contains(answerInfo.get(i).getSelectanswerValue())) {
                                Drawable img = res.getDrawable(R.drawable.ic_checkin_right);
                                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                                setDrawLeft(true, btns[i], img, img_default);
                            } else {
                                btn_option.setCompoundDrawables(img_default, null, null, null);
                            }
                        }
                    }
                }
            } else {
                answerlayout.setVisibility(View.GONE);
            }
            // The last question of the last section turns Next into the submit button.
            if (questionIndex == titleList.size() - 1 && subQuestionIndex == questionList.size() - 1) {
                btn_Next.setText("交卷");
            } else {
                btn_Next.setText("下一题");
            }
            // Section heading: the section number from STextUtils, the node name, the question
            // count and the section score.
            titleSubject = STextUtils.int2StringSub(questionIndex) + "、";
            tv_Title.setText(titleSubject + titleList.get(questionIndex).getPagenodeName() + "(共" + questionNum + "题" + "，" + "总共"
                    + totalScore + "分" + ")");
            if (!TextUtils.isEmpty(question_uid)) {
                // Allows the next storeAnswers call to save this newly shown question.
                hasSaveAnswer = false;
            }
            if (questionBaseTypeCode.equals(questionBaseTypeCodes[6])) {// 填空题
                edit.removeAllViews();
                // Fill-in questions are decoded from HTML twice to plain text, then each "___" is
                // replaced by a numbered marker; i ends as the number of blanks.
                question_content = Html.fromHtml(Html.fromHtml(question_content).toString()).toString();
                int i = 0;
                while (question_content.contains("___")) {
                    question_content = question_content.replaceFirst("___", "_" + STextUtils.int2String(++i) + "_");
                }
                String[] pre_answers = null;
                if (!TextUtils.isEmpty(pre_answer)) {
                    // Stored blanks are separated by "|"; one editor per blank is prefilled in
                    // order, so "3|5" fills the first blank with 3 and the second with 5.
                    pre_answers = pre_answer.split("\\|");
                }
                for (int j = 0; j < i; j++) {
                    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp.setMargins(10, 10, 10, 10);
                    LinearLayout lin1 = new LinearLayout(this);
                    lin1.setOrientation(LinearLayout.HORIZONTAL);
                    TextView tv_text = new TextView(this);
                    tv_text.setText(STextUtils.int2String(j + 1));
                    tv_text.setPadding(24, 0, 0, 0);
                    lin1.addView(tv_text);
                    MessageEditText editor = new MessageEditText(this);
                    editor.setLayoutParams(lp);
                    editor.setTextLength(600);
                    editor.setMinWidth(360);
                    editor.setBackgroundResource(R.drawable.edit_text_gray_hollow_bg);
                    if (pre_answers != null && j < pre_answers.length) {
                        editor.setText(pre_answers[j]);
                    }
                    lin1.addView(editor);
                    edit.addView(lin1);
                }
            } else {
                edit.removeAllViews();
            }
            if (!TextUtils.isEmpty(pre_answer)
                    && (questionBaseTypeCode.equals(questionBaseTypeCodes[7]) || questionBaseTypeCode
                    .equals(questionBaseTypeCodes[6]))) {
                tv_content.setText(pre_answer);
            }

            // A new WebView for the question body replaces the previous one on every draw.
            ExtendedWebview questionContentView = new ExtendedWebview(this);
            WebSettings settings = questionContentView.getSettings();
            settings.setAppCacheEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
            mQuestionTitleContainer.removeAllViews();
            mQuestionTitleContainer.addView(questionContentView);
            String questionContentDescrition;
            // Keeps the question number inside a leading paragraph tag; the text must be at least
            // 3 characters for substring. E.g. "<p>2+2?</p>" as question 1 worth 5 points becomes
            // "<p>1、2+2?</p>(5分)".
            if (question_content.substring(0, 3).equalsIgnoreCase("<P>")) {
                questionContentDescrition = question_content.substring(0, 3) + (subQuestionIndex + 1) + "、"
                        + question_content.substring(3) + "(" + paperquestionScore + "分" + ")";// 设置显示的题目内容，以及编号与分数
            } else {
                questionContentDescrition = (subQuestionIndex + 1) + "、" + question_content + "(" + paperquestionScore
                        + "分" + ")";// 设置显示的题目内容，以及编号与分数
            }
            questionContentDescrition = "<style type='text/css'>img{max-width:100%;height:auto;}</style><p style='word-break:break-all;font-size:14px;'>"
                    + questionContentDescrition;
            questionContentView.loadData(questionContentDescrition, "text/html; charset=UTF-8", null);
        }
    }

    /**
     * Puts every option back to "next tap selects" with the default icon.
     */
    private void setButtonSelect() {
        if (isClick != null) {
            for (int i = 0; i < isClick.length; i++) {
                isClick[i] = true;
            }
        }
        if (answerlayout != null) {
            for (int i = 0; i < answerlayout.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) answerlayout.getChildAt(i);
                btn_option = (TextView) child.getChildAt(0);
                if (btn_option != null) {
                    btn_option.setSelected(false);
                    Drawable img_default = getResources().getDrawable(R.drawable.ic_checkin_default);
                    img_default.setBounds(0, 0, img_default.getMinimumWidth(), img_default.getMinimumHeight());
                    btn_option.setCompoundDrawables(img_default, null, null, null);
                }
            }
        }
    }

    /**
     * Blocks taps on the option labels only; the option WebViews stay clickable.
     */
    private void setButtonClickFalse() {
        for (int i = 0; i < answerlayout.getChildCount(); i++) {
            LinearLayout child = (LinearLayout) answerlayout.getChildAt(i);
            btn_option = (TextView) child.getChildAt(0);
            if (btn_option != null) {
                btn_option.setClickable(false);
            }
        }
    }

    private void setButtonClickTrue() {
        for (int i = 0; i < answerlayout.getChildCount(); i++) {
            LinearLayout child = (LinearLayout) answerlayout.getChildAt(i);
            btn_option = (TextView) child.getChildAt(0);
            if (btn_option != null) {
                btn_option.setClickable(true);
            }
        }
    }

    /**
     * 提交试卷
     */
    private void submit() {
        // Only the first call per screen gets past this guard; the flag is not reset here, so any
        // later submit in the same screen does nothing.
        if (submitTag.compareAndSet(false, true)) {
            try {
                LoadingDialog.show("正在交卷", getSupportFragmentManager());
                // The current question is saved first so its answer is part of the payload;
                // hasSubmit then stops the total-time countdown.
                storeAnswers(false);
                hasSubmit = true;
                setExamSubmitTime();
                JSONArray paperExamInfoArray = new JSONArray();
                paperExamInfoArray.put(paperExamInfos);
                // The network call runs off the main thread and reports back through mHandler.
                new Thread(new ExamPaperSubmitTask(paperExamInfoArray.toString(), getUserAnswer())).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private String getUserAnswer() {
        // Builds a JSON array by hand, e.g. [{"qid":"u1","a":"A|C"}]; entry order follows the
        // HashMap, and an empty map gives "[]".
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        if (!answerMap.isEmpty()) {
            Set<String> keys = answerMap.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = answerMap.get(key);
                if (value != null) {
                    // Escapes backslash, quote and newline so free-text answers stay valid inside
                    // JSON strings.
                    value = value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
                }
                sb.append("{\"").append("qid").append("\":\"").append(key).append("\",\"")
                        .append("a").append("\":\"").append(value).append("\"},");
            }
            // Drops the trailing comma after the last object.
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * 设置考试提交时间
     */
    private void setExamSubmitTime() {
        try {
            // Unanswered count is the paper's question count minus answered entries, floored at 0,
            // e.g. 20 - 23 is stored as 0.
            int noAnswerQuestionNum = Integer.valueOf(examOrQnsPaper.getQuestionNum()) - answerMap.size();
            paperExamInfos.put("noAnswerQuestionNum", noAnswerQuestionNum < 0 ? 0 : noAnswerQuestionNum);
            long endtime = System.currentTimeMillis();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            paperExamInfos.put("endTime", dateFormat.format(new Date(endtime)));// 结束时间
            // Elapsed seconds since the screen was created; this runs on every store, so the saved
            // JSON always carries the latest end time.
            paperExamInfos.put("examTime", String.valueOf(endtime / 1000 - examBeginTime));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到 到指定的题目
     *
     * @param questionIndex
     * @param subQuestionIndex
     */
    private void jump2Question(int questionIndex, int subQuestionIndex) {
        // The parameters shadow the fields; they are copied in before drawing.
        this.questionIndex = questionIndex;
        this.subQuestionIndex = subQuestionIndex;
        fillQuestionUI(examOrQnsPaper);
        // Clears any reveal state: Next is clickable, the per-question wait stops, options unlock
        // and the standard answer is hidden.
        btn_Next.setClickable(true);
        cancelCountDownTask();
        setButtonClickTrue();
        tv_Right_Question.setVisibility(View.GONE);
    }

    /**
     * 保存用户答案
     */
    private String storeAnswers(boolean showNoAnswer) {
        String storeAnswer = "";
        // Each question is saved once until fillQuestionUI resets the flag; repeated calls return
        // an empty string.
        if (hasSaveAnswer) {
            return storeAnswer;
        }
        StringBuilder sb = new StringBuilder();
        if (questionBaseTypeCode == null) {
            return null;
        }
        // Single, rating and judge questions store the first character of the chosen label, e.g.
        // "B".
        if (questionBaseTypeCode.equals(questionBaseTypeCodes[0])
                || questionBaseTypeCode.equals(questionBaseTypeCodes[1])
                || questionBaseTypeCode.equals(questionBaseTypeCodes[4])) {// 单选题，评分，判断题
            if (TextUtils.isEmpty(optionText)) {
                storeAnswer = "";
            } else {
                storeAnswer = optionText.substring(0, 1);
            }
        } else if (questionBaseTypeCode.equals(questionBaseTypeCodes[2])
                || questionBaseTypeCode.equals(questionBaseTypeCodes[3])) {// 多选题
            // Multi-choice joins the first character of each selected label with "|", e.g. A and C
            // give "A|C".
            for (int i = 0; i < answerInfo.size(); i++) {
                LinearLayout child = (LinearLayout) answerlayout.getChildAt(i);
                btn_option = (TextView) child.getChildAt(0);
                if (btn_option != null && btn_option.isSelected()) {
                    String addString = btn_option.getText().toString().trim().substring(0, 1);
                    sb.append(addString).append('|');
                }
            }
            while (sb.length() > 0 && sb.substring(sb.length() - 1).equalsIgnoreCase("|")) {
                // 去掉最后的|
                sb.deleteCharAt(sb.length() - 1);
            }
            storeAnswer = sb.toString();
        } else if (questionBaseTypeCode.equals(questionBaseTypeCodes[6])) {// 填空题
            // Fill-in joins every blank with "|" and strips trailing pipes, so blanks "3", "", ""
            // become "3".
            for (int k = 0; k < edit.getChildCount(); k++) {
                LinearLayout lin1 = (LinearLayout) edit.getChildAt(k);
                EditText editor = (EditText) lin1.getChildAt(1);
                String answerText = editor.getText().toString();
                sb.append(answerText).append('|');
            }
            while (sb.length() > 0 && sb.substring(sb.length() - 1).equalsIgnoreCase("|")) { // 去掉最后的|
                sb.deleteCharAt(sb.length() - 1);
            }
            storeAnswer = sb.toString();
            tv_Right_Question.setText("");
        } else if (questionBaseTypeCode.equals(questionBaseTypeCodes[5])
                || questionBaseTypeCode.equals(questionBaseTypeCodes[7])) {// 改错题
            storeAnswer = tv_content.getText().toString();
            tv_Right_Question.setText("");
        }
        // An empty answer removes the entry, so the unanswered count and the answer sheet treat
        // the question as unanswered.
        if (!TextUtils.isEmpty(storeAnswer)) {
            answerMap.put(question_uid, storeAnswer);
        } else {
            answerMap.remove(question_uid);
        }
        setExamSubmitTime();
        contentValues.put("paper_exam_info", paperExamInfos.toString());
        contentValues.put("user_answer", getUserAnswer());
        contentValues.put("allow_exam_time", allowExamTime);
        contentValues.put("question_index", questionIndex);
        contentValues.put("subquestion_index", subQuestionIndex);
        contentValues.put("continue_or_submit", continueOrSubmit ? 1 : 0);
        // Upserts the single progress row for this user, exam and grade, with the answers,
        // position and remaining time.
        examUserAnswerImpl.insertOrUpdate(
                "exam_useranswer",
                "user_uid = ? AND exam_uid = ? AND exam_grade_uid = ?", new String[]{userUid, exam.getExamUid(),
                        examOrQnsPaper.getGradeUid()}, contentValues);
        hasSaveAnswer = true;

        return storeAnswer;
    }

    private long getCountDown(long time, int countDownTime) {
        // Deadline is the start time plus the wait in seconds; the result is the milliseconds
        // left, or 0 when past due or above 5,999,000 ms, e.g. a 30 s wait just started gives
        // about 30000.
        long timeCount = time + countDownTime * 1000;// 倒计时总时间
        long countDown = timeCount - System.currentTimeMillis();// 剩余倒计时时间
        if (countDown <= 0 || countDown > 100 * 60 * 1000 - 1000) {
            countDown = 0;
        }
        return countDown;
    }

    private void starCoutDown() {
        cancelCountDownTask();
        countDownTime = System.currentTimeMillis();
        long countDown = getCountDown(countDownTime, waitTime);
        // getCountDown never returns a negative value, so the timer starts every time and ticks
        // each second on a background thread.
        if (countDown >= 0) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new SignTimeCountDownTask(), 0, 1000);
        }
    }

    private class SignTimeCountDownTask extends TimerTask {
        @Override
        public void run() {
            // Each tick is handed to the main thread, since it changes views.
            handler.post(new Runnable() {
                public void run() {
                    synchronized (this) {
                        long countDown = getCountDown(countDownTime, waitTime);
                        if (countDown > 0) {
                            countDown = countDown / 1000;// 转换为秒
                            // Shows seconds modulo 60 in the Next label, e.g. 45000 ms shows (45);
                            // a remainder of zero, such as exactly 60 s left, leaves the label
                            // unchanged for that tick.
                            if (countDown % 60 > 0) {
                                String timeStr = String.format(Locale.getDefault(), "%02d", countDown % 60);
                                if (!btn_Next.getText().toString().startsWith("交卷")) {
                                    btn_Next.setText("下一题(" + timeStr + ")");
                                }
                            }
                        } else {
                            // Time is up: advances like a press of Next, except on the last
                            // question, where it only stops.
                            if (!btn_Next.getText().toString().startsWith("交卷")) {
                                btn_Next.setText("下一题");
                                // 进入下一题
                                subQuestionIndex++;
                                fillQuestionUI(examOrQnsPaper);
                                btn_Next.setClickable(true);
                                cancelCountDownTask();
                                setButtonClickTrue();
                                tv_Right_Question.setVisibility(View.GONE);
                            }
                            cancelCountDownTask();
                        }
                    }

                }
            });
        }
    }

    private void cancelCountDownTask() {
        if (timer != null) {
            // A cancelled Timer cannot be reused, so it is dropped and starCoutDown creates a new
            // one.
            timer.cancel();
            timer = null;
        }
    }

    private void cancelExamCountDownTask() {
        if (examTimer != null) {
            examTimer.cancel();
            examTimer = null;
        }
    }

    @Override
    public void onClickListener(Fragment fragment, View view) {
        // Handles every confirm dialog on this screen: cancel redraws the current question,
        // clearing any reveal, and confirm stops both timers and submits.
        switch (view.getId()) {
            case R.id.negative:// 取消
            {
                jump2Question(questionIndex, subQuestionIndex);
                break;
            }
            case R.id.positive:// 确定
            {
                cancelExamCountDownTask();
                cancelCountDownTask();
                continueOrSubmit = true;
                submit();
                break;
            }
            default:
                break;
        }
    }

    // 设置左边选中图标
    private void setDrawLeft(boolean isClick, TextView btns, Drawable rightDrawble, Drawable defaultDrawble) {
        // Selecting shows the right icon and records the label as optionText, which storeAnswers
        // and the reveal branch read; deselecting clears it.
        if (isClick) {
            btns.setSelected(true);
            btns.setCompoundDrawables(rightDrawble, null, null, null);
            optionText = btns.getText().toString().trim();
        } else {
            btns.setCompoundDrawables(defaultDrawble, null, null, null);
            btns.setSelected(false);
            optionText = "";
        }
    }

    @Override
    public void onBackPressed() {
        storeAnswers(true);
        // No answers at all: the remaining-time record is discarded and the screen closes;
        // otherwise confirming the dialog submits the paper.
        if (answerMap == null || answerMap.isEmpty()) {
            if (exam != null && exam.getExamUid() != null) {
                examAllowTimeImpl.deleteRecord(userUid, exam.getExamUid());
            }
            finish();
            setResult(Activity.RESULT_OK);
            super.onBackPressed();
        } else {
            new SDialogFragment.Builder(this).setTitle(getString(R.string.lgout_title))
                    .setMessage(getString(R.string.lgout_sub)).setNegativeButton(getString(R.string.cancel1))
                    .setPositiveButton(getString(R.string.confirm1)).show(getSupportFragmentManager(), null);
        }
    }

    /**
     * 右上角答题卡按钮
     */
    private void aswerSheetOnOff() {
        if (examOrQnsPaper != null && examOrQnsPaper.getExamInfo() != null
                && examOrQnsPaper.getExamInfo().size() != 0) {
            // The panel opens when INVISIBLE; its initial state comes from the layout, and the
            // slide-out listener sets it back.
            if (fl_answer_sheet.getVisibility() == View.INVISIBLE) {
                iv_commontitle_exam_answer_sheet.setImageDrawable(getResources().getDrawable(
                        R.drawable.exam_answer_sheet_selected));
                // Saves first so the sheet shows the current answer, then hands the answer map to
                // the paper bean the fragment is built from.
                storeAnswers(true);
                examOrQnsPaper.setUserAnswerMap(answerMap);
                fl_answer_sheet.setVisibility(View.VISIBLE);
                fl_answer_sheet.startAnimation(mAnimIn);
                FragmentManager fm = getSupportFragmentManager();
                AnswerSheetFragment answerSheetFragment = AnswerSheetFragment.newInstance(examOrQnsPaper);
                fm.beginTransaction().replace(R.id.fl_answer_sheet, answerSheetFragment).commit();
            } else {
                iv_commontitle_exam_answer_sheet.setImageDrawable(getResources().getDrawable(
                        R.drawable.exam_answer_sheet));
                // Closing redraws the current question, then slides the panel out.
                jump2Question(questionIndex, subQuestionIndex);
                fl_answer_sheet.startAnimation(mAnimOut);
            }
        }
    }

    /**
     * 答题卡点击事件
     */
    @Override
    public void onItemClick(int groupPosition, int childPosition) {
        // Jumps to the picked question, then closes the sheet; closing redraws that same question
        // once more.
        jump2Question(groupPosition, childPosition);
        aswerSheetOnOff();
    }

    private class ExamPaperSubmitTask implements Runnable {
        private String paperExamInfo;
        private String userAnswer;

        public ExamPaperSubmitTask(String paperExamInfo, String userAnswer) {
            this.paperExamInfo = paperExamInfo;
            this.userAnswer = userAnswer;
        }

        @Override
        public void run() {
            try {
                // Runs on a worker thread; a response that is ok becomes what 1 with its message,
                // anything else what -1 with the error text or a default.
                ExamSubmitTask.ExamSubmitResponse examSubmitResponse = new ExamSubmitTask().request(serviceUrl, userUid, paperExamInfo, userAnswer,
                        exam.getExamarrangeUid(), exam.getPapertypeCode(), examOrQnsPaper.getGradeUid());
                Message msg = Message.obtain();
                if (examSubmitResponse != null && examSubmitResponse.isOk()) {
                    msg.what = 1;
                    String message = examSubmitResponse.getMsg();
                    if (TextUtils.isEmpty(message)) {
                        message = "提交成功";
                    }
                    msg.obj = message;
                    mHandler.sendMessage(msg);
                } else {
                    msg.what = -1;
                    msg.obj = examSubmitResponse != null && !TextUtils.isEmpty(examSubmitResponse.getErrorMsg()) ? examSubmitResponse
                            .getErrorMsg() : "提交试卷失败";
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Any exception during the request is reported as a submit failure.
                Message msg = Message.obtain();
                msg.what = -1;
                msg.obj = "提交试卷失败";
                mHandler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取考试题目的线程
     */
    private class GetExamSubjectTask implements Runnable {
        @Override
        public void run() {
            // Gives this worker thread its own Looper before the request runs.
            Looper.prepare();
            try {
                ExamPaperTask.ExamPaperResponse examPaperResponse = new ExamPaperTask().request(serviceUrl, userUid, exam.getExamUid(),
                        exam.getExamarrangeUid());
                Message msg = Message.obtain();
                // A successful response without a paper is still treated as a failure, using the
                // server message or a default.
                if (examPaperResponse != null && examPaperResponse.isOk()) {
                    ExamOrQnsPaperBean onlineExamAndAnswer = examPaperResponse.getOnlineExamAndAnswer();
                    if (onlineExamAndAnswer == null) {
                        msg.what = -1;
                        String message = examPaperResponse.getMsg();
                        if (TextUtils.isEmpty(message)) {
                            message = "没有试题内容";
                        }
                        msg.obj = message;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.obj = onlineExamAndAnswer;
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    msg.what = -1;
                    msg.obj = examPaperResponse != null && !TextUtils.isEmpty(examPaperResponse.getErrorMsg()) ? examPaperResponse
                            .getErrorMsg() : "获取试卷失败";
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = -1;
                msg.obj = "获取试卷异常";
                mHandler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }
}
