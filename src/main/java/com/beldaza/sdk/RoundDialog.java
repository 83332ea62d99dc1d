/*
 * Builds a rounded confirmation dialog through a Builder. The Builder collects a title, a message
 * or custom content, and up to two buttons with their listeners. create() inflates one layout,
 * fills or hides each part according to what was set, and gives a lone remaining button a
 * single-button background. Two static helpers convert between dp and px using the display
 * density; create() uses dip2px to size the header when there is no title.
 */
package com.beldaza.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RoundDialog extends Dialog {

	/**
	 * create() uses this theme constructor, passing the RoundDialog style found by name.
	 */
	public RoundDialog(Context context, int theme) {
		super(context, theme);
	}

	public RoundDialog(Context context) {
		super(context);
	}

	/**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
 
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
 
        /**
         * OnClickListener here resolves to DialogInterface.OnClickListener, which Dialog
         * implements. Each listener receives the built dialog together with BUTTON_POSITIVE or
         * BUTTON_NEGATIVE.
         */
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;
 
        /**
         * The Builder keeps the context for resource lookups and for building the dialog; nothing
         * is built until create() runs.
         */
        public Builder(Context context) {
            this.context = context;
        }
 
        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
 
        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // getText returns a CharSequence that is cast to String here, so the resource must
            // hold plain text without styling.
            this.message = (String) context.getText(message);
            return this;
        }
 
        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }
 
        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
 
        /**
         * Set a custom content view for the Dialog.
         * If a message is set, the contentView is not
         * added to the Dialog...
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }
 
        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }
 
        /**
         * Set the positive button text and it's listener
         */
        public Builder setPositiveButton(String positiveButtonText,
                OnClickListener listener) {
            // Null or empty text hides this button in create(), even when a listener is given.
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }
 
        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int negativeButtonText,
                OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }
 
        /**
         * Set the negative button text and it's listener
         */
        public Builder setNegativeButton(String negativeButtonText,
                OnClickListener listener) {
            // As with the positive button, empty text hides it. With text but a null listener, the
            // button shows but does nothing when tapped.
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }
        
        /**
         * 创建RoundDialog
         */
        public RoundDialog create() {
        	/*
        	 * 一些前期準備工作
        	 */
            // instantiate the dialog with the custom Theme
            final RoundDialog dialog = new RoundDialog(context,MResource.getIdByName(context,"style","RoundDialog"));
            // Touching outside cannot dismiss the dialog; back-key cancelling keeps the Dialog
            // default.
            dialog.setCanceledOnTouchOutside(false);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(MResource.getIdByName(context, "layout", "zq_round_dialog_layout"), null);
            // The inflated layout is the only content, and every lookup below searches inside it
            // by id name.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            /*
             * 顯示title或不顯示title
             */
            if(!TextUtils.isEmpty(title)){
	            // set the dialog title
	            ((TextView) layout.findViewById(MResource.getIdByName(context, "id", "title")))
	                    .setText(title);
            }else{//不显示title，调整留白区域
            	// With no title, the head area stays visible but shrinks to 15 dp of spacing; at
            	// density 2.0, dip2px gives 30 px.
            	View headRl = layout.findViewById(MResource.getIdByName(context, "id", "dialog_rl_head"));
            	headRl.setVisibility(View.VISIBLE);
            	ViewGroup.LayoutParams params = headRl.getLayoutParams();
            	params.height = dip2px(context, 15.0f);
            	headRl.setLayoutParams(params);
            }

            /*
             * 顯示positiveButton或不顯示positiveButton
             */
            if (!TextUtils.isEmpty(positiveButtonText)) {
                ((TextView) layout.findViewById(MResource.getIdByName(context, "id", "positiveButton"))).setText(positiveButtonText);
                // When this is the only button it gets the single-button drawable; with both
                // buttons present, the layout's own background stays.
                if(TextUtils.isEmpty(negativeButtonText)) {
                    layout.findViewById(MResource.getIdByName(context, "id", "positiveButton")).setBackgroundResource(MResource.getIdByName(context, "drawable","zq_bbuton_ok_single_bg"));
                }
                // A click only passes on to the listener. The dialog does not dismiss itself, so
                // the listener must call dismiss when it should close.
                if (positiveButtonClickListener != null) {
                	layout.findViewById(MResource.getIdByName(context, "id", "positiveButton"))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            positiveButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE); 
                        }
                    });
                }
            } else {
                // 隐藏positiveButton
                layout.findViewById(MResource.getIdByName(context, "id", "positiveButton")).setVisibility(View.GONE);
            }
            /*
             * 顯示negativeButton或不顯示negativeButton
             */
            if (!TextUtils.isEmpty(negativeButtonText)) {
                ((TextView) layout.findViewById(MResource.getIdByName(context, "id", "negativeButton"))).setText(negativeButtonText);
                // This mirrors the positive case: a lone negative button gets the single cancel
                // background.
                if(TextUtils.isEmpty(positiveButtonText)) {
                    layout.findViewById(MResource.getIdByName(context, "id", "negativeButton")).setBackgroundResource(MResource.getIdByName(context, "drawable","zq_bbuton_cancel_single_bg"));
                }
                if (negativeButtonClickListener != null) {
                	layout.findViewById(MResource.getIdByName(context, "id", "negativeButton"))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE); 
                        }
                    });
                }
            } else {
                // 隐藏negativeButton
                layout.findViewById(MResource.getIdByName(context, "id", "negativeButton")).setVisibility(View.GONE);
            }
 
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(MResource.getIdByName(context, "id", "message"))).setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(MResource.getIdByName(context, "id", "content")))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(MResource.getIdByName(context, "id", "content")))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // By this point the content is settled. A message that is not null, even an empty one,
            // wins and contentView is ignored. Only when message is null does contentView replace
            // every child of the content area, sized to wrap.
            dialog.setContentView(layout);
            return dialog;
        }
    }
    
    /** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest value: 15 dp at density 2.0 gives
        // 30.5, which truncates to 30, and at density 1.5 it gives 23.
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }  

    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */  
    public static int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // The same rounding in reverse: 45 px at density 3.0 gives 15.5, which truncates to 15.
        return (int) (pxValue / scale + 0.5f);  
    } 

}
