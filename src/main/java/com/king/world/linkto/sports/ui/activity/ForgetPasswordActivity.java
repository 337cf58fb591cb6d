/*
 * Lets a user request a password reset by email or by phone number, with one input field shared by
 * both modes and the mode held in type. Typing is debounced through myHandler: each change
 * reschedules delayRun, which checks the latest text and enables or disables the next button.
 * Pressing next checks the trimmed text again, shows a blocking progress dialog and calls
 * UserController.checkEmail; a result of "0" opens VerificationCodeActivity. initEventAndData
 * reads the starting mode from the intent and attaches the watcher, and both rely on the views
 * bound in onViewCreated.
 */
package com.king.world.linkto.sports.ui.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavan.library.system.widget.MaterialDialog;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.BaseUIHandler;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.controller.UserController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_email, btn_phone, btn_next, btn_right;
	private ImageView iv_back, iv_del_email;
	private TextView tv_title;
	private EditText ed_email;
	private View v_line;
	private int type = 0; // 0:email 1:phone
	private MaterialDialog mMaterialDialog;
	private MyHandler myHandler = new MyHandler(this);
	/**
	 * Latest raw text from the watcher, read by delayRun. Unlike the click path it is not trimmed,
	 * so a trailing space fails both checks here.
	 */
	private String email;
	/**
	 * Reaches the activity through ref and returns early once the activity is gone or finishing;
	 * delayRun is also posted on this handler.
	 */
	private static class MyHandler extends BaseUIHandler<ForgetPasswordActivity> {
		public MyHandler(ForgetPasswordActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ForgetPasswordActivity activity = ref.get();
			if (activity != null){
				if (activity.isFinishing()){
					return;
				}
				switch (msg.what) {

					}
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.retrieve_password));
		tv_title.setVisibility(View.VISIBLE);
		btn_next = (Button) findViewById(R.id.btn_next);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		btn_next.setOnClickListener(this);
		// Next starts disabled and stays so until delayRun accepts the input.
		btn_next.setBackgroundResource(R.mipmap.login_btn_login_disable);
		btn_next.setEnabled(false);

		iv_del_email = (ImageView) findViewById(R.id.iv_del_email);
		btn_email = (Button) findViewById(R.id.btn_email);
		btn_phone = (Button) findViewById(R.id.btn_phone);
		v_line = findViewById(R.id.v_line);
		ed_email = (EditText) findViewById(R.id.ed_email);

		iv_back.setOnClickListener(this);
		btn_email.setOnClickListener(this);
		btn_phone.setOnClickListener(this);
		iv_del_email.setOnClickListener(this);
	}

	@Override
	protected void initToolbar() {

	}

	@Override
	protected void initEventAndData() {
		init();
		showForgetByType();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_next:
			// Trimmed copy that shadows the field. Validation repeats here because next can still
			// be enabled from an earlier text while a newer edit waits out its 800 ms delay.
			String email = ed_email.getText().toString().trim();
			if (TextUtils.isEmpty(email)) {
				if (type == 0) {
					Toast.makeText(this, getString(R.string.email_not_null), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, getString(R.string.phone_not_null), Toast.LENGTH_SHORT).show();
				}
				return;
			}
			// Only the check for the current mode applies: a phone number typed in email mode
			// fails the first test, and in phone mode the email test is skipped.
			if (!emailFormat(email) && type == 0) {
				Toast.makeText(this, getString(R.string.email_error), Toast.LENGTH_SHORT).show();
				return;
			} else if (!checkPhoneNum(email) && type == 1) {
				Toast.makeText(this, getString(R.string.phone_error), Toast.LENGTH_SHORT).show();
				return;
			}
			// A touch outside cannot cancel the dialog, so it stays up until one of the two
			// callbacks dismisses it.
			mMaterialDialog = new MaterialDialog(this);
			View view = LayoutInflater.from(this).inflate(R.layout.progressbar_item, null);

			mMaterialDialog.setCanceledOnTouchOutside(false);
			mMaterialDialog.setView(view).show();

			UserController controller = new UserController();
			// The same call runs in both modes, with whatever text was entered.
			controller.checkEmail(email, new UserController.UserCallbackListener() {
				@Override
				public void onSuccess(Object result) {
					if (mMaterialDialog != null){
						mMaterialDialog.dismiss();
					}
					if ("0".equals((String) result)) {
						Intent intent = new Intent(ForgetPasswordActivity.this, VerificationCodeActivity.class);
						intent.putExtra("email", email);
						intent.putExtra("type", 1);
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.email_not_registered), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFail(String error) {
					if (mMaterialDialog != null){
						mMaterialDialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.btn_email:
			// The text is cleared only on a real mode change. Clearing fires the watcher, so
			// delayRun later disables next for the empty field. Pressing the mode that is already
			// active keeps the text but still resets codeLastTime.
			if (type == 1) {
				type = 0;
				ed_email.setText("");
			}
			ed_email.setHint(R.string.plz_input_email);
			ed_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			btn_email.setTextColor(getResources().getColor(R.color.text_black));
			btn_phone.setTextColor(getResources().getColor(R.color.text_light_black));
			MyApplication.codeLastTime = 0L;
			break;
		case R.id.btn_phone:
			if (type == 0) {
				type = 1;
				ed_email.setText("");
			}
			ed_email.setHint(R.string.enter_phone_num);
			ed_email.setInputType(InputType.TYPE_CLASS_PHONE);
			btn_email.setTextColor(getResources().getColor(R.color.text_light_black));
			btn_phone.setTextColor(getResources().getColor(R.color.text_black));
			MyApplication.codeLastTime = 0L;
			break;
		case R.id.iv_del_email:
			ed_email.setText("");
			break;
		default:
			break;
		}
	}

	public void init() {
		ed_email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (delayRun != null) {
					// 每次editText有变化的时候，则移除上次发出的延迟线程
					myHandler.removeCallbacks(delayRun);
				}
				// Example: typing a, b and c less than 800 ms apart leaves a single pending run,
				// and that run sees abc.
				email = s.toString();
				// 延迟800ms，如果不再输入字符，则执行该线程的run方法
				myHandler.postDelayed(delayRun, 800);
			}
		});
	}

	/**
	 * Runs on myHandler after the pause. It enables next only when the check for the current mode
	 * passes, and it shows the delete icon for any non-empty text, even text that fails the check.
	 */
	private Runnable delayRun = new Runnable() {

		@Override
		public void run() {
			if (type == 0) {
				if (emailFormat(email)) {
					btn_next.setEnabled(true);
					btn_next.setBackgroundResource(R.mipmap.login_btn_login_able);
					v_line.setBackgroundColor(getResources().getColor(R.color.black));
					iv_del_email.setVisibility(View.VISIBLE);
				} else {
					btn_next.setEnabled(false);
					if (TextUtils.isEmpty(email)) {
						iv_del_email.setVisibility(View.GONE);
					} else {
						iv_del_email.setVisibility(View.VISIBLE);
					}
					btn_next.setBackgroundResource(R.mipmap.login_btn_login_disable);
					v_line.setBackgroundColor(getResources().getColor(R.color.line_gray));
				}
			} else {
				if (checkPhoneNum(email)) {
					btn_next.setEnabled(true);
					btn_next.setBackgroundResource(R.mipmap.login_btn_login_able);
					v_line.setBackgroundColor(getResources().getColor(R.color.black));
					iv_del_email.setVisibility(View.VISIBLE);
				} else {
					btn_next.setEnabled(false);
					if (TextUtils.isEmpty(email)) {
						iv_del_email.setVisibility(View.GONE);
					} else {
						iv_del_email.setVisibility(View.VISIBLE);
					}
					btn_next.setBackgroundResource(R.mipmap.login_btn_login_disable);
					v_line.setBackgroundColor(getResources().getColor(R.color.line_gray));
				}
			}

		}
	};

	/**
	 * 从忘记密码点进来，显示是何种类型的页面
	 */
	private void showForgetByType() {
		// The default is the current value 0, so a missing extra opens email mode; only 1 selects
		// the phone hint and styling.
		type = getIntent().getIntExtra("type", type);
		if (type == 1) {
			ed_email.setHint(R.string.enter_phone_num);
			ed_email.setInputType(InputType.TYPE_CLASS_PHONE);
			btn_email.setTextColor(getResources().getColor(R.color.text_light_black));
			btn_phone.setTextColor(getResources().getColor(R.color.text_black));
		} else {
			ed_email.setHint(R.string.plz_input_email);
			ed_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			btn_email.setTextColor(getResources().getColor(R.color.text_black));
			btn_phone.setTextColor(getResources().getColor(R.color.text_light_black));
		}

	}

	/**
	 * 大概效验邮箱格式，50以内，^([a-z0-9_\\.-]+)@([\\da-z\\.-]+)\\.([a-z\\.]{2,6})$
	 * 
	 * @param email
	 *            邮箱
	 * @return true-email格式合理 false-email不合理
	 */
	private boolean emailFormat(String email) {
		if (TextUtils.isEmpty(email)) {
			return false;
		} else if (!email.contains("@")) {
			return false;
		} else if (email.length() > 50) {
			return false;
		} else if (email.endsWith(".")) {
			return false;
		} else if (email.contains("..")) {
			return false;
		}
		// Letters match in either case, and the part after the last dot must be 2 to 6 letters or
		// dots.
		String strPartton = "^([a-z0-9_\\.-]+)@([\\da-z\\.-]+)\\.([a-z\\.]{2,6})$";
		Pattern pattern = Pattern.compile(strPartton, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	// 正则表达式
	private boolean checkPhoneNum(String mobiles) {
		// Accepts exactly 11 digits: a three-digit prefix from the listed ranges followed by eight
		// more digits. Example: 13912345678 matches (13, then 9, then eight digits); 12912345678
		// does not, and any plus sign, space or dash makes the match fail.
		String telRegex = "^((13[0-9])|(14[579])|(15([0-3]|[5-9]))|(17[0135678])|(18[0135-9])|(19[89]))\\d{8}$";
		return Pattern.compile(telRegex).matcher(mobiles).matches();
	}

}
