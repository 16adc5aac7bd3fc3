/*
 * Builds a paged emoji keyboard that inserts expression codes into a bound MessageEditText or
 * deletes from it. The constructor splits the parallel image and text tables into pages of lineNum
 * × rowNum cells, giving each page a NoScrollGridView with its own ExpressAdapter. The grids are
 * hosted by a ViewPager. Every grid reports clicks to onItemClick, which reads the code string
 * from the clicked cell's tag. setMessageEditText must be called before the first click, since
 * onItemClick works on that field.
 */
package com.brinovo.smartgate.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ExpressionKeyBoard extends FrameLayout implements
        AdapterView.OnItemClickListener {
    private static final String TAG = "ExpressionKeyBoard";

    // 资源对应的图片
    public static int[] expressionImages = {
            R.drawable.emoji1, R.drawable.emoji2,
            R.drawable.emoji3, R.drawable.emoji4,
            R.drawable.emoji5, R.drawable.emoji6,
            R.drawable.emoji7, R.drawable.emoji8,
            R.drawable.emoji9, R.drawable.emoji10,
            R.drawable.emoji11, R.drawable.emoji12,
            R.drawable.emoji13, R.drawable.emoji14,
            R.drawable.emoji15, R.drawable.emoji16,
            R.drawable.emoji17, R.drawable.emoji18,
            R.drawable.emoji19, R.drawable.emoji20,
            R.drawable.expression__delete,
            R.drawable.emoji21, R.drawable.emoji22,
            R.drawable.emoji23, R.drawable.emoji24,
            R.drawable.emoji25, R.drawable.emoji26,
            R.drawable.emoji27, R.drawable.emoji28,
            R.drawable.emoji29, R.drawable.emoji30,
            R.drawable.emoji31, R.drawable.emoji32,
            R.drawable.emoji33, R.drawable.emoji34,
            R.drawable.emoji35, R.drawable.emoji36,
            R.drawable.emoji37, R.drawable.emoji38,
            R.drawable.emoji39, R.drawable.emoji40,
            R.drawable.expression__delete,
            R.drawable.emoji41, R.drawable.emoji42,
            R.drawable.emoji43, R.drawable.emoji44,
            R.drawable.emoji45, R.drawable.emoji46,
            R.drawable.emoji47, R.drawable.emoji48,
            R.drawable.emoji49,
            R.drawable.expression__delete
    };

    // 资源对应的文字
    public static String[] expressionIexts = {
            "/::)", "/::D", "/::P", "/::L",
            "/:,@P", "/:bye", "/:xx", "/:wipe", "/:pig",
            "/:rose", "/:D-(", "/::'(", "/:,@x", "/:H-(",
            "/::Q", "/:P-(", "/:shit", "/:bome", "/:pd",
            "/:,@-D", "删除", "/::B", "/::$", "/:8-)", "/::T",
            "/::X", "/::@", "/::-|", "/::!", "/:--b", "/:heart",
            "/:&(", "/::d", "/:,@o", "/::(", "/::O",
            "/:?", "/::Z", "/::*", "/::j", "/:love",
            "删除", "/:,@!", "/::~", "/:X-)", "/:,@f",
            "/::|", "/:@(", "/:hug", "/:B-(", "/:C-(", "删除"
    };

    Context mContext = null;
    // 排列的列表
    private int lineNum = 7;
    private int rowNum = 3;
    MessageEditText messageEditText = null;
    ViewPager expressionViewPage = null;
    ArrayList<NoScrollGridView> gridViews = new ArrayList<NoScrollGridView>();

    /**
     * 获得绑定的输入框对象
     * 
     * @return
     */
    public MessageEditText getMessageEditText() {
        return messageEditText;
    }

    public void setMessageEditText(MessageEditText passedMessageEditText) {
        messageEditText = passedMessageEditText;
    }

    public ExpressionKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        expressionViewPage = new ViewPager(context);
        // 可以抽象成方法
        int pageSize = 0;
        // Ceiling division of the entry count by the page size. For 52 entries, 52 / 21 = 2 with
        // remainder 10, so pageSize becomes 3.
        if (expressionIexts.length % (lineNum * rowNum) == 0) {
            pageSize = expressionIexts.length / (lineNum * rowNum);
        } else {
            pageSize = expressionIexts.length / (lineNum * rowNum) + 1;
        }

        // 分页显示表情
        for (int i = 0; i < pageSize; i++) {

            NoScrollGridView gridView = new NoScrollGridView(context, null);
            // Page i starts at index i × 21, so pages begin at 0, 21 and 42.
            gridView.setAdapter(new ExpressAdapter(
                    getExpresstionList(i * lineNum * rowNum)));
            gridView.setOnItemClickListener(this);
            gridView.setNumColumns(lineNum);
            // A default ColorDrawable is transparent, so pressed cells show no highlight.
            gridView.setSelector(new ColorDrawable());
            gridView.setCacheColorHint(0);
            gridView.setVerticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.list_padding)*2);
            gridViews.add(gridView);
        }
        expressionViewPage.setAdapter(new ViewPagerAdapter());
        addView(expressionViewPage, new android.widget.FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns up to one page of entries starting at starIndex, and fewer on the last page. For
     * starIndex 42, 52 − 42 = 10 is below 21, so the loop stops at 52 and yields 10 entries. The
     * bound comes from expressionImages while texts are read at the same index, which is why the
     * arrays must match in length.
     */
    private List<Expresstion> getExpresstionList(int starIndex) {
        List<Expresstion> list = new ArrayList<Expresstion>();
        int endIndex = 0;
        if ((expressionImages.length - starIndex) >= (lineNum * rowNum)) {
            endIndex = (lineNum * rowNum) + starIndex;
        } else {
            endIndex = expressionImages.length;
        }
        for (int i = starIndex; i < endIndex; i++) {
            Expresstion mExpresstion = new Expresstion();
            mExpresstion.resId = expressionImages[i];
            mExpresstion.resText = expressionIexts[i];
            list.add(mExpresstion);
        }
        return list;
    }

    /**
     * One grid cell: the drawable to show and the code string to insert.
     */
    class Expresstion {
        public int resId;
        public String resText;
    }

    public interface OnSelectedListener {
        public void selecte(String content);
    }

    private class ExpressAdapter extends BaseAdapter {
        public List<Expresstion> list = new ArrayList<Expresstion>();

        public ExpressAdapter(List<Expresstion> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * A recycled convertView still carries an earlier cell's tag and image, so both are reset
         * every time. The tag is what onItemClick reads back.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = null;
            if (convertView != null) {
                imageView = (ImageView) convertView;
            } else {
                imageView = new ImageView(mContext);
            }
            imageView.setTag(list.get(position).resText);
            imageView.setImageResource(list.get(position).resId);
            return imageView;
        }
    }

    /**
     * Serves the prebuilt grids instead of creating pages on demand. Each grid is only attached
     * and detached, and its contents are kept.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return gridViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the grid view itself as the page key, so an identity check
            // is enough here.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page. The grid stays in gridViews and can be added back later by
            // instantiateItem.
            container.removeView(gridViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            android.support.v4.view.ViewPager.LayoutParams params = new android.support.v4.view.ViewPager.LayoutParams();
            params.height = LayoutParams.WRAP_CONTENT;
            params.width = LayoutParams.MATCH_PARENT;
            container.addView(gridViews.get(position), params);
            return gridViews.get(position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The tag holds the resText set in getView. It is not looked up by position, so each
        // page's local positions need no offset.
        String exp = (String) view.getTag();
        LogUtil.e(TAG, "exp=" + exp);
        if (!exp.equals("删除")) {
            messageEditText.appendExpression(exp);
        } else {
            // Deletion prefers a whole expression image: when the edit text reports a target
            // ImageSpan, the full span range is removed in one step.
            Editable editable = messageEditText.getEditableText();
            ImageSpan imageSpan = messageEditText.getTargetImageSpan();
            if (null != imageSpan) {
                editable.delete(editable.getSpanStart(imageSpan),
                        editable.getSpanEnd(imageSpan));
            } else if (messageEditText.getSelectionStart() >= 1) {
                editable.delete(messageEditText.getSelectionStart() - 1,
                        messageEditText.getSelectionStart());
            }
        }

    }
}
