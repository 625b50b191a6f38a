/*
 * Shows a consent dialog of the same shape as d2_1: a checkbox gates the positive button, the
 * agreement sentence carries two clickable links, and a listener set through chained setters
 * receives both button results. It differs in its asset layout and geometry: landscape width comes
 * from the screen height. When no positive text is set, the positive button gets an image
 * background from assets instead of a label, and single mode hides only the negative button.
 * onCreate builds and wires the views once, and refreshView reapplies the stored settings on every
 * show.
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
 * View fields stay null until onCreate runs initView; refreshView and the click listeners assume
 * it has already run.
 */
public class d2_2 extends Dialog {

	private String title;
	private String message;
	/**
	 * The link phrases are located with indexOf, so they must appear here verbatim; 《用户服务协议》
	 * covers indices 5 to 13 and 《隐私政策》 covers 14 to 20.
	 */
	private String agreeTextContent = "阅读并同意《用户服务协议》和《隐私政策》";
	private String positive;
	private String negtive;
	/**
	 * -1 means no image, so refreshView hides imageIv.
	 */
	private int imageResId = -1;
	private boolean isSingle = false;

	private TextView titleTv;
	private TextView messageTv;
	private TextView agreeText;

	private Button negtiveBn;
	private Button positiveBn;
	private ImageView imageIv;
	private View columnLineView;
	private CheckBox chkagree;

	private Context actContext;

	/**
	 * context must be an Activity, because it is cast here and in the back-key handler.
	 */
	public d2_2(Context context) {
		super(context);
		actContext = context;
		// The screen size is captured once, so later rotation does not resize the dialog.
		screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		screenHeight = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight();
	}

