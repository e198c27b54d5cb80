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

/**
 * Feedback form built entirely in code. Layout sizes are scaled against a 480x854 reference
 * screen, read from BoxApp.screenWidth and BoxApp.screenHeight.
 */
public class FeedbackActivity extends Activity {

	private float scaleFactorX,scaleFactorY;
	private int titleTextSize = 18;
	private int textSize = 14;
	
	private int getScreenWidth() {
		return BoxApp.screenWidth;
	}
	
	private int getScreenHeight() {
		return BoxApp.screenHeight;
	}
	
	/**
	 * The cast truncates toward zero. On a 320-wide screen the factor is 0.667, so scale(15) gives
	 * 10.
	 */
	private int scale(int fullSize) {
		return (int)(fullSize * scaleFactorX);
	}
	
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
		// On a 480x854 screen both factors are 1 and sizes stay unchanged. If BoxApp's sizes are
		// still 0 here, every scaled size becomes 0.
		scaleFactorX = getScreenWidth() / 480f;
		scaleFactorY = getScreenHeight() / 854f;
		
		// Only a width of exactly 240 gets the smaller text. Every other width keeps 18 and 14.
		if(getScreenWidth()==240) {
			titleTextSize = 15;
			textSize = 11;
		}
		
		// This must come before setContentView below, or the window feature request throws.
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
			
			ScrollView bodySv = new ScrollView(this);
			bodySv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			feedback.addView(bodySv);
			
				LinearLayout body = new LinearLayout(this);
				body.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				body.setOrientation(LinearLayout.VERTICAL);
				body.setBackgroundColor(Color.TRANSPARENT);
				body.setPadding(scale(15), scaleY(10), scale(15), 0);
				bodySv.addView(body);
				
				
					TextView tv0 = new TextView(this);
					LinearLayout.LayoutParams tv0Lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					tv0Lp.topMargin = scaleY(10);
					tv0.setLayoutParams(tv0Lp);
					tv0.setBackgroundColor(Color.TRANSPARENT);
					tv0.setText("如果您在使用中遇到任何问题，或是有什么改进意见，请反馈给我们，谢谢！");
					tv0.setTextColor(Color.WHITE);
					tv0.setTextSize(textSize);
					body.addView(tv0);
					
					final EditText et0 = new EditText(this);
					et0.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_white));
					LinearLayout.LayoutParams et0Lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					et0Lp.topMargin = scaleY(10);
					et0.setLayoutParams(et0Lp);
					et0.setMinLines(5);
				    et0.setMaxLines(5);
					et0.setHint("请输入您的问题或建议…");
					et0.setTextColor(Color.BLACK);
					et0.setTextSize(textSize);
					et0.setGravity(Gravity.TOP);
					body.addView(et0);
					
					TextView tv1 = new TextView(this);
					LinearLayout.LayoutParams tv1Lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					tv1Lp.topMargin = scaleY(20);
					tv1.setLayoutParams(tv1Lp);
					tv1.setBackgroundColor(Color.TRANSPARENT);
					tv1.setText("请输入您的联系方式，我们将及时解答您的问题（选填）：");
					tv1.setTextColor(Color.WHITE);
					tv1.setTextSize(textSize);
					body.addView(tv1);
					
					final EditText et1 = new EditText(this);
					et1.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_white));
					LinearLayout.LayoutParams et1Lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					et1Lp.topMargin = scaleY(10);
					et1.setLayoutParams(et1Lp);
					et1.setMaxLines(1);
					et1.setHint("请输入联系方式");
					et1.setTextColor(Color.BLACK);
					et1.setTextSize(textSize);
					body.addView(et1);
					
					Button submit = new Button(this);			
		    		LinearLayout.LayoutParams submitLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    		// All four margins use the vertical factor, including the horizontal ones.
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
							Log.e("box_dev", et0.getText()+"   "+et1.getText());
							final String email = et1.getText().toString();
							final String content = et0.getText().toString();
							// Empty or whitespace-only feedback is rejected with a short toast.
							// The contact field is optional and may be sent empty.
							if(content!=null && !"".equals(content.trim())) {
								// The POST runs off the main thread so the UI does not block on
								// the network. Nothing waits for it: the toast and navigation
								// below run at once, and failures are only printed.
								new Thread(new Runnable(){
			    					public void run() {
			    						HttpClient httpclient = new DefaultHttpClient();
			    					    HttpPost httppost = new HttpPost(AppConf.FEEDBACK_URL);
			    					    try {
			    					        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			    					        nameValuePairs.add(new BasicNameValuePair("email", email==null?"":email));
			    					        nameValuePairs.add(new BasicNameValuePair("content", content));
			    					        // UTF-8 is set explicitly so the Chinese form text is
			    					        // encoded correctly in the request body.
			    					        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			    					        httpclient.execute(httppost);
			    					        
			    					    } catch (ClientProtocolException e) {
			    					        e.printStackTrace();
			    					    } catch (IOException e) {
			    					        e.printStackTrace();
			    					    }
			    					}
			    				}).start();
								Toast.makeText(FeedbackActivity.this, "您的意见反馈已经发送，谢谢。", Toast.LENGTH_LONG).show();
								Intent i = new Intent(FeedbackActivity.this, SettingsActivity.class);
								// REORDER_TO_FRONT brings an existing SettingsActivity forward
								// instead of stacking a new one. finish() then removes this screen
								// from the back stack.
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
