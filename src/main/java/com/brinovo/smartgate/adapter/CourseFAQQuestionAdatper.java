/*
 * Feeds a ListView with a flat list of FAQ questions, one row per question, each showing its text,
 * creation time and answer count. The list comes in through the constructor, setData or addData,
 * and getCount, getItem and getView index it directly by position. Every row uses the question
 * item layout, with a holder of three TextViews kept in each view's tag.
 */
package com.brinovo.smartgate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.dao.IBookmark;
import com.brinovo.smartgate.entity.CourseFAQQuestion;

import java.util.List;

public class CourseFAQQuestionAdatper extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private Context mContext = null;
    private List<CourseFAQQuestion> courseFAQs = null;
    private IBookmark bookmark = null;
    
    public CourseFAQQuestionAdatper(Context context, List<CourseFAQQuestion> faqs, IBookmark bookmark){
        this.mContext = context;
         mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.courseFAQs = faqs;
        this.bookmark = bookmark;
    }
    
    public void setData(List<CourseFAQQuestion> faqs){
        this.courseFAQs = faqs;
        notifyDataSetChanged();
    }
    
    /**
     * Appends into the same list object that was passed to the constructor or setData, so the list
     * the caller holds also grows; a null current list is simply replaced by the incoming one.
     */
    public void addData(List<CourseFAQQuestion> faqs){
        if(this.courseFAQs != null){
            this.courseFAQs.addAll(faqs);
        }else{
            this.courseFAQs = faqs;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list stays empty until data arrives.
        return courseFAQs == null ? 0 : courseFAQs.size();
    }

    @Override
    public Object getItem(int position) {
        return courseFAQs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    
    @Override
    public View getView(int position, View _v, ViewGroup parent) {
        View v = null;
        FAQAskViewHolder viewHolder = null;
        // A holder is built only when the view is newly inflated; recycled rows reuse the one
        // stored in the tag.
        if(_v == null){
            v = mInflater.inflate(R.layout.course_faq_question_item, null);
            viewHolder = new FAQAskViewHolder();
            viewHolder.tv_course_question = (TextView)v.findViewById(R.id.tv_course_question);
            viewHolder.tv_faq_time = (TextView)v.findViewById(R.id.tv_faq_time);
            viewHolder.tv_faq_answersum = (TextView)v.findViewById(R.id.tv_faq_answersum);
            v.setTag(viewHolder);
        }else{
            v = _v;
            viewHolder = (FAQAskViewHolder)v.getTag();
        }
        
        CourseFAQQuestion faq = (CourseFAQQuestion) getItem(position);
        viewHolder.tv_course_question.setText(faq.getQuestion_content());
        viewHolder.tv_faq_time.setText(faq.getCreate_time());
        // The count is made visible on every bind, so a recycled row shows it whatever visibility
        // the layout starts with; a count of 5 reads "(5)".
        viewHolder.tv_faq_answersum.setVisibility(View.VISIBLE);
        viewHolder.tv_faq_answersum.setText("(" + faq.getAnswer_count() + ")");
        return v;
    }
    
    private class FAQAskViewHolder{
        public TextView tv_course_question;
        public TextView tv_faq_time;
        public TextView tv_faq_answersum;
    }
}
