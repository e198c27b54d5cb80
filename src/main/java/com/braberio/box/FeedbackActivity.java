/*
 * Shows a full-screen feedback form built entirely in code: a title bar, then a scrollable body
 * with a five-line message box, an optional contact field and a submit button. Every size comes
 * from BoxApp's screen dimensions, scaled against a 480x854 reference through scale and scaleY.
 * When the message is not blank, submit posts the message and contact as a UTF-8 form to
 * AppConf.FEEDBACK_URL on a new thread. It then shows a toast, brings SettingsActivity forward and
 * finishes; a blank message only shows a reminder toast. Resume and pause are forwarded to
 * MobclickAgent.
 */
package com.braberio.box;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.braberio.box.conf.AppConf;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends Activity {

	/**
	 * Ratios of the screen to the 480x854 reference. They are set in onCreate and stay 0 before
	 * that, so scale and scaleY return 0 if called earlier.
	 */
	private float scaleFactorX,scaleFactorY;
	/**
	 * Sizes are in sp, the default unit of setTextSize; onCreate lowers them to 15 and 11 on
	 * screens exactly 240 pixels wide.
	 */
	private int titleTextSize = 18;
	private int textSize = 14;
	
	private int getScreenWidth() {
		return BoxApp.screenWidth;
	}
	
	private int getScreenHeight() {
		return BoxApp.screenHeight;
	}
	
	/**
	 * The cast truncates toward zero: on a 240-wide screen the factor is 0.5, so scale(15) gives
	 * (int)7.5 = 7.
	 */
	private int scale(int fullSize) {
		return (int)(fullSize * scaleFactorX);
	}
	
	/**
	 * Uses the vertical ratio: on a 427-pixel-high screen the factor is 0.5 and scaleY(90) returns
	 * 45.
	 */
	private int scaleY(int fullSize) {
		return (int)(fullSize * scaleFactorY);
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The float divisor keeps the fraction; integer division would give 0 for any width under
		// 480.
		scaleFactorX = getScreenWidth() / 480f;
		scaleFactorY = getScreenHeight() / 854f;
		
		if(getScreenWidth()==240) {
			titleTextSize = 15;
			textSize = 11;
		}
		
		// Window features must be requested before setContentView below, otherwise the request
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		LinearLayout feedback = new LinearLayout(this);
		feedback.setGravity(Gravity.CENTER_HORIZONTAL);
		feedback.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_search_bg));
		feedback.setOrientation(LinearLayout.VERTICAL);
		setContentView(feedback);

			TextView titleLine = new TextView(this);
			Drawable titleLineBg = getResources().getDrawable(R.drawable.around_list_title_bg);
			titleLine.setLayoutParams(new LayoutParams(getScreenWidth(), scaleY(90)));
			titleLine.setBackgroundDrawable(titleLineBg);
			titleLine.setText("意见反馈");
			titleLine.setTextColor(Color.WHITE);
			titleLine.setTextSize(titleTextSize);
			titleLine.setGravity(Gravity.CENTER);
			feedback.addView(titleLine);
			
			// Wraps the form so it can scroll when it is taller than the space left under the
			// title.
			ScrollView bodySv = new ScrollView(this);
			bodySv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			feedback.addView(bodySv);
			
				// A ScrollView takes only one direct child, so every field goes into this inner
				// vertical layout.
				LinearLayout body = new LinearLayout(this);
				body.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				body.setOrientation(LinearLayout.VERTICAL);
				body.setBackgroundColor(Color.TRANSPARENT);
				body.setPadding(scale(15), scaleY(10), scale(15), 0);
				bodySv.addView(body);
				
				
					TextView contentLabel = new TextView(this);
					LinearLayout.LayoutParams contentLabelLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					contentLabelLp.topMargin = scaleY(10);
					contentLabel.setLayoutParams(contentLabelLp);
					contentLabel.setBackgroundColor(Color.TRANSPARENT);
					contentLabel.setText("如果您在使用中遇到任何问题，或是有什么改进意见，请反馈给我们，谢谢！");
					contentLabel.setTextColor(Color.WHITE);
					contentLabel.setTextSize(textSize);
					body.addView(contentLabel);
					
					final EditText contentEdit = new EditText(this);
					contentEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_white));
					LinearLayout.LayoutParams contentEditLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					contentEditLp.topMargin = scaleY(10);
					contentEdit.setLayoutParams(contentEditLp);
					// Equal minimum and maximum fix the box at five lines tall; longer text
					// scrolls inside it.
					contentEdit.setMinLines(5);
				    contentEdit.setMaxLines(5);
					contentEdit.setHint("请输入您的问题或建议…");
					contentEdit.setTextColor(Color.BLACK);
					contentEdit.setTextSize(textSize);
					// Places the text at the top of the five-line box rather than centring it
					// vertically.
					contentEdit.setGravity(Gravity.TOP);
					body.addView(contentEdit);
					
					TextView contactLabel = new TextView(this);
					LinearLayout.LayoutParams contactLabelLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					contactLabelLp.topMargin = scaleY(20);
					contactLabel.setLayoutParams(contactLabelLp);
					contactLabel.setBackgroundColor(Color.TRANSPARENT);
					contactLabel.setText("请输入您的联系方式，我们将及时解答您的问题（选填）：");
					contactLabel.setTextColor(Color.WHITE);
					contactLabel.setTextSize(textSize);
					body.addView(contactLabel);
					
					final EditText contactEdit = new EditText(this);
					contactEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_white));
					LinearLayout.LayoutParams contactEditLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					contactEditLp.topMargin = scaleY(10);
					contactEdit.setLayoutParams(contactEditLp);
					contactEdit.setMaxLines(1);
					contactEdit.setHint("请输入联系方式");
					contactEdit.setTextColor(Color.BLACK);
					contactEdit.setTextSize(textSize);
					body.addView(contactEdit);
					
					Button submit = new Button(this);			
		    		LinearLayout.LayoutParams submitLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    		// All four margins use the vertical factor, including left and right.
		    		submitLp.setMargins(
		    				scaleY(15),
		    				scaleY(35),
		    				scaleY(15),
		    				0);
		    		submit.setLayoutParams(submitLp);
		    		submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit));
		    		submit.setText("提交");
		    		submit.setTextColor(Color.WHITE);
		    		submit.setTextSize(titleTextSize);
		    		submit.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.e("box_dev", contentEdit.getText()+"   "+contactEdit.getText());
							// The text is read on the UI thread and captured as final strings,
							// because the worker thread below may not touch the EditText views.
							final String email = contactEdit.getText().toString();
							final String content = contentEdit.getText().toString();
							// Whitespace-only input counts as empty. Only the message is checked;
							// the contact may be empty.
							if(content!=null && !"".equals(content.trim())) {
								// The post runs on its own thread so the UI thread does not block
								// on the network.
								new Thread(new Runnable(){
			    					public void run() {
			    						HttpClient httpclient = new DefaultHttpClient();
			    					    HttpPost httppost = new HttpPost(AppConf.FEEDBACK_URL);
			    					    try {
			    					        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			    					        nameValuePairs.add(new BasicNameValuePair("email", email==null?"":email));
			    					        nameValuePairs.add(new BasicNameValuePair("content", content));
			    					        // Naming UTF-8 makes Chinese and other non-ASCII input
			    					        // percent-encode as UTF-8 bytes.
			    					        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			    					        // The response is not read, and both exceptions are
			    					        // only printed.
			    					        httpclient.execute(httppost);
			    					        
			    					    } catch (ClientProtocolException e) {
			    					        e.printStackTrace();
			    					    } catch (IOException e) {
			    					        e.printStackTrace();
			    					    }
			    					}
			    				}).start();
								// Runs right after start() without waiting for the request, so the
								// toast appears whatever the post's outcome.
								Toast.makeText(FeedbackActivity.this, "您的意见反馈已经发送，谢谢。", Toast.LENGTH_LONG).show();
								Intent i = new Intent(FeedbackActivity.this, SettingsActivity.class);
								// REORDER_TO_FRONT brings an existing SettingsActivity in this
								// task forward instead of stacking a new one; finish then removes
								// this form from the stack.
								i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(i);
								finish();
							}
							else {
								Toast.makeText(FeedbackActivity.this, "请输入反馈内容，谢谢。", Toast.LENGTH_SHORT).show();
							}
						}
		    			
		    		});
					body.addView(submit);
		
	}
}
