/*
 * A bottom popup panel reused for several course actions: writing a note, comment, question or
 * answer, viewing a saved note, and listing answers to a question. The constructor inflates one
 * layout, sets up the window, then wires the listeners. Each public mode method toggles the same
 * shared child views between visible and gone and swaps the title and submit icon, so the panel's
 * look depends only on the last mode method called. Submit taps go to the caller's listener and
 * cancel taps to the ICancel callback, while getRank and the public text field let the caller read
 * the entered rating and text.
 */
package com.brinovo.smartgate.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.adapter.CourseFAQAnswerAdapter;
import com.brinovo.smartgate.entity.CourseFAQDetailBean;

/**
 * 课程学习快捷操作面板
 */
public class CoursePopupWindow extends PopupWindow implements PullBothListView.OnSlideListener{
	
	private ImageView   iv_cancel;//取消按钮
	private ImageView   iv_submit;//提交按钮
	private ImageView   iv_course_delposition;//删除位置
	private TextView   tv_first_title;//最上层的标题
	private TextView   tv_course_bookmark;//第二个标题
	private MerryGoRoundView mgrv_course_title;//前往课件的标题
	private RadioGroup rg_make_comment_rate;//评分组
	private LinearLayout ll_position_title;//位置标题布局
	private LinearLayout ll_course_common_input;//公共布局
	private PullBothListView pblv_answers;//提问的回答
	private RelativeLayout rl_course_content;
	/**
	 * Public so the caller can read the typed text; its length drives the counter in
	 * tv_remain_words.
	 */
	public EditText et_course_content;//输入的内容
	private TextView tv_remain_words;//剩余字数
	private RelativeLayout rl_course_note;//笔记详情
	private TextView tv_note_content;//笔记内容
	private TextView tv_note_createtime;//笔记创建时间
	private ListView mListView;//回答列表

	/**
	 * Created on the first showAnswers call and kept afterwards; writeAnswers reads from it, so
	 * showAnswers must have run first.
	 */
	private CourseFAQAnswerAdapter courseFAQAnswerAdapter;

	/**
	 * Root of the inflated layout; every view field is looked up inside it, and initData makes it
	 * the window's content.
	 */
	private View courseLearningBottom;
	private Context mContext;
	private ICancel cancel ;
	private View.OnClickListener onClickListener;
	
	/**
	 * initView must run first because initData and initListener use the views it finds.
	 */
	public CoursePopupWindow(Context context , View.OnClickListener onClickListener , ICancel cancel)
	{	
		mContext = context;
		this.onClickListener = onClickListener;
		this.cancel = cancel;
		initView();
		initData();
		initListener();
	}
	
	/**
	 * init_getView
	 */
	private void initView()
	{
		LayoutInflater inflater = (LayoutInflater)mContext.
	            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		courseLearningBottom = inflater.inflate(R.layout.course_popupwindow, null);
		iv_cancel = (ImageView) courseLearningBottom.findViewById(R.id.iv_cancel);
		iv_submit = (ImageView)courseLearningBottom.findViewById(R.id.iv_submit) ;
		// 标题
		tv_first_title = (TextView)courseLearningBottom.findViewById(R.id.tv_first_title);
		// 标签
		tv_course_bookmark = (TextView)courseLearningBottom.findViewById(R.id.tv_course_bookmark);
		//课件标题
		mgrv_course_title = (MerryGoRoundView) courseLearningBottom.findViewById(R.id.mgrv_course_title);
		//删除位置
	    iv_course_delposition = (ImageView)courseLearningBottom.findViewById(R.id.iv_course_delposition);
		// 评分
		rg_make_comment_rate = (RadioGroup)courseLearningBottom.findViewById(R.id.rg_make_comment_rate);
		// 位置的标题
		ll_position_title = (LinearLayout)courseLearningBottom.findViewById(R.id.ll_position_title);
		// 公共输入布局
		ll_course_common_input = (LinearLayout)courseLearningBottom.findViewById(R.id.ll_course_common_input);
		//问题回答
		pblv_answers = (PullBothListView)courseLearningBottom.findViewById(R.id.pblv_answers);
		//跟笔记输入相关的
		rl_course_content = (RelativeLayout)courseLearningBottom.findViewById(R.id.rl_course_content);
	    //输入内容
		et_course_content = (EditText)courseLearningBottom.findViewById(R.id.et_course_content);
		//显示剩余字数
		tv_remain_words = (TextView)courseLearningBottom.findViewById(R.id.tv_remain_words);
		//显示笔记详情
		rl_course_note = (RelativeLayout)courseLearningBottom.findViewById(R.id.rl_course_note);
		//笔记内容
	    tv_note_content = (TextView)courseLearningBottom.findViewById(R.id.tv_note_content);
		//笔记时间
		tv_note_createtime = (TextView)courseLearningBottom.findViewById(R.id.tv_note_createtime);
		// The adapter and selector go on the inner ListView of the pull list, not on the wrapper.
		mListView = pblv_answers.getListView();
	}
	
