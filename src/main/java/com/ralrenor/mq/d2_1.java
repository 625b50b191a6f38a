/*
 * Shows a modal consent dialog with an agreement sentence containing two tappable blue links, and
 * a checkbox that must be ticked before the positive button reports acceptance. Callers set text,
 * image and single-button mode through chained setters, attach an OnClickBottomListener, then call
 * show. onCreate inflates a layout from assets, finds child views by tag, sizes them from the
 * screen size captured in the constructor, and wires the listeners. refreshView copies the stored
 * fields into the views and rebuilds the link spans on each show, so setter changes appear only on
 * the next show. The back key finishes the host Activity instead of only closing the dialog.
 */
package com.ralrenor.mq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrenor.McSdkManager;
import com.ralrenor.ui.Callback;

import java.io.IOException;
import java.io.InputStream;

/**
 * Every view field stays null until onCreate runs initView, so refreshView, addTextClick and the
 * click listeners all rely on the dialog having been created first.
 */
public class d2_1 extends Dialog{
	
	private String title;
    private String message;
    /**
     * Must contain both bracketed phrases exactly as passed to addTextClick, because their
     * positions are found with indexOf; in this text 《用户服务协议》 covers indices 5 to 13 and 《隐私政策》
     * covers 14 to 20.
     */
    private String agreeTextContent = "阅读并同意《用户服务协议》和《隐私政策》。";
    private String positive;
    private String negtive;
    /**
     * -1 means no image, and refreshView then hides imageIv instead of loading a resource.
     */
    private int imageResId = -1;
    /**
     * When true, refreshView hides both the negative button and the column divider, leaving only
     * the positive button.
     */
    private boolean isSingle = false;

    private TextView titleTv;
    private TextView messageTv;
    private TextView agreeText;

    private Button negtiveBn;
    private Button positiveBn;
    private ImageView imageIv;
    private View columnLineView;
	private CheckBox chkagree;

