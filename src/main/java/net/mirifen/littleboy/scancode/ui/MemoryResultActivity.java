/*
 * Shows a recognized number, passed in the "number" extra, in a centered window sized from the
 * screen. Confirm returns RESULT_OK with that text under "CarPlate" and sends the caller's
 * "APPParams" extra back. Restart closes the window without setting a result. Analytics sessions
 * are tracked in onResume and onPause.
 */
package net.mirifen.littleboy.scancode.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.mirifen.littleboy.LittleBoyApplication;
import net.mirifen.littleboy.R;

public class MemoryResultActivity extends Activity {
	private Button btn_confirm,btn_restart;
	private TextView number;
	String JsonDataParams;
	private boolean recogType;
	/**
	 * Taken from the application object, so it can be set while the field initializes, before
	 * onCreate runs.
	 */
	private SharedPreferences sharedPreferences = LittleBoyApplication.getInstance().getSharedPreferences("note_properties", MODE_PRIVATE);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memory_result);
		// Defaults to false when the caller gives no "recogType" extra.
		recogType = getIntent().getBooleanExtra("recogType", false);
		JsonDataParams = getIntent().getStringExtra("APPParams");


		//获取屏幕尺寸
		// 设置宽高
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		// The int cast truncates; a 1080×1920 screen gives a height of 864 and a width of 918.
		p.height = (int) (d.getHeight() * 0.45); //高度设置为屏幕的0.45
		p.width = (int) (d.getWidth() * 0.85);    //宽度设置为屏幕的0.85
		p.alpha = 1.0f;      //设置本身透明度
		// Zero leaves whatever is behind this window undimmed.
		p.dimAmount = 0.0f;      //设置黑暗度
		getWindow().setGravity(Gravity.CENTER);  //设置窗口居中
		getWindow().setAttributes(p);     //设置生效

		number = findViewById(R.id.plate_number);
		btn_confirm = findViewById(R.id.btn_confirm);
		btn_restart = findViewById(R.id.btn_restart);
		number.setText(getIntent().getCharSequenceExtra("number"));
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the view's text at the moment of the tap, not the original extra.
				String carPlate = number.getText().toString();
				Intent in = new Intent();
				in.putExtra("APPParams", getIntent().getExtras().getCharSequence("APPParams")); //原样带回调用方传入的参数
				in.putExtra("CarPlate", carPlate);
				MemoryResultActivity.this.setResult(Activity.RESULT_OK, in);
				MemoryResultActivity.this.finish();
			}

		});
		btn_restart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setResult is never called on this path, so the caller gets RESULT_CANCELED and
				// no data.
				MemoryResultActivity.this.finish();
			}
		});

	}

	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause must be paired, or the analytics session length is
		// wrong.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

}
