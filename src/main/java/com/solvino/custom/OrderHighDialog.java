/*
 * Builds a dialog that shows order details as up to nine text rows. It also has an optional reason
 * spinner with a free-text field, up to two action buttons and a close button. The Builder's
 * setters write text straight into the inflated views and its getters read it back, so the views
 * themselves hold that state. create() hides every row left empty and decides from userlevel and
 * setContentHint whether the reason area shows. It also wires the spinner, the text field and the
 * buttons. getContent() reflects the spinner only after create() has installed the selection
 * listener.
 */
package com.solvino.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvino.R;

public class OrderHighDialog extends Dialog {

	public OrderHighDialog(@NonNull Context context) {
		super(context);
	}

	public OrderHighDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
	}

	public static class Builder {
		/**
		 * Compared with "2" in create() by calling equals on it, so it must be non-null.
		 */
		private String userlevel;
		/**
		 * Latest spinner selection, written only by the selection listener set up in create().
		 * Until that listener fires it stays empty, and getContent() returns an empty string.
		 */
		private String backResources = "";
		/**
		 * Set only by setContentHint. While it is false, create() hides both the reason area and
		 * the text field.
		 */
		private boolean isShowEdit = false;
		private Context context;
		private View layout;
		private TextView tv_title;
		private TextView tv_company;
		private TextView tv_kd;
		private TextView tv_one;
		private TextView tv_two;
		private TextView tv_thr;
		private TextView tv_fou;
		private TextView tv_fiv;
		private TextView tv_six;
		private TextView tv_sev;
		private LinearLayout lin_res;

		private Spinner spinner;
		private EditText et_content;
		private Button positiveButton;
		private Button negativiButton;
		private ImageButton cancelButton;

		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private DialogInterface.OnMultiChoiceClickListener spinnerListener;

		public Builder(Context context, String userlevel) {
			this.context = context;
			this.userlevel = userlevel;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.dialog_order_high, null);
			tv_title = (TextView) layout.findViewById(R.id.tv_title);
			tv_company = (TextView) layout.findViewById(R.id.tv_company);
			tv_kd = (TextView) layout.findViewById(R.id.tv_kd);
			tv_one = (TextView) layout.findViewById(R.id.tv_one);
			tv_two = (TextView) layout.findViewById(R.id.tv_two);
			tv_thr = (TextView) layout.findViewById(R.id.tv_thr);
			tv_fou = (TextView) layout.findViewById(R.id.tv_fou);
			tv_fiv = (TextView) layout.findViewById(R.id.tv_fiv);
			tv_six = (TextView) layout.findViewById(R.id.tv_six);
			tv_sev = (TextView) layout.findViewById(R.id.tv_sev);
			lin_res = (LinearLayout) layout.findViewById(R.id.lin_res);

			spinner = (Spinner) layout.findViewById(R.id.sp_res);
			et_content = (EditText) layout.findViewById(R.id.et_content);
			positiveButton = (Button) layout.findViewById(R.id.positiveButton);
			negativiButton = (Button) layout.findViewById(R.id.negativeButton);
			cancelButton = (ImageButton) layout.findViewById(R.id.cancelButton);
		}

		/**
		 * 设置标题
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			tv_title.setText(title);
			return this;
		}

		/**
		 * 寄件公司
		 * @param company
		 * @return
		 */
		public Builder setCompany(String company){
			tv_company.setText(company);
			return this;
		}

		/**
		 * 获取公司
		 * @return
		 */
		public String getCompany(){
			// Each getter reads the view's live text. create() uses these getters to decide which
			// rows to hide, so the setters must be called before create().
			return tv_company.getText().toString();
		}

		/**
		 * 快递名称
		 * @param kdmc
		 * @return
		 */
		public Builder setKdmc(String kdmc){
			tv_kd.setText(kdmc);
			return this;
		}

		/**
		 * 获取快递名称
		 * @return
		 */
		public String getKdmc(){
			return tv_kd.getText().toString();
		}

		/**
		 * 下单编号
		 * @param one
		 * @return
		 */
		public Builder setOne(String one) {
			tv_one.setText(one);
			return this;
		}

		/**
		 * 获取下单编号
		 * @return
		 */
		public String getOne(){
			return tv_one.getText().toString();
		}

		/**
		 * 物品
		 * @param two
		 * @return
		 */
		public Builder setTwo(String two) {
			tv_two.setText(two);
			return this;
		}

		/**
		 * 获取物品
		 * @return
		 */
		public String getTwo(){
			return tv_two.getText().toString();
		}

		/**
		 * 备货编号
		 * @param thr
		 * @return
		 */
		public Builder setThr(String thr) {
			tv_thr.setText(thr);
			return this;
		}

		/**
		 * 获取备货编号
		 * @return
		 */
		public String getThr(){
			return tv_thr.getText().toString();
		}

		/**
		 * 联系人
		 * @param fou
		 * @return
		 */
		public Builder setFou(String fou) {
			tv_fou.setText(fou);
			return this;
		}

		/**
		 * 获取联系人
		 * @return
		 */
		public String getFou(){
			return tv_fou.getText().toString();
		}

		/**
		 * 联系方式
		 * @param fiv
		 * @return
		 */
		public Builder setFiv(String fiv){
			tv_fiv.setText(fiv);
			return this;
		}

		/**
		 * 获取联系电话
		 * @return
		 */
		public String getFiv(){
			return tv_fiv.getText().toString();
		}

		/**
		 * 打印编号
		 * @param six
		 * @return
		 */
		public Builder setSix(String six){
			tv_six.setText(six);
			return this;
		}

		/**
		 * 获取打印编号
		 * @return
		 */
		public String getSix(){
			return tv_six.getText().toString();
		}

		/**
		 * 获取取件地址
		 * @return
		 */
		public String getSev(){
			return tv_sev.getText().toString();
		}

		/**
		 * 取件地址
		 * @param sev
		 * @return
		 */
		public Builder setSev(String sev){
			tv_sev.setText(sev);
			return this;
		}

		/**
		 * 编辑框 hint
		 * @param contentHint
		 * @return
		 */
		public Builder setContentHint(String contentHint){
			// Calling this is the only way to enable the reason area, even with an empty hint; the
			// hint text itself is never checked.
			et_content.setHint(contentHint);
			isShowEdit = true;
			return this;
		}


		/**
		 * 确定按钮
		 * @param text
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener){
			// The label also works as the on switch: create() hides the button when the label is
			// empty and wires the click only otherwise. The listener is stored here and called
			// later from the click handler that create() installs.
			positiveButton.setText(text);
			positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 取消按钮
		 * @param text
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener){
			negativiButton.setText(text);
			negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 返回信息
		 * @return
		 */
		public String getContent(){
			// When the 其他 entry is chosen, the typed text is appended, e.g. "其他:破损". Each call
			// reads the text as it is then.
			if (backResources.equals("其他")){
				return backResources+":"+et_content.getText().toString();
			}
			return backResources;
		}

		public OrderHighDialog create(){
			final OrderHighDialog dialog = new OrderHighDialog(context,R.style.MyDialogStyle);
			//没有内容的条目隐藏
			if (getCompany() == null || getCompany().equals("")){
				tv_company.setVisibility(View.GONE);
			}
			if (getKdmc() == null || getKdmc().equals("")){
				tv_kd.setVisibility(View.GONE);
			}
			if (getOne() == null || getOne().equals("")){
				tv_one.setVisibility(View.GONE);
			}
			if (getTwo() == null || getTwo().equals("")){
				tv_two.setVisibility(View.GONE);
			}
			if (getThr() == null || getThr().equals("")){
				tv_thr.setVisibility(View.GONE);
			}
			if (getFou() == null || getFou().equals("")){
				tv_fou.setVisibility(View.GONE);
			}
			if (getFiv() == null || getFiv().equals("")){
				tv_fiv.setVisibility(View.GONE);
			}
			if (getSix() == null || getSix().equals("")){
				tv_six.setVisibility(View.GONE);
			}
			if (getSev() == null || getSev().equals("")){
				tv_sev.setVisibility(View.GONE);
			}
			//2级账号隐藏该布局
			if (userlevel.equals("2")){
				lin_res.setVisibility(View.GONE);
			}

			if (!isShowEdit){
				lin_res.setVisibility(View.GONE);
				et_content.setVisibility(View.GONE);
			}

			// Records every selection in backResources for getContent(). The text field is shown
			// only while the 其他 entry is selected and hidden for any other entry. The cast assumes
			// the spinner's items are Strings.
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapter, View view, int i, long l) {
					String selectedStr =(String) spinner.getSelectedItem();
					if (selectedStr.equals("其他")){
						et_content.setVisibility(View.VISIBLE);
					}else {
						et_content.setVisibility(View.GONE);
					}
					backResources = selectedStr;
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});
			//触摸编辑框时阻止父布局拦截滑动事件
			et_content.setOnTouchListener(new View.OnTouchListener() {
				// ACTION_DOWN and ACTION_MOVE ask the parent not to intercept, and ACTION_UP
				// releases that request so the parent can scroll again. Returning false leaves
				// every event to the EditText's own handling.
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						view.getParent().requestDisallowInterceptTouchEvent(true);
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						view.getParent().requestDisallowInterceptTouchEvent(true);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						view.getParent().requestDisallowInterceptTouchEvent(false);
					}
					return false;
				}
			});
			//设置点击事件
			if (positiveButton.getText().toString()!=null && !positiveButton.getText().toString().equals("")){
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						positiveButtonClickListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
					}
				});
			}else{
				positiveButton.setVisibility(View.GONE);
			}
			// Same rule for the negative button, which reports BUTTON_NEGATIVE.
			if (negativiButton.getText().toString()!=null && !negativiButton.getText().toString().equals("")){
				negativiButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						negativeButtonClickListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
					}
				});
			}else{
				negativiButton.setVisibility(View.GONE);
			}
			// The close icon always dismisses the dialog and notifies neither button listener.
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}

	}
}
