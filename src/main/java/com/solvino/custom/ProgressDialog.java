/*
 * Shows the dialog_progress layout in a dialog styled with R.style.Dialog. The Builder inflates
 * the layout when constructed, and create() sets it as the dialog's content. There are no setters,
 * so the layout alone decides what appears.
 */
package com.solvino.custom;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.solvino.R;

public class ProgressDialog extends Dialog {

	public ProgressDialog(@NonNull Context context) {
		super(context);
	}

	public ProgressDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder{
		private Context context;
		private View layout;
		public Builder(Context context) {
			this.context = context;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.dialog_progress, null);
		}

		public ProgressDialog create(){
			ProgressDialog dialog = new ProgressDialog(context,R.style.Dialog);
			dialog.setContentView(layout);
			return  dialog;
		}
	}
}
