/*
 * Feeds a ListView with one question followed by its answers, all drawn from a single
 * CourseFAQDetailBean. Row 0 is the question header and rows 1 to n map to the answers list at
 * index position-1, so the lookups in getCount, getItem and getView all depend on that one-row
 * offset. setData replaces the bean, addData merges a later batch of answers into it, and both
 * trigger a redraw. getView inflates a layout and builds a matching holder only when no recycled
 * view is offered, then fills the fields according to the row's view type.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.CourseFAQAnswer;
import com.brinovo.smartgate.entity.CourseFAQDetailBean;

public class CourseFAQAnswerAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private Context mContext = null;
    /**
     * Holds the question and its answer list; it is null until setData or addData supplies a bean,
     * and getCount reports zero rows while it is null.
     */
    private CourseFAQDetailBean courseFAQ = null;
    
    public CourseFAQAnswerAdapter(Context context){
        this.mContext = context;
         mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setData(CourseFAQDetailBean courseFAQ){
        this.courseFAQ = courseFAQ;
        notifyDataSetChanged();
    }
    
    /**
     * Appends the incoming bean's answers to the current bean's list in place, keeping the current
     * question, file name and bookmark; the incoming bean becomes the data only when nothing is
     * held yet.
     */
    public void addData(CourseFAQDetailBean courseFAQ){
        if(this.courseFAQ != null){
            this.courseFAQ.getCourseFAQAnswers().addAll(courseFAQ.getCourseFAQAnswers());
        }else{
            this.courseFAQ = courseFAQ;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(courseFAQ == null) return 0;
        // One extra row is counted for the question header: 3 answers give 4 rows, and a null or
        // empty answers list still gives 1 so the question shows on its own.
        return (courseFAQ.getCourseFAQAnswers() == null || 
                courseFAQ.getCourseFAQAnswers().size() == 0) ? 1 : (courseFAQ.getCourseFAQAnswers().size()+1);
    }

    @Override
    public Object getItem(int position) {
        // Position 0 returns the bean itself rather than an answer, and position 3 returns answer
        // index 2.
        return position == 0 ? courseFAQ : courseFAQ.getCourseFAQAnswers().get(position-1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }
    
    /**
     * Declaring two types lets the ListView recycle header views only for the header and answer
     * views only for answers, so the holder cast in getView matches the tag on a recycled view.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public View getView(int position, View _v, ViewGroup parent) {
        View v = null;
        Object objectHolder = null;
        // A holder is built and stored in the view's tag only on first inflation; recycled views
        // reuse that tag, so findViewById runs once per view.
        if(_v == null){
            v = getContentView(position);
            objectHolder = getObjectHolder(v, position);
            v.setTag(objectHolder);
        }else{
            v = _v;
            objectHolder = v.getTag();
        }
        
        switch (getItemViewType(position)) {
        case 0:
            FAQAskViewHolder faqAskViewHolder = (FAQAskViewHolder)objectHolder;
            if(faqAskViewHolder != null){
                faqAskViewHolder.tv_course_filename.setText(courseFAQ.getFile_name());
                String position_text = courseFAQ.getCur_study_position();
                // The bookmark is shown only for a time such as "1:05:30", with one or two digits
                // in each part separated by colons; any other text hides it, though the text is
                // still set as its label.
                faqAskViewHolder.tv_faq_bookmark.setVisibility(position_text.matches("[\\d]{1,2}:[\\d]{1,2}:[\\d]{1,2}") ? View.VISIBLE : View.GONE) ;
                faqAskViewHolder.tv_faq_bookmark.setText(position_text);
                faqAskViewHolder.tv_course_question.setText(courseFAQ.getQuestion_content());
                faqAskViewHolder.tv_faq_time.setText(courseFAQ.getCreate_time());
            }
            break;
        case 1:
            FAQAnswerViewHolder faqAnswerViewHolder = (FAQAnswerViewHolder)objectHolder;
            if(faqAnswerViewHolder != null){
                CourseFAQAnswer faqAnswer = (CourseFAQAnswer) getItem(position);
                // Because the header takes row 0, the position equals the 1-based answer number,
                // so the answer at position 3 is labelled 3.
                faqAnswerViewHolder.tv_faq_sequence.setText("回答"+position + ":");
                faqAnswerViewHolder.tv_faq_answertime.setText(faqAnswer.getCreate_time());
                faqAnswerViewHolder.tv_faq_answername.setText(faqAnswer.getUser_name());
                faqAnswerViewHolder.tv_faq_content.setText(faqAnswer.getAnswer_content());
            }
            break;
        }
        return v;
    }

    /**
     * Picks the question layout for row 0 and the answer layout for every other row.
     */
    private View getContentView(int position) {
        View view = null;
        switch (getItemViewType(position)) {
        case 0:
            view = mInflater.inflate(R.layout.course_faq_question_item, null);
            break;
        case 1:
            view = mInflater.inflate(R.layout.course_faq_ansewer_item, null);
            break;
        }
        return view;
    }

    /**
     * Looks up the TextViews of the layout that getContentView chose for the same position, so
     * both methods must agree on the view type.
     */
    private Object getObjectHolder(View v, int position) {
        Object objectHolder = null;
        switch (getItemViewType(position)) {
        case 0:
            FAQAskViewHolder viewHolder = new FAQAskViewHolder();
            viewHolder.tv_course_filename = (TextView)v.findViewById(R.id.tv_course_filename);
            viewHolder.tv_faq_bookmark = (TextView)v.findViewById(R.id.tv_faq_position);
            viewHolder.tv_course_question = (TextView)v.findViewById(R.id.tv_course_question);
            viewHolder.tv_faq_time = (TextView)v.findViewById(R.id.tv_faq_time);
            objectHolder = viewHolder;
            break;
        case 1:
            FAQAnswerViewHolder answerViewHolder = new FAQAnswerViewHolder();
            answerViewHolder.tv_faq_sequence = (TextView)v.findViewById(R.id.tv_faq_sequence);
            answerViewHolder.tv_faq_answertime = (TextView)v.findViewById(R.id.tv_faq_answertime);
            answerViewHolder.tv_faq_answername = (TextView)v.findViewById(R.id.tv_faq_answername);
            answerViewHolder.tv_faq_content = (TextView)v.findViewById(R.id.tv_faq_content);
            objectHolder = answerViewHolder;
            break;
        }
        return objectHolder;
    }
    
private class FAQAskViewHolder{
    public TextView tv_course_filename;
        public TextView tv_faq_bookmark;
        public TextView tv_course_question;
        public TextView tv_faq_time;
    }
    
    private class FAQAnswerViewHolder{
        public TextView tv_faq_sequence;
        public TextView tv_faq_answertime;
        public TextView tv_faq_answername;
        public TextView tv_faq_content;
    }
}
