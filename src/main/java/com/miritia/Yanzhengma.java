/*
 * Checks a code the user types against a code held in yanzhengma, first taken from the launching
 * Intent and replaced whenever the resend button fetches a fresh one from the server on a
 * background thread. On a match it opens Biaobai with telnumber. A Timer posts the shrinking jishi
 * value each second to handler, which updates the countdown text on the main thread. At zero,
 * handler re-enables the resend button.
 */
package com.miritia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Yanzhengma extends Activity {	
	private EditText et_verificationcode;
	private EditText et_password;	
	private RelativeLayout send_verificationcode;
	private RelativeLayout next;	
	private String enterverificationcode;
	private String receiveverificationcode;		
	Intent intent;
	volatile String yanzhengma;
	private String phone;
	private String telnumber;
	int jishi=60;
	private Timer timer;
	private TextView tv;
	private TextView chongfatext;
	

	
	/**
	 * Runs on the main thread, so timer threads touch views only through it. msg.what carries the
	 * seconds left. Starting from jishi=60, the first tick shows "60秒" and the 61st tick sends 0.
	 * That 0 restores the button and cancels the current timer, so no negative counts are shown.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				send_verificationcode.setEnabled(true);
				chongfatext.setText("重新发送验证码");
				send_verificationcode.setBackgroundResource(R.drawable.bluecolorcorner);
				timer.cancel();
			} else {
				chongfatext.setText(msg.what+"秒");
				send_verificationcode.setEnabled(false);
				
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_secondstep);
		intent=getIntent();
		yanzhengma = intent.getStringExtra("yanzhengma");
		telnumber = intent.getStringExtra("telnumber");
		send_verificationcode = findViewById(R.id.register2_bosdclick);
		et_verificationcode = findViewById(R.id.register2_bosdet1);
		chongfatext=findViewById(R.id.chongfatext);
		next = findViewById(R.id.register2_bt2);
		

		
	// The delay is 0, so the first tick fires at once and the button is disabled from the start.
	timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(jishi--);// 向Handler发送消息，
			}
		}, 0, 1000);
		
		


		
		
		
		
		

		send_verificationcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				new Thread() {
					@Override
					public void run() {
						try {
							// The fetch runs off the main thread because it does network I/O. If
							// Connecting throws, the exception is only printed and the previous
							// code stays valid.
							yanzhengma=Connecting();
							System.out.println("chongfayanzhengma:"+yanzhengma);
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
				// Resetting before the new timer starts makes each resend count down a full 60
				// seconds again.
				jishi=60;
				
				send_verificationcode.setEnabled(false);
				send_verificationcode.setBackgroundResource(R.drawable.graycolorcorner);
				// A fresh Timer is created because the old one may already be cancelled, and a
				// cancelled Timer rejects new tasks.
				timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						handler.sendEmptyMessage(jishi--);// 向Handler发送消息，
					}
				}, 0, 1000);

				
			}
		});

		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				enterverificationcode = et_verificationcode.getText()
						.toString();
				// The comparison is exact and case-sensitive. If no code was passed in or fetched,
				// yanzhengma is null and every input fails.
				if (enterverificationcode.equals(yanzhengma)) {
					Intent intent = new Intent(Yanzhengma.this, Biaobai.class);
					intent.putExtra("telnumber", telnumber);
					startActivity(intent);
				} else
					Toast.makeText(Yanzhengma.this, "验证码输入错误！",
							Toast.LENGTH_SHORT).show();
			}

		});
		
	
	}
	
	protected String Connecting() throws ParseException, IOException {
		// The host comes from the "server" system property when set. The GET request sends
		// telnumber as an unencoded query parameter.
		String path = System.getProperty("server", "http://203.0.113.10:8080") + "/YuanLaiAiAppServers/verify_servlet";
		String params = "telnumber=" + telnumber;
		String uri = path + "?" + params;
		System.out.println("输入数据：" + phone);
		String result = new String();
		System.out.println("1");
		// 创建一个http请求对象
		HttpGet httpRequest = new HttpGet(uri);
		System.out.println("2");
		// 创建httpclient对象
		HttpClient httpClient = new DefaultHttpClient();
		// 获取相应信息
		HttpResponse response = httpClient.execute(httpRequest);
		System.out.println("3");
		// 判断是否请求成功
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			System.out.println("4");
			// 获得响应信息
			result = EntityUtils.toString(response.getEntity());
			System.out.println("result" + result);

		} else {
			System.out.println("抱歉，网络连接失败，请检查网络状况");
			// Any non-200 status becomes an IOException, so callers never receive an error body as
			// a code.
			throw new IOException();
		}

		return result;

	}

	@Override
	public void onDestroy() {
		// Stops the timer thread so it no longer posts ticks after the activity is gone.
		if (timer != null) {
			
			timer.cancel();
		}

		super.onDestroy();
	}
	
	//屏蔽按键返回 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The first back press skips super's handling, so the activity is not finished. Repeats
	    // and other keys go through to super.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        // 是否触发按键为back键
	        return false;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }

	}
	
}
