/*
 * Builds a dialog that lists string entries, marks one as selected by default, and can show a
 * search box above the list. Builder setters only store settings; create() applies them to the
 * inflated views. create() also attaches a SearchViewDialogAdapter built from the entries. It
 * routes item clicks and search text to a SearchViewListener and passes along the adapter, so the
 * listener can work with what the list shows.
 */
package com.solvino.custom;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.solvino.R;
import com.solvino.adapter.SearchViewDialogAdapter;
import com.solvino.listener.SearchViewListener;

public class SearchViewDialog extends Dialog {

	public SearchViewDialog(@NonNull Context context) {
		super(context);
	}

	public SearchViewDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder{
		private String TAG = "SearchViewDialog";
		private Context context;
		private View convertView;
		private TextView tv_title;
		private SearchView sv_search;
		private ListView lv_list;
		private Button cancelButton;

		/**
		 * When this is null, create() sets no adapter and wires neither the item-click nor the
		 * query listener.
		 */
		private String[] name;//集合
		/**
		 * Passed to the adapter and used to scroll the list to that position. It stays 0 unless
		 * set.
		 */
		private int selectedName;//默认选中哪个
		private boolean isShowing = true;//默认显示搜索框

		private String mDefaultSearch;//默认搜索文字

		private SearchViewListener searchViewListener;

		public Builder(Context context) {
			this.context = context;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.dialog_searchview, null);
			tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			sv_search = (SearchView) convertView.findViewById(R.id.sv_search);
			lv_list = (ListView) convertView.findViewById(R.id.lv_list);
			cancelButton = (Button) convertView.findViewById(R.id.cancelButton);
		}

		public Builder setTitle(String title){
			tv_title.setText(title);
			return this;
		}
		public Builder setName(String[] name){
			this.name = name;
			return this;
		}
		public Builder setSelectedName(int selectedName){
			this.selectedName = selectedName;
			return this;
		}
		public Builder isShowSearch(boolean isShowing){
			this.isShowing = isShowing;
			return  this;
		}
		/**
		 * 搜索框默认搜索什么
		 * @param defaultSearch
		 * @return
		 */
		public Builder setSearchDefault(String defaultSearch){
			this.mDefaultSearch = defaultSearch;
			return this;
		}
		public Builder setOnClickListener(SearchViewListener listener){
			searchViewListener = listener;
			return this;
		}
		public SearchViewDialog create(){
			// The default query is set with submit false, so no submit happens. The query listener
			// is installed later in create(), so this text reaches no listener.
			if (isShowing){
				sv_search.setVisibility(View.VISIBLE);
				if (mDefaultSearch!=null){
					Log.d(TAG,"搜索框默认值："+mDefaultSearch);
					sv_search.setQuery(mDefaultSearch,false);
				}
			}else{
				sv_search.setVisibility(View.GONE);
			}
			final SearchViewDialog dialog = new SearchViewDialog(context,R.style.MyDialogStyleNoAnim);
			if (name!=null){
				// The list wraps its content only when the search box is hidden and there are at
				// most five entries. For example, 3 entries without search shrink the list, while
				// 6 entries, or any count with search shown, keep the layout's own height.
				if (!isShowing && name.length<=5 ){//条目较少时列表高度自适应
					lv_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				final SearchViewDialogAdapter adapter = new SearchViewDialogAdapter(context,name,selectedName);
				lv_list.setAdapter(adapter);
				lv_list.setSelection(selectedName);//定位到默认选中项
				// Without a listener the list still shows, but item clicks and typed queries are
				// not handled. Clicks pass the dialog so the listener can dismiss it.
				if (searchViewListener!=null){
					lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
							searchViewListener.onItemClick(dialog,i);
						}
					});
					sv_search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
						@Override
						public boolean onQueryTextSubmit(String query) {
							// 当点击搜索按钮时触发该方法
							sv_search.clearFocus();//提交搜索时清除焦点
							// Returning true tells SearchView the submit has been handled, so it
							// takes no default action of its own.
							searchViewListener.onSearchFor(query,adapter);
							return true;
						}

						@Override
						public boolean onQueryTextChange(String newText) {
							// 当搜索内容改变时触发该方法
							searchViewListener.onQueryTextChange(newText,adapter);
							return true;
						}
					});
				}
			}
			// The cancel button only dismisses the dialog; no listener method is called.
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(convertView);
			return dialog;
		}
	}
}