	/**
	 * initData_数据初始化
	 */
	private void initData()
	{
		this.setContentView(courseLearningBottom);

		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focus plus INPUT_METHOD_NEEDED lets the text field bring up the soft keyboard, and
		// adjust-resize lets the window resize around the keyboard.
		this.setFocusable(true);
		this.setInputMethodMode(INPUT_METHOD_NEEDED);// 得到焦点
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setAnimationStyle(R.style.AnimBottom); // 设置动画
		//根据屏幕大小来调整listview的高度
		DisplayMetrics disp = mContext.getResources().getDisplayMetrics();
		// Heights are fractions of the screen height with integer division first: on an 1800 px
		// screen 1800/90 = 20, so the answer list gets 20*61 = 1220 px and the note view 20*49 =
		// 980 px.
		RelativeLayout.LayoutParams pblv_layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (disp.heightPixels/90)*61);
		pblv_answers.setLayoutParams(pblv_layoutParams);
		LayoutParams tv_layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (disp.heightPixels/90)*49);
		rl_course_note.setLayoutParams(tv_layoutParams);
		Drawable itemDrawable = mContext.getResources().getDrawable(R.drawable.course_learning_listview_item_selector);
		mListView.setSelector(itemDrawable);
	}
	
	private void initListener()
	{
		// The same caller listener handles submit in every mode; the popup only changes the icon.
		iv_submit.setOnClickListener(onClickListener);
		iv_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The popup does not dismiss itself here; closing is left to the ICancel owner.
				cancel.cancel();
			}
		});
		iv_course_delposition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only hides the bookmark; a later writeNotes or writeAsks call with a valid
				// position shows it again.
				tv_course_bookmark.setVisibility(View.GONE);
				iv_course_delposition.setVisibility(View.GONE);
			}
		});
		// The focus requests put the cursor in the text field when the panel opens.
		et_course_content.requestFocusFromTouch();
		et_course_content.setFocusableInTouchMode(true);
		et_course_content.requestFocus();
		et_course_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// The watcher only updates the counter, reading length/140 and turning red past
				// 135, so 136 characters shows 136/140 in red; it does not cut the text.
				if(s.length() > 135){
					tv_remain_words.setTextColor(Color.RED);
				}else{
					tv_remain_words.setTextColor(mContext.getResources().getColor(R.color.words_font));
				}
				tv_remain_words.setText(s.length()+"/140");
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		//为下拉控件设置监听器
		pblv_answers.setOnPullDownListener(this);
	}
	
	/**
	 * 写笔记
	 * @param curStudyPos
	 * @param fileName
	 */
	public void writeNotes(String curStudyPos, String fileName)
	{
		// Note mode shows the input and position row and hides the answer list, note detail and
		// rating.
		tv_first_title.setText("\u7b14\u8bb0");
		pblv_answers.setVisibility(View.GONE);
		ll_course_common_input.setVisibility(View.VISIBLE);
		iv_submit.setImageResource(R.drawable.course_submit);
		rl_course_content.setVisibility(View.VISIBLE);
		rl_course_note.setVisibility(View.GONE);
		//标签
		if(!TextUtils.isEmpty(curStudyPos) && curStudyPos.matches("[\\d]{1,2}:[\\d]{1,2}:[\\d]{1,2}"))
		{
			//显示删除位置标签
			iv_course_delposition.setVisibility(View.VISIBLE);
			// The bookmark shows only for an h:m:s position with one or two digits per part, such
			// as 01:23:45 or 1:2:3; null, empty or 123:00:00 hide it along with its delete button.
			tv_course_bookmark.setVisibility(View.VISIBLE);
			tv_course_bookmark.setText(curStudyPos);
		}else{
			tv_course_bookmark.setVisibility(View.GONE);
			//隐藏删除位置标签
			iv_course_delposition.setVisibility(View.GONE);
		}
		
		//前往课件的标题
		mgrv_course_title.setText(fileName);
		rg_make_comment_rate.setVisibility(View.GONE);
		ll_position_title.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 写评论
	 */
	public void writeComments()
	{
		// Comment mode is the only one that shows the rating group; the position row is hidden.
		tv_first_title.setText("\u8bc4\u8bba");
		pblv_answers.setVisibility(View.GONE);
		ll_course_common_input.setVisibility(View.VISIBLE);
		rg_make_comment_rate.setVisibility(View.VISIBLE);
		ll_position_title.setVisibility(View.GONE);
		iv_submit.setImageResource(R.drawable.course_submit);
		rl_course_content.setVisibility(View.VISIBLE);
		rl_course_note.setVisibility(View.GONE);
	}
	
	/**
	 * 写提问
	 */
	public void writeAsks(String curStudyPos,String fileName)
	{
		// Same layout as note mode under a different title, with the same h:m:s check for the
		// bookmark.
		tv_first_title.setText("\u63d0\u95ee");
		ll_course_common_input.setVisibility(View.VISIBLE);
		pblv_answers.setVisibility(View.GONE);
		rl_course_content.setVisibility(View.VISIBLE);
		rl_course_note.setVisibility(View.GONE);
		//前往课件的标题
		mgrv_course_title.setText(fileName);
		rg_make_comment_rate.setVisibility(View.GONE);
		ll_position_title.setVisibility(View.VISIBLE);
		iv_submit.setImageResource(R.drawable.course_submit);
		//标签
		if(!TextUtils.isEmpty(curStudyPos) && curStudyPos.matches("[\\d]{1,2}:[\\d]{1,2}:[\\d]{1,2}"))
		{
			//显示删除位置标签
			iv_course_delposition.setVisibility(View.VISIBLE);
			tv_course_bookmark.setVisibility(View.VISIBLE);
			tv_course_bookmark.setText(curStudyPos);
		}else{
			tv_course_bookmark.setVisibility(View.GONE);
			//隐藏删除位置标签
			iv_course_delposition.setVisibility(View.GONE);
		}
	}
	/**
	 * 显示回答列表
	 * @param courseFAQDetailBean
	 */
	public void showAnswers(CourseFAQDetailBean courseFAQDetailBean , int pullToRefreshType)
	{
		// Answer-list mode hides the input row and gives the submit button the answer icon.
		tv_first_title.setText("\u89e3\u7b54");
		ll_course_common_input.setVisibility(View.GONE);
		pblv_answers.setVisibility(View.VISIBLE);
		rl_course_content.setVisibility(View.VISIBLE);
		rl_course_note.setVisibility(View.GONE);
		iv_submit.setImageResource(R.drawable.course_learning_answer);
		//listView_提问回答
		if(courseFAQAnswerAdapter == null)
		{
			// The adapter is built once and reused, so later calls replace or append its data
			// rather than rebuilding the list.
			courseFAQAnswerAdapter = new CourseFAQAnswerAdapter(mContext);
			mListView.setAdapter(courseFAQAnswerAdapter);
		}
		
		pblv_answers.setHasNoContent(true);
		// The no-content flag is set for every type before this switch. Type 0 replaces the data
		// and ends the pull-down spinner, and 1 appends and ends the load-more spinner. Type 3 and
		// any other type leave the adapter unchanged.
		switch(pullToRefreshType)
		{
		case 0://初次加载数据
			courseFAQAnswerAdapter.setData(courseFAQDetailBean);
			pblv_answers.refreshComplete();
			break;
		case 1://加载更多数据
			courseFAQAnswerAdapter.addData(courseFAQDetailBean);
			pblv_answers.loadMoreComplete();
			break;
		case 3://无数据
			pblv_answers.setHasNoContent(true);
			break;
		}
	}
	
	/**
	 * 写回答
	 */
	public void writeAnswers()
	{
		// No position is passed in, so the bookmark and its delete button are hidden outright.
		tv_first_title.setText("\u56de\u7b54\u95ee\u9898");
		ll_course_common_input.setVisibility(View.VISIBLE);
		iv_course_delposition.setVisibility(View.GONE);
		tv_course_bookmark.setVisibility(View.GONE);
		pblv_answers.setVisibility(View.GONE);
		rl_course_content.setVisibility(View.VISIBLE);
		rl_course_note.setVisibility(View.GONE);
		rg_make_comment_rate.setVisibility(View.GONE);
		ll_position_title.setVisibility(View.VISIBLE);
		iv_submit.setImageResource(R.drawable.course_submit);
		// Item 0 of the answer adapter is taken as the question being answered; a null item leaves
		// the scrolling title as it was.
		CourseFAQDetailBean courseFAQDetailBean = (CourseFAQDetailBean) courseFAQAnswerAdapter.getItem(0);
		if(courseFAQDetailBean != null)
		{
			mgrv_course_title.setText(courseFAQDetailBean.getQuestion_content());
		}
	}
	
	/**
	 * 删除笔记
	 */
	public void deleteNote(String fileName , String curStudyPos , String content , String createTime)
	{
		// Note-detail mode swaps the text input for the read-only note view and turns submit into
		// a delete button.
		tv_first_title.setText("\u7b14\u8bb0\u8be6\u60c5");
		ll_course_common_input.setVisibility(View.VISIBLE);
		pblv_answers.setVisibility(View.GONE);
		ll_position_title.setVisibility(View.VISIBLE);
		rg_make_comment_rate.setVisibility(View.GONE);
		rl_course_content.setVisibility(View.GONE);
		rl_course_note.setVisibility(View.VISIBLE);
		iv_submit.setImageResource(R.drawable.delete2);
		// The delete-position button stays hidden even when the bookmark shows, so this view
		// cannot remove the position.
		iv_course_delposition.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(curStudyPos) && curStudyPos.matches("[\\d]{1,2}:[\\d]{1,2}:[\\d]{1,2}"))
		{
			//显示标签
			tv_course_bookmark.setVisibility(View.VISIBLE);
			tv_course_bookmark.setText(curStudyPos);
		}else{
			//隐藏标签
			tv_course_bookmark.setVisibility(View.GONE);
		}
		//前往课件的标题
		mgrv_course_title.setText(fileName);
		tv_note_content.setText(content);
		tv_note_createtime.setText(createTime);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// A pull just ends the spinner; no data is fetched here, so new answers arrive only
		// through showAnswers.
		pblv_answers.refreshComplete();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onGetMore() {
		pblv_answers.loadMoreComplete();
	}
	
	public int getRank()
	{
		// Maps the checked radio button to a score from 1 to 5; no selection (id -1) or any
		// unlisted id gives 4.
		int starLevel = 4;
		switch(rg_make_comment_rate.getCheckedRadioButtonId())
		{
		case R.id.rb_make_comment_verybad:
			starLevel = 1;
			break;
		case R.id.rb_make_comment_worse:
			starLevel = 2;
			break;
		case R.id.rb_make_comment_ordinary:
			starLevel = 3;
			break;
		case R.id.rb_make_comment_appreciate:
			starLevel = 5;
			break;
		}
		return starLevel;
	}
	
	/**
	 * Callback fired when the cancel image is tapped.
	 */
	public interface ICancel
	{
		public void cancel();
	}
	
}
