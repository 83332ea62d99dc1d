/*
 * Shows one protocol text as a dialog page with a logo, configurable buttons and a paged text area
 * whose pages are cut to fit the measured size of a ProtocolView. onCreateView inflates the layout
 * by resource name, wires the bottom buttons to EventCallback codes and adds a pre-draw listener,
 * so paging starts only once the text view has a real size. crateTextPage cuts pages from the
 * whole text in order and caches them in mPageList. nextPage and prePage move through that list
 * and track the first character of the current page, which openLink uses to map a tap back onto
 * the whole text's URLSpans. resetParams puts all of this paging state back to page one.
 */
package com.netease.ntunisdk.external.protocol.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.ntunisdk.external.protocol.Scene;
import com.netease.ntunisdk.external.protocol.data.GlobalInfo;
import com.netease.ntunisdk.external.protocol.data.ProtocolInfo;
import com.netease.ntunisdk.external.protocol.data.ProtocolProp;
import com.netease.ntunisdk.external.protocol.utils.L;

import java.util.ArrayList;

/**
 * 描述：协议窗口
 */
public class ContentView implements ProtocolView.OnPageListener{

    // tag
    private static final String TAG = "ContentView";

    // 文本字号（乘以屏幕密度）
    private static final int TEXT_PAINT_SIZE = 13;

    /**
     * 底部显示一个按钮
     */
    public static final int BOTTOM_ONE_BUTTON = 1;

    /**
     * 底部显示两个按钮
     */
    public static final int BOTTOM_TWO_BUTTON = 2;

    // 场景
    private Scene mScene;

    // 服务器配置prop
    private ProtocolProp mProtocolProp;

    // 协议类型
    private int mProtocolType;

    // 是否子协议
    private boolean mIsSubProtocol;

    // 协议信息
    private ProtocolInfo mProtocolInfo;

    // 自身的view
    private View mView;

    // 协议文本
    private Spanned mContentText;

    // 显示协议文本的view
    private ProtocolView mContentTextView;

    // contentView高度
    private int mTextViewHeight;

    // contentView宽度
    private int mTextViewWidth;

    // 文本对应的linkSpans
    private URLSpan[] mUrlSpans;

    // 文本画笔
    private TextPaint mTextPaint;

    // 显示的页码文本
    private TextView mPageTextView;

    // 总页数
    private int mTotalPage;

    // 当前页码
    private int mCurPage;

    // 多页内容集合
    private ArrayList<StaticLayout> mPageList;

    // 内容总长度
    private int mContentTextLength;

    // 当前页第一个字符在整份文本中的位置
    private int mShowedFirstCharPos;

    // 显示的最后一个字符位置
    private int mShowedLastCharPos;

    // 整份文本的静态布局
    private StaticLayout unShowWholeLayout;

    // 是否有下一页
    private boolean mHasNextPage;

    // 窗口显示模式
    private int mViewStyle;

    // 向左的点击按钮
    private ImageView mLeftPageBtn;

    // 向右的点击按钮
    private ImageView mRightPageBtn;

    // 父级协议标识
    private String mParent;

    /**
     * Set in onCreateView; its mDensity scales the text size in initTextPage, so paging can only
     * run after onCreateView.
     */
    private ContentDialog.DialogInfo mDialogInfo;

    /**
     * Receives back(parent), finish(code), next(...) and openBrowser(url); every use checks it for
     * null first.
     */
    private EventCallback mEventCallback;

    // 一页显示几行
    private int pageLine = 0;


    /**
     * 根据resName和resType获取资源id
     *
     * @param mContext
     * @param resName
     * @param type
     * @return 资源id
     */
    private int getResId(Context mContext, String resName, String type) {
        // Looks the resource up by name in the app's own package instead of through a generated R
        // constant; getIdentifier returns 0 when no such resource exists.
        int mResId = mContext.getResources().getIdentifier(resName, type, mContext.getPackageName());
        return mResId;
    }

    /**
     * resetParams reads mContentText.length() here, so the content text must be non-null when the
     * view is built.
     */
    public ContentView(Scene mScene, ProtocolProp mProtocolProp, int mProtocolType, ProtocolInfo mProtocolInfo, boolean mIsSubProtocol, Spanned mContentText, URLSpan[] mUrlSpans, String parent, int viewStyle) {
        this.mScene = mScene;
        this.mProtocolProp = mProtocolProp;
        this.mProtocolType = mProtocolType;
        this.mIsSubProtocol = mIsSubProtocol;
        this.mProtocolInfo = mProtocolInfo;
        this.mUrlSpans = mUrlSpans;
        this.mContentText = mContentText;
        this.mParent = parent;
        this.mViewStyle = viewStyle;
        resetParams();
    }