	private int screenWidth;
	private int screenHeight;
	View layoutView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutView = getAssetsLayout("res/layout/common_dialog_layout_sdk_2.xml");
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutView);
		FrameLayout.LayoutParams layoutParams = null;
		// Landscape width is derived from the screen height: 1920×1080 gives 1080*5/4 = 1350
		// pixels, while portrait uses the full width.
		if (screenWidth > screenHeight)// 如果宽度大于高度，说明是横屏（平板等）
		{
			layoutParams = new FrameLayout.LayoutParams(
					(screenHeight * 5 / 4), LayoutParams.WRAP_CONTENT);
		} else {
			layoutParams = new FrameLayout.LayoutParams(screenWidth,
					LayoutParams.WRAP_CONTENT);
		}
		layoutParams.gravity = Gravity.CENTER;
		layoutView.setLayoutParams(layoutParams);

		setCanceledOnTouchOutside(false);
		// initView must run first, because refreshView and initEvent use the views it finds.
		initView();
		refreshView();
		initEvent();
		// Consuming the back key prevents the default dialog cancel and finishes the host Activity
		// instead.
		this.setOnKeyListener(new OnKeyListener() { // 回退键直接结束当前Activity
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

	// 从assets目录中读取
	public View getAssetsLayout(String filename) {
		AssetManager am = actContext.getResources().getAssets();
		XmlResourceParser xmlResourceParser = null;
		try {
			// Any failure is printed and yields null; the finally block closes the parser either
			// way.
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
	 * Returns null when no descendant carries an equal tag.
	 */
	public View getViewByTag(View viewGroup, Object tag) {
		return viewGroup.findViewWithTag(tag);
	}

	/**
	 * getIdentifier returns 0 when the name and type are not found in this package.
	 */
	public static int getResId(Context actContext, String variableName,
			String resName) {
		return actContext.getResources().getIdentifier(variableName,
				resName, actContext.getPackageName());
	}

	private void initEvent() {
		// 如果设置按钮的点击事件，那么将弹窗DISMISS事件交给使用者处理
		positiveBn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Acceptance needs both a listener and a ticked checkbox; otherwise a long toast
				// ending in gametype is shown.
				if (onClickBottomListener != null) {
					if (chkagree.isChecked()) {
						onClickBottomListener.onPositiveClick();
					} else {
						Toast.makeText(actContext,
								"您需要勾选同意才能进入" + gametype,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		negtiveBn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The negative button forwards without checking the checkbox.
				if (onClickBottomListener != null) {
					onClickBottomListener.onNegtiveClick();
				}
			}
		});
	}

	/**
	 * Runs from onCreate and from show, twice on the first show; the fresh builder on each run
	 * keeps the spans from accumulating.
	 */
	private void refreshView() {
		// 如果用户自定了title和message
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
			titleTv.setVisibility(View.VISIBLE);
		} else {
			titleTv.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(message)) {
			messageTv.setText(message);
		}

		if (!TextUtils.isEmpty(agreeTextContent)) {
			agreeText.setText(agreeTextContent);
		}

		// 如果设置按钮的文字
		if (!TextUtils.isEmpty(positive)) {
			positiveBn.setText(positive);
		} else {
			// With no positive text, agree.png from assets becomes the button background instead
			// of a label, and the bitmap is decoded again on every refresh.
			Bitmap agreepic = getImageFromAssetsFile(actContext,
					"agree.png");
			positiveBn.setBackground(new BitmapDrawable(agreepic));
		}

		if (!TextUtils.isEmpty(negtive)) {
			negtiveBn.setText(negtive);
		} else {
			// The default negative label depends on McSdkManager's channel prefix, and unmatched
			// channels get the generic label.
			System.out.println(McSdkManager.getInstance().umChannel);
			if (McSdkManager.getInstance().umChannel.startsWith("XM"))// 小米渠道显示“退出”
			{
				negtiveBn.setText("退出");
			} else if (McSdkManager.getInstance().umChannel
					.startsWith("OPPO"))// OPPO渠道显示“拒绝”
			{
				negtiveBn.setText("拒绝");
			} else {
				negtiveBn.setText("不同意");
			}
		}

		if (imageResId != -1) {
			imageIv.setImageResource(imageResId);
			imageIv.setVisibility(View.VISIBLE);
		} else {
			imageIv.setVisibility(View.GONE);
		}

		// Single mode here toggles only the negative button; the divider keeps its layout-defined
		// visibility.
		if (isSingle) {
			negtiveBn.setVisibility(View.GONE);
		} else {
			negtiveBn.setVisibility(View.VISIBLE);
		}

		// Filled after agreeText holds agreeTextContent, since addTextClick searches agreeText's
		// text for the offsets.
		SpannableStringBuilder style = new SpannableStringBuilder();

		// 设置文字
		style.append(agreeTextContent);

		// 设置部分文字点击事件
		addTextClick(style, "《隐私政策》", new Callback() {
			@Override
			public void doCallBack() {
				McSdkManager.getInstance().ysxy(actContext);

			}
		});
		addTextClick(style, "《用户服务协议》", new Callback() {
			@Override
			public void doCallBack() {

				McSdkManager.getInstance().yhxy(actContext);
			}
		});

	}

	// 添加文本回调
	public void addTextClick(SpannableStringBuilder style, String clickTipString,
			final Callback callback) {
		System.out.println(agreeText.getText().toString());
		// With the default sentence, 《用户服务协议》 gives start 5 and end 5 + 8 = 13.
		int start = agreeText.getText().toString().indexOf(clickTipString);
		int end = start + clickTipString.length();
		style.setSpan(new ClickableSpan() {
			public void onClick(View widget) {
				// 此处添加单击事件
				callback.doCallBack();
			}
		}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreeText.setText(style);
		// 设置部分文字颜色
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
				Color.parseColor("#0000FF"));
		// Added after the first setText, so the text is set again below for the color to show;
		// LinkMovementMethod routes taps to the ClickableSpan.
		style.setSpan(foregroundColorSpan, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 配置给TextView
		agreeText.setMovementMethod(LinkMovementMethod.getInstance());
		agreeText.setText(style);
	}

	/**
	 * Appended to the toast shown when acceptance is attempted without ticking the checkbox.
	 */
	String gametype = "游戏";

	public void setDialogGameType(String gametype) {

		this.gametype = gametype;
	}

	@Override
	public void show() {
		// super.show creates the dialog on the first call, so refreshView then finds the views in
		// place.
		super.show();
		refreshView();
	}

	private void initView() {
		negtiveBn = (Button) getViewByTag(layoutView, "negtive_sdk");
		positiveBn = (Button) getViewByTag(layoutView, "positive_sdk");
		titleTv = (TextView) getViewByTag(layoutView, "title_sdk");
		messageTv = (TextView) getViewByTag(layoutView, "message_sdk");
		imageIv = (ImageView) getViewByTag(layoutView, "image_sdk");
		columnLineView = getViewByTag(layoutView, "column_line_sdk");
		agreeText = (TextView) getViewByTag(layoutView, "agree_text");
		FrameLayout agreeTextLayout = (FrameLayout) getViewByTag(
				layoutView, "scrollTextView_sdk");

		chkagree = (CheckBox) getViewByTag(layoutView, "agree_CheckBox");
		String config = McSdkManager.getInstance().getAssetFile(actContext, "config.txt");
		// Exactly "0" pre-ticks and hides the checkbox; any other value shows it unticked.
		String checkAgree = McSdkManager.getInstance().getStr(config, "Check_Agree", "<string>", "</string>");
		if (checkAgree.equals("0")) {
			chkagree.setChecked(true);
			chkagree.setVisibility(View.GONE);
		} else {
			chkagree.setChecked(false);
			chkagree.setVisibility(View.VISIBLE);
		}
		FrameLayout.LayoutParams agreeTextLayoutLayoutParams = null;
		// Sizes the agreement area: landscape 1920×1080 gives 1215×216, and portrait 1080×1920
		// gives 864×640.
		if (screenWidth > screenHeight)// 如果宽度大于高度，说明是横屏（平板等）
		{
			agreeTextLayoutLayoutParams = new FrameLayout.LayoutParams(
					(screenHeight * 9 / 8), screenHeight * 1 / 5);
		} else {
			agreeTextLayoutLayoutParams = new FrameLayout.LayoutParams(
					screenWidth * 4 / 5, screenHeight * 1 / 3);
		}
		agreeTextLayoutLayoutParams.gravity = Gravity.CENTER;
		agreeTextLayout.setLayoutParams(agreeTextLayoutLayoutParams);

	}

	/**
	 * 获取assets目录下的图片
	 */
	public Bitmap getImageFromAssetsFile(Context actContext, String fileName) {
		// The name is relative to the assets root. An IOException is printed and null is returned,
		// and undecodable data also yields null.
		Bitmap image = null;
		AssetManager am = actContext.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;

	}

	/**
	 * Returns this for chaining; both buttons do nothing until a listener is set.
	 */
	public d2_2 setOnClickBottomListener(
			OnClickBottomListener onClickBottomListener) {
		this.onClickBottomListener = onClickBottomListener;
		return this;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The setters only store values, which reach the views on the next show.
	 */
	public d2_2 setMessage(String message) {
		this.message = message;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public d2_2 setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getPositive() {
		return positive;
	}

	public d2_2 setPositive(String positive) {
		this.positive = positive;
		return this;
	}

	public String getNegtive() {
		return negtive;
	}

	public d2_2 setNegtive(String negtive) {
		this.negtive = negtive;
		return this;
	}

	public int getImageResId() {
		return imageResId;
	}

	public boolean isSingle() {
		return isSingle;
	}

	public d2_2 setSingle(boolean single) {
		isSingle = single;
		return this;
	}

	public d2_2 setImageResId(int imageResId) {
		this.imageResId = imageResId;
		return this;
	}

	/**
	 * Public, so it can also be assigned directly; while it is null, clicks are ignored.
	 */
	public OnClickBottomListener onClickBottomListener;

	public interface OnClickBottomListener {
		// 点击确定按钮事件
		public void onPositiveClick();

		// 点击取消按钮事件
		public void onNegtiveClick();
	}
}
