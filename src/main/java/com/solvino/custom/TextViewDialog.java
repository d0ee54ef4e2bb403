/*
 * Builds a message dialog with a title, an optional scrolling message, up to four extra text rows,
 * up to two buttons and a close button. Each row setter switches its view to VISIBLE, so rows that
 * are never set keep the visibility given by the layout. create() shows a button only when its
 * label is non-empty, forwards its clicks to the stored listener with the matching DialogInterface
 * constant, and binds the close button to dismiss.
 */
package com.solvino.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvino.R;

public class TextViewDialog extends Dialog {

	public TextViewDialog(@NonNull Context context) {
		super(context);
	}

	public TextViewDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
	}

	public static class Builder {
		private Context context;
		private View layout;
		private TextView tv_title;
		private TextView tv_message;
		private TextView tv_one;
		private TextView tv_two;
		private TextView tv_thr;
		private TextView tv_fou;
		private Button negativiButton;
		private Button positiveButton;
		private ImageButton cancelButton;

		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativiButtonClickListener;

		public Builder(Context context) {
			this.context = context;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.dialog_textview, null);
			tv_title = (TextView) layout.findViewById(R.id.tv_title);
			tv_message = (TextView) layout.findViewById(R.id.tv_message);
			tv_one = (TextView) layout.findViewById(R.id.tv_one);
			tv_two = (TextView) layout.findViewById(R.id.tv_two);
			tv_thr = (TextView) layout.findViewById(R.id.tv_thr);
			tv_fou = (TextView) layout.findViewById(R.id.tv_fou);

			negativiButton = (Button) layout.findViewById(R.id.negativeButton);
			positiveButton = (Button) layout.findViewById(R.id.positiveButton);
			cancelButton = (ImageButton) layout.findViewById(R.id.cancelButton);
		}

		public Builder setTitle(String title) {
			tv_title.setText(title);
			return this;
		}

		/**
		 * Forces the message visible and enables ScrollingMovementMethod, so text longer than the
		 * view can be scrolled by dragging.
		 */
		public Builder setMessage(String message) {
			tv_message.setVisibility(View.VISIBLE);
			tv_message.setText(message);
			tv_message.setMovementMethod(ScrollingMovementMethod.getInstance());
			return this;
		}

		/**
		 * Returns the view's current text, which is whatever the last setMessage call wrote or the
		 * layout's own text if it was never called.
		 */
		public String getMessage() {
			return tv_message.getText().toString();
		}
		/**
		 * Each row setter makes its view visible before setting text, so even an empty string
		 * produces a shown, blank row.
		 */
		public Builder setOne(String one) {
			tv_one.setVisibility(View.VISIBLE);
			tv_one.setText(one);
			return this;
		}

		public String getOne() {
			return tv_one.getText().toString();
		}
		public Builder setTwo(String two) {
			tv_two.setVisibility(View.VISIBLE);
			tv_two.setText(two);
			return this;
		}

		public String getTwo() {
			return tv_two.getText().toString();
		}
		public Builder setThr(String thr) {
			tv_thr.setVisibility(View.VISIBLE);
			tv_thr.setText(thr);
			return this;
		}

		public String getThr() {
			return tv_thr.getText().toString();
		}
		public Builder setFou(String fou) {
			tv_fou.setVisibility(View.VISIBLE);
			tv_fou.setText(fou);
			return this;
		}

		public String getFou() {
			return tv_fou.getText().toString();
		}

		/**
		 * The label also acts as the switch in create(): an empty string hides this button and its
		 * listener is never called.
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveButton.setText(text);
			positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativiButton(String text, DialogInterface.OnClickListener listener) {
			negativiButton.setText(text);
			negativiButtonClickListener = listener;
			return this;
		}

		public TextViewDialog create() {
			final TextViewDialog dialog =new TextViewDialog(context,R.style.Dialog);
			// An empty label hides the button. Otherwise a click calls the listener with the
			// dialog and BUTTON_POSITIVE. The dialog is not dismissed here; the listener decides.
			if (positiveButton.getText().toString()!=null && !positiveButton.getText().toString().equals("")){
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						positiveButtonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
					}
				});
			}else{
				positiveButton.setVisibility(View.GONE);
			}
			// Same rule for the negative button, which reports BUTTON_NEGATIVE to its own
			// listener.
			if (negativiButton.getText().toString()!=null && !negativiButton.getText().toString().equals("")){
				negativiButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						negativiButtonClickListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}else{
				negativiButton.setVisibility(View.GONE);
			}
			// The close icon always dismisses the dialog without calling either button listener.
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