    // 默认未初始化分页
    private boolean mInitPageFlag = false;

    /**
     * 初始化分页
     */
    private void initTextPage(){
        // Runs on every pre-draw of the text view; the flag limits the work to the first pass
        // until resetParams clears it.
        if (mInitPageFlag){
            return;
        }

        mInitPageFlag = true;

        // 初始化paint
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.linkColor = Color.parseColor("#23b260");

        // The base size is in density-independent units, e.g. 13 at density 3.0 gives a 39 px text
        // size.
        float textSize = TEXT_PAINT_SIZE*mDialogInfo.mDensity;
        L.d(TAG, "textSize = "+textSize);
        mTextPaint.setTextSize(textSize);

        // These sizes are read at pre-draw time because the view has been measured by then; before
        // layout they would be 0.
        mTextViewWidth = mContentTextView.getMeasuredWidth();
        mTextViewHeight = mContentTextView.getMeasuredHeight();
        L.d(TAG, String.format("textSize:%f,mTextViewWidth = %d,mTextViewHeight = %d",textSize, mTextViewWidth, mTextViewHeight));

        mPageList = new ArrayList<>();
        // Builds page 1. It is null when not even one line fits the view height, and then the view
        // gets no layout.
        StaticLayout mCurTextLayout = crateTextPage();
        if (mCurTextLayout != null){
            mContentTextView.setLayout(mCurTextLayout);
        }

        // Page 1 has no previous page, so the left arrow is always hidden at first.
        mLeftPageBtn.setVisibility(View.INVISIBLE);

        // If all text fit on page 1, hasNextPage also sets mTotalPage to 1, so the counter reads
        // "1/1".
        mHasNextPage = hasNextPage();
        updatePageText();
        if (!mHasNextPage){
            mRightPageBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the first call, while mTotalPage is 0, lays out the whole text to find lines per page
     * and the page count. Every call then cuts the next slice from mShowedLastCharPos to the end
     * of line mCurPage*pageLine, adds it to mPageList and moves mShowedLastCharPos forward. Calls
     * must therefore come in page order, with mCurPage already set to the page being built.
     */
    private StaticLayout crateTextPage(){

        if (mTotalPage == 0) {
        	//整份文本的静态布局
            unShowWholeLayout = new StaticLayout(mContentText, mTextPaint,
            		mTextViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            //计算在当前view高度内可显示的行数

            pageLine = unShowWholeLayout.getLineForVertical(mTextViewHeight);
            // getLineForVertical gives the index of the line under the view's bottom edge.
            L.d(TAG, "pageLine ==== " + pageLine);

            if (pageLine > 1){
                pageLine = pageLine - 1;
            }

            // A view shorter than one line gives 0 lines per page; the method returns no page and
            // mTotalPage stays 0.
            if (pageLine <= 0){
                return null;
            }

            // 计算总页数,getLineCount()获得当前的总行数,pageLine为每一页显示的行数
            mTotalPage = unShowWholeLayout.getLineCount() / pageLine;

            // 如果不为0，则说明页数不是整数，最后一页的数据不足一页但仍显示一页，故要在+1
            if((unShowWholeLayout.getLineCount() % pageLine != 0)){
                // A partial last page still counts as a page, e.g. 45 lines at 19 per page gives
                // 45/19 = 2, remainder 7, so 3 pages.
                mTotalPage++;
            }

            // 避免最后一页的数据为换行
            int endLine = (mTotalPage -1) * pageLine;
            int lastCharPos = unShowWholeLayout.getLineEnd(endLine);
            // Nothing would be left for the last page, so it is dropped from the count.
            if (lastCharPos >= mContentTextLength){
                mTotalPage = mTotalPage - 1;
            }else{
                CharSequence hideText = safeSubSequence(mContentText, lastCharPos, mContentTextLength);
                if (hideText == null){
                    mTotalPage = mTotalPage - 1;
                }else{
                    String unShowWholeText = hideText.toString();
                    if (TextUtils.isEmpty(unShowWholeText)){
                        mTotalPage = mTotalPage - 1;
                    }else{
                        // Text made only of line breaks and spaces counts as empty, so trailing
                        // blank lines do not make a page of their own.
                        unShowWholeText = unShowWholeText.replace("\n", "").trim();
                        if (TextUtils.isEmpty(unShowWholeText)){
                            mTotalPage = mTotalPage - 1;
                        }
                    }
                }
            }
        }

        // -1 marks that the line lookup failed, e.g. when the line index is past the last line.
        int endCharPos = -1;
        try{
        	//计算当前页的终点字的位置
        	endCharPos = unShowWholeLayout.getLineEnd(mCurPage * pageLine);
        }catch (Exception e){

        }

        // The last page, or any page whose line end could not be found, runs to the end of the
        // text.
        if (endCharPos == -1 || endCharPos > mContentTextLength || mCurPage == mTotalPage){
            endCharPos = mContentTextLength;
        }

        // The slice starts where the previous page ended, so pages join with no gap or overlap.
        CharSequence charSequence = safeSubSequence(mContentText, mShowedLastCharPos, endCharPos);

        StaticLayout layout = new StaticLayout(charSequence, mTextPaint, mTextViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

        mPageList.add(layout);

        // The next call continues from here. When going backward this still marks the end of the
        // furthest page built.
        mShowedLastCharPos = endCharPos;

        return layout;
    }

    /**
     * Reports whether any non-blank text lies past the pages built so far. When there is none, it
     * fixes mTotalPage at the current page so the counter and the right arrow stop there.
     */
    private boolean hasNextPage(){
        if (mShowedLastCharPos >= mContentTextLength){
            L.d(TAG, "mShowedLastCharPos =" + mShowedLastCharPos);
            mTotalPage = mCurPage;
            return false;
        }

        CharSequence unShowWholeText = safeSubSequence(mContentText, mShowedLastCharPos, mContentTextLength);
        if (unShowWholeText == null || TextUtils.isEmpty(unShowWholeText.toString().trim())){
            L.d(TAG, "unShowWholeText is empty");
            mTotalPage = mCurPage;
            return false;
        }

        return true;
    }

    /**
     * Returns null instead of throwing when start or end is outside the text or start is greater
     * than end.
     */
    private CharSequence safeSubSequence(Spanned spanned, int start, int end){
        CharSequence subText = null;
        try{
            subText = spanned.subSequence(start, end);
        }catch (Exception e){

        }
        return subText;
    }

    private void updatePageText(){
        // Shows e.g. "2/3"; the total reads 0 until the first layout has counted pages.
        mPageTextView.setText(mCurPage + "/" + mTotalPage);
    }

    public String getKey() {
        // The protocol URL identifies this view, the same value that child views receive as their
        // parent.
        return mProtocolInfo.url;
    }

    public String getParent() {
        // Passed to back(...) when a sub-protocol's confirm button is pressed.
        return mParent;
    }

    public View getView() {
        return mView;
    }

    public int getViewStyle() {
        return mViewStyle;
    }

    public boolean isSubProtocol() {
        return mIsSubProtocol;
    }

    /**
     * Stores the dialog info and callback, which paging and the click handlers use later, then
     * builds the whole view. Paging waits for the pre-draw listener at the end, because it needs
     * the text view's measured size.
     */
    public View onCreateView(Context mContext, ContentDialog.DialogInfo mDialogInfo, EventCallback mEventCallback) {

        this.mDialogInfo = mDialogInfo;
        this.mEventCallback = mEventCallback;

        RelativeLayout mContentViewLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(getResId(mContext, "uni_p_view", "layout"), null);

        // 协议logo
        if (1 == mProtocolType) {
            // Protocol types 1 and 2 each get their own logo; any other type keeps the logo set in
            // the layout.
            ImageView mLogoImageView = mContentViewLayout.findViewById(getResId(mContext, "uni_p_logo_iv", "id"));
            mLogoImageView.setImageResource(getResId(mContext, "unisdk_protocol_logo_long", "drawable"));
        } else if (2 == mProtocolType) {
            ImageView mLogoImageView = mContentViewLayout.findViewById(getResId(mContext, "uni_p_logo_iv", "id"));
            mLogoImageView.setImageResource(getResId(mContext, "unisdk_protocol_logo_envoy", "drawable"));
        }

        // 按钮文字
        GlobalInfo globalInfo = mProtocolInfo.globalInfo;
        // Button labels from the global info replace the layout defaults only when they are
        // non-empty.
        if (globalInfo != null) {
            if (!TextUtils.isEmpty(globalInfo.confirm)) {
                Button mConfirmButton = mContentViewLayout.findViewById(getResId(mContext, "uni_p_confirm_btn", "id"));
                mConfirmButton.setText(globalInfo.confirm);
            }
            if (!TextUtils.isEmpty(globalInfo.accept)) {
                Button mAcceptButton = mContentViewLayout.findViewById(getResId(mContext, "uni_p_accept_btn", "id"));
                mAcceptButton.setText(globalInfo.accept);
            }
            if (!TextUtils.isEmpty(globalInfo.reject)) {
                Button mRejectButton = mContentViewLayout.findViewById(getResId(mContext, "uni_p_reject_btn", "id"));
                mRejectButton.setText(globalInfo.reject);
            }
        }

        // 设置是否显示同意信息
        if("1".equals(mProtocolProp.getShowAgreeLineFlag())){
            String agreeTv = mProtocolProp.getAgreeLineText();
            if(null != agreeTv && !"".equals(agreeTv)){
                TextView tv = mContentViewLayout.findViewById(getResId(mContext, "protocol_agree_tv", "id"));
                if(tv != null){
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(agreeTv);
                }
            }
        }

        // 根据显示模式设置底部按钮显示
        if (mViewStyle == BOTTOM_ONE_BUTTON) {
            // One-button style shows only the confirm row; any other style value gets the accept
            // and reject pair.
            mContentViewLayout.findViewById(getResId(mContext, "uni_p_confirm_ll", "id")).setVisibility(View.VISIBLE);
            mContentViewLayout.findViewById(getResId(mContext, "uni_p_accept_ll", "id")).setVisibility(View.GONE);
            mContentViewLayout.findViewById(getResId(mContext, "uni_p_reject_ll", "id")).setVisibility(View.GONE);

            Button mConfirmButton = mContentViewLayout.findViewById(getResId(mContext, "uni_p_confirm_btn", "id"));
            mConfirmButton.setVisibility(View.VISIBLE);
            mConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A sub-protocol confirm goes back to the parent page by its key. A top-level
                    // confirm closes with code 0.
                    if (mIsSubProtocol) {
                        L.d(TAG, "parent:" + mParent);
                        if (ContentView.this.mEventCallback != null) {
                            ContentView.this.mEventCallback.back(mParent);
                        }
                    } else {
                        if (ContentView.this.mEventCallback != null) {
                            ContentView.this.mEventCallback.finish(0);
                        }
                    }
                }
            });

        } else {
            mContentViewLayout.findViewById(getResId(mContext, "uni_p_confirm_ll", "id")).setVisibility(View.GONE);
            mContentViewLayout.findViewById(getResId(mContext, "uni_p_accept_ll", "id")).setVisibility(View.VISIBLE);
            mContentViewLayout.findViewById(getResId(mContext, "uni_p_reject_ll", "id")).setVisibility(View.VISIBLE);

            Button mAcceptButton = mContentViewLayout.findViewById(getResId(mContext, "uni_p_accept_btn", "id"));
            Button mRejectButton = mContentViewLayout.findViewById(getResId(mContext, "uni_p_reject_btn", "id"));

            mAcceptButton.setVisibility(View.VISIBLE);
            mAcceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ContentView.this.mEventCallback != null){
                        // Accept closes with code 1 and reject with code 2, so callers can tell
                        // the three outcomes apart.
                        ContentView.this.mEventCallback.finish(1);
                    }
                }
            });

            mRejectButton.setVisibility(View.VISIBLE);
            mRejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ContentView.this.mEventCallback != null){
                        ContentView.this.mEventCallback.finish(2);
                    }
                }
            });
        }

        // 初始化页码
        mPageTextView = mContentViewLayout.findViewById(getResId(mContext, "uni_p_page_tv", "id"));

        // 前一页
        mLeftPageBtn = mContentViewLayout.findViewById(getResId(mContext,"uni_p_left_btn", "id"));
        mLeftPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both arrows go through the same listener methods that ProtocolView calls, so a
                // tap and a page event act the same way.
                prePage();
            }
        });

        // 后一页
        mRightPageBtn = mContentViewLayout.findViewById(getResId(mContext,"uni_p_right_btn", "id"));
        mRightPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });

        mContentTextView = mContentViewLayout.findViewById(getResId(mContext,"uni_p_tv","id"));
        // Registers this object to receive nextPage, prePage and openLink from the text view.
        mContentTextView.addOnPageListener(this);
        mContentTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning true lets the frame draw; paging itself happens only once, guarded by
                // mInitPageFlag.
                initTextPage();
                return true;
            }
        });

        mView = mContentViewLayout;

        return mContentViewLayout;
    }

    /**跳转下一页*/
    @Override
    public void nextPage(){

        // The right arrow's visibility is the only bound on paging forward, so calls after the
        // last page do nothing.
        if (mRightPageBtn.getVisibility() != View.VISIBLE){
            return;
        }

        mCurPage = mCurPage + 1;

        updatePageText();

        StaticLayout mCurPageTextLayout = null;
        try {
            // A page seen before is reused. A first visit finds the list one short and throws, so
            // the page is built then, which works only because pages advance one at a time.
            mCurPageTextLayout = mPageList.get(mCurPage - 1);
        }catch (IndexOutOfBoundsException e){
            mCurPageTextLayout = crateTextPage();
        }catch (Exception ign){

        }

        if (mCurPageTextLayout != null){
            // The new page starts right after the page being left, e.g. a first page of 500
            // characters puts page 2 at offset 500.
            mShowedFirstCharPos = mShowedFirstCharPos + mContentTextView.getLayout().getText().length();
            mContentTextView.setLayout(mCurPageTextLayout);
        }

        // Once the page count is known, the last page hides the arrow. While it is still 0, the
        // remaining text is checked instead.
        if (mTotalPage > 0){
            if (mCurPage == mTotalPage){
                mRightPageBtn.setVisibility(View.INVISIBLE);
            }
        }else{
            mHasNextPage = hasNextPage();
            if (!mHasNextPage){
                mRightPageBtn.setVisibility(View.INVISIBLE);
            }
        }

        // Leaving page 1 is the only time the left arrow needs to appear.
        if (mCurPage == 2){
            mLeftPageBtn.setVisibility(View.VISIBLE);
        }
    }

    /**跳转前一页*/
    @Override
    public void prePage() {
        // The left arrow is hidden on page 1, so this keeps mCurPage from dropping below 1.
        if (mLeftPageBtn.getVisibility() != View.VISIBLE){
            return;
        }

        mCurPage = mCurPage -1;

        updatePageText();

        StaticLayout mCurPageTextLayout = null;
        try {
            mCurPageTextLayout = mPageList.get(mCurPage - 1);
        }catch (Exception ign){}

        if (mCurPageTextLayout != null){
            // The earlier page ends where the current one starts, so its length is subtracted,
            // e.g. 500 minus a 500-character page 1 gives 0.
            mShowedFirstCharPos = mShowedFirstCharPos - mCurPageTextLayout.getText().length();
            mContentTextView.setLayout(mCurPageTextLayout);
        }

        if (mCurPage == 1){
            mLeftPageBtn.setVisibility(View.INVISIBLE);
        }

        // Stepping back from the last page shows the right arrow again.
        if (mTotalPage > 0 && mCurPage == mTotalPage - 1){
            mRightPageBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void openLink(int off) {
        if (mUrlSpans  != null && mUrlSpans.length > 0){
            // The offset is relative to the page shown, so the page start is added, e.g. page
            // start 500 and tap offset 12 give 512.
            int wholeOff  = mShowedFirstCharPos + off;

            L.d("ContentView", "wholeOff  = "+wholeOff );

            if (wholeOff >= mContentTextLength){
                return;
            }

            URLSpan clickSpan = null;
            for (URLSpan urlSpan : mUrlSpans) {
                int start = mContentText.getSpanStart(urlSpan);
                int end = mContentText.getSpanEnd(urlSpan);
                L.d(TAG, "spanStart  = " + start);
                L.d(TAG, "spanEnd  = " + end);
                // The span end counts as inside, and the first matching span in array order wins.
                if (wholeOff >= start && wholeOff <= end) {
                    clickSpan = urlSpan;
                    break;
                }
            }

            if (clickSpan != null) {
                String currentUrl = clickSpan.getURL();
                L.d(TAG, "url = " + currentUrl);
                if (!TextUtils.isEmpty(currentUrl)){
                    currentUrl = currentUrl.trim();
                }
                // A URL that names another protocol opens it in the dialog with one button; any
                // other URL goes to the browser.
                ProtocolInfo findInfo = mProtocolInfo.findProtocolByUrl(currentUrl);
                if (findInfo != null){
                    if (mEventCallback != null){
                        mEventCallback.next(mScene, findInfo, BOTTOM_ONE_BUTTON);
                    }
                }else{
                	if (mEventCallback != null){
                	    mEventCallback.openBrowser(currentUrl);
                    }
                }
            }
        }
    }

    /**
     * Returns paging to page 1 with nothing built, so the next pre-draw measures and pages the
     * text again. It also refreshes the cached text length.
     */
    public void resetParams(){
    	mInitPageFlag = false;
    	pageLine = 0;
        mTotalPage = 0;
        mCurPage = 1;
        mShowedLastCharPos = 0;
        mShowedFirstCharPos = 0;
        mHasNextPage = true;
        mContentTextLength = mContentText.length();

        if (mPageList != null && !mPageList.isEmpty()){
            mPageList.clear();
            mPageList = null;
        }
        unShowWholeLayout = null;
    }
}