    /**
     * Must be an Activity: the constructor and the back-key handler cast it, so any other Context
     * fails with ClassCastException at construction.
     */
    private Context actContext;
    public d2_1(Context context) {
        super(context);
        actContext=context;
        // Screen size is sampled once here, so a later rotation does not change the sizes computed
        // in onCreate and initView.
        screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
    }
    private int screenWidth;
    private int screenHeight;
    View layoutView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from an XML file under assets/ through getAssetsLayout, not from a
        // compiled layout id.
        layoutView = getAssetsLayout("res/layout/common_dialog_layout_sdk_1.xml");
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutView);
        FrameLayout.LayoutParams layoutParams=null;
        // Landscape uses half the screen width, so a 1920×1080 screen gives a 960-pixel-wide
        // dialog, while portrait 1080×1920 uses the full 1080. Explicit params are set because
        // inflating with a null parent drops the root's own layout attributes.
        if(screenWidth>screenHeight)//如果宽度大于高度，说明是横屏（平板等）
        {
        	layoutParams = new FrameLayout.LayoutParams(screenWidth*1/2, LayoutParams.WRAP_CONTENT);
        }
        else{
        	layoutParams = new FrameLayout.LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);
        }
        layoutParams.gravity = Gravity.CENTER;
        layoutView.setLayoutParams(layoutParams);
        
        // The order matters: initView must find the views before refreshView fills them and
        // initEvent attaches listeners to them.
        setCanceledOnTouchOutside(false);
        initView();
        refreshView();
        initEvent();
        // Returning true for back consumes the event, so the dialog's default cancel does not run
        // and the host Activity is finished instead.
        this.setOnKeyListener(new OnKeyListener() { //回退键直接结束当前Activity
        	public boolean onKey(DialogInterface dialog, int keyCode,
        			KeyEvent event) {
        		System.out.println("keyCode:" + keyCode);
        		if (keyCode == KeyEvent.KEYCODE_BACK) {
        			System.out.println("KEYCODE_BACK:");
        			((Activity) actContext).finish();
        			return true;
        		}
        		return false;
        	}
        });
    }
    
    //从assets目录中读取
	public View getAssetsLayout(String filename) {
		// The assets/ prefix is added because openXmlResourceParser takes a path inside the
		// package. Any failure, including a missing file, is printed and yields null, and the
		// finally block closes the parser on both paths.
		AssetManager am = actContext.getResources().getAssets();
		XmlResourceParser xmlResourceParser = null;
		try {
			xmlResourceParser = am.openXmlResourceParser("assets/"+filename);
			LayoutInflater layoutInflater = (LayoutInflater) actContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return layoutInflater.inflate(xmlResourceParser, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (xmlResourceParser != null) {
				xmlResourceParser.close();
			}
		}
		return null;
	}

	/**
	 * Searches viewGroup and its descendants for a view whose tag equals the given object, and
	 * returns null when none matches. Every lookup in initView depends on the asset layout
	 * carrying these string tags.
	 */
	public View getViewByTag(View viewGroup, Object tag) {
		return viewGroup.findViewWithTag(tag);
	}

	/**
	 * Looks up a resource id by name and type in the context's own package; getIdentifier returns
	 * 0 when nothing matches.
	 */
	public static int getResId(Context actContext, String variableName,
			String resName) {
		return actContext.getResources().getIdentifier(variableName,
				resName, actContext.getPackageName());
	}

    private void initEvent(){
        //如果设置按钮的点击事件，那么将弹窗DISMISS事件交给使用者处理
        positiveBn.setOnClickListener(new android.view.View.OnClickListener() {
            // Acceptance is reported only when a listener is set and the checkbox is ticked;
            // otherwise a long toast ending in gametype is shown. When Check_Agree is 0 the box is
            // pre-ticked and hidden, so the click passes straight through.
            public void onClick(View v) {
                if(onClickBottomListener!=null){
                	if(chkagree.isChecked())
                	{
                    onClickBottomListener.onPositiveClick();
                	}
                	else
                	{
                		Toast.makeText(actContext, "您需要勾选同意才能进入"+gametype, Toast.LENGTH_LONG).show();
                	}
                }
            }
        });
        negtiveBn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative path ignores the checkbox and simply forwards to the listener.
                if(onClickBottomListener!=null){
                    onClickBottomListener.onNegtiveClick();
                }
            }
        });
    }

    /**
     * Called from onCreate and again from show, so on the first show it runs twice. Each run
     * builds a fresh SpannableStringBuilder, so the spans never pile up.
     */
    private void refreshView(){
        //如果用户自定了title和message
        if(!TextUtils.isEmpty(title)){
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        }else{
            titleTv.setVisibility(View.GONE);
        }

        // An empty message leaves whatever text the layout supplies.
        if(!TextUtils.isEmpty(message)){
            messageTv.setText(message);
        }
        
        if(!TextUtils.isEmpty(agreeTextContent)){
        	agreeText.setText(agreeTextContent);
        }

        //如果设置按钮的文字
        if(!TextUtils.isEmpty(positive)){
            positiveBn.setText(positive);
        }else{
            // Default label used when no positive text was set.
            positiveBn.setText("同意");
        }

        if(!TextUtils.isEmpty(negtive)){
            negtiveBn.setText(negtive);
        }else{
        	// The default negative label depends on the channel string prefix held by
        	// McSdkManager; any channel not matched by the two prefix checks gets the generic
        	// label.
        	if(McSdkManager.getInstance().umChannel.startsWith("XM"))//小米渠道显示“退出”
        	{
        		negtiveBn.setText("退出");
        	}
        	else if(McSdkManager.getInstance().umChannel.startsWith("OPPO"))//OPPO渠道显示“拒绝”
        	{
        		negtiveBn.setText("拒绝");
        	}
        	else{
        		negtiveBn.setText("不同意");
        	}
        }


        if(imageResId!=-1){
            imageIv.setImageResource(imageResId);
            imageIv.setVisibility(View.VISIBLE);
        }else{
            imageIv.setVisibility(View.GONE);
        }

        if(isSingle){
            columnLineView.setVisibility(View.GONE);
            negtiveBn.setVisibility(View.GONE);
        }else{
            negtiveBn.setVisibility(View.VISIBLE);
            columnLineView.setVisibility(View.VISIBLE);
        }
        
        // Built after agreeText has been set to agreeTextContent above, because addTextClick finds
        // link positions in agreeText's current text, not in style.
        SpannableStringBuilder style = new SpannableStringBuilder(); 

        //设置文字
        style.append(agreeTextContent); 

        //设置部分文字点击事件
        addTextClick(style,"《隐私政策》",new Callback() {
			
			@Override
			public void doCallBack() {
				McSdkManager.getInstance().ysxy(actContext);
			}
		});
        addTextClick(style,"《用户服务协议》",new Callback() {
			
			@Override
			public void doCallBack() {
				McSdkManager.getInstance().yhxy(actContext);
			}
		});
    }
    //添加文本回调
    public void addTextClick(SpannableStringBuilder style,String clickTipString,final Callback callback)
    { 
    	System.out.println(agreeText.getText().toString());
        // start is the first occurrence of the phrase; with the default sentence, 《隐私政策》 gives
        // start 14 and end 14 + 6 = 20.
        int start = agreeText.getText().toString().indexOf(clickTipString); 
        int end = start + clickTipString.length(); 
        style.setSpan(new ClickableSpan() { 

            @Override 
            public void onClick(View widget) { 
                //此处添加单击事件 
      	callback.doCallBack();
            } 
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreeText.setText(style); 
        
        //设置部分文字颜色 
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#0000FF")); 
        // This color span is added after the first setText, and the TextView keeps a copy of the
        // spans, so the text is set once more below so that both spans show.
        style.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 

        //配置给TextView 
        agreeText.setMovementMethod(LinkMovementMethod.getInstance()); 
        // LinkMovementMethod is what lets taps on the ClickableSpan ranges reach the callbacks.
        agreeText.setText(style); 
        
    }
    /**
     * Appended to the toast shown when the positive button is pressed without the checkbox ticked;
     * change it with setDialogGameType before the user can press.
     */
    String gametype="游戏";
    public void setDialogGameType(String gametype) {

    	this.gametype = gametype;
    }
    @Override
    public void show() {
        // On the first call, super.show triggers onCreate, so the views exist before refreshView
        // reapplies the setter values.
        super.show();
        refreshView();
    }

    /**
     * Each cast assumes the asset layout holds a view of that type under that tag; a missing tag
     * gives null.
     */
    private void initView(){
        negtiveBn = (Button) getViewByTag(layoutView, "negtive_sdk");
        positiveBn = (Button) getViewByTag(layoutView, "positive_sdk");
        titleTv = (TextView) getViewByTag(layoutView, "title_sdk");
        messageTv = (TextView) getViewByTag(layoutView, "message_sdk");
        imageIv = (ImageView) getViewByTag(layoutView, "image_sdk");
        columnLineView = getViewByTag(layoutView, "column_line_sdk");
        agreeText = (TextView) getViewByTag(layoutView, "agree_text");
        chkagree = (CheckBox) getViewByTag(layoutView, "agree_CheckBox");
        
     	 // Check_Agree, read from config.txt, sets the consent mode: exactly "0" pre-ticks and
     	 // hides the box, and any other value shows it unticked.
     	 String config = McSdkManager.getInstance().getAssetFile(actContext, "config.txt");
         String checkAgree = McSdkManager.getInstance().getStr(config, "Check_Agree", "<string>", "</string>");
        if(checkAgree.equals("0"))
        {
        chkagree.setChecked(true);
        chkagree.setVisibility(View.GONE);
        }
        else
        {
         chkagree.setChecked(false);
         chkagree.setVisibility(View.VISIBLE);
        }
		FrameLayout agreeTextLayout = (FrameLayout) getViewByTag(layoutView, "scrollTextView_sdk");
		FrameLayout.LayoutParams agreeTextLayoutLayoutParams=null;
        // Sizes the scrolling area that holds the agreement text: landscape 1920×1080 gives
        // 960×216, and portrait 1080×1920 gives 864×960.
        if(screenWidth>screenHeight)//如果宽度大于高度，说明是横屏（平板等）
        {
        	agreeTextLayoutLayoutParams = new FrameLayout.LayoutParams(screenWidth/2, screenHeight*1/5);
        }
        else{
        	agreeTextLayoutLayoutParams = new FrameLayout.LayoutParams(screenWidth*4/5, screenHeight*1/2);
        }
        agreeTextLayoutLayoutParams.gravity = Gravity.CENTER;
        agreeTextLayout.setLayoutParams(agreeTextLayoutLayoutParams);
        
        
        ImageView LogoTitle = (ImageView) getViewByTag(layoutView, "title_image");
        Bitmap logopic = getImageFromAssetsFile(actContext, "logo_title.png");
        LogoTitle.setBackground(new BitmapDrawable(logopic));
    }


    /**
     * 获取assets目录下的图片
     */
    public Bitmap getImageFromAssetsFile(Context actContext,String fileName)
    {
        // Opens fileName relative to the assets root, without the assets/ prefix that
        // getAssetsLayout uses. An IOException is printed and null is returned, and decodeStream
        // also yields null for data it cannot decode.
        Bitmap image = null;
        AssetManager am = actContext.getResources().getAssets();           
		try
		{            
		    InputStream is = am.open(fileName);           
		    image = BitmapFactory.decodeStream(is);           
		    is.close();        
		}       
		catch (IOException e)
		{            
		    e.printStackTrace();        
		}
 	
        return image;

    }

    /**
     * Returns this so calls can chain; set it before the user can press a button, since both click
     * handlers do nothing while it is null.
     */
    public d2_1 setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Like the other setters, this only stores the value; it reaches the views the next time
     * refreshView runs, which happens on show.
     */
    public d2_1 setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public d2_1 setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getPositive() {
        return positive;
    }

    public d2_1 setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public String getNegtive() {
        return negtive;
    }

    public d2_1 setNegtive(String negtive) {
        this.negtive = negtive;
        return this;
    }

    public int getImageResId() {
        return imageResId;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public d2_1 setSingle(boolean single) {
        isSingle = single;
        return this;
    }

    public d2_1 setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }

    /**
     * Public, so it can also be assigned directly; while it is null, both buttons do nothing.
     */
    public OnClickBottomListener onClickBottomListener;
    public interface OnClickBottomListener{
        //点击确定按钮事件
        public void onPositiveClick();
        //点击取消按钮事件
        public void onNegtiveClick();
    }
}
