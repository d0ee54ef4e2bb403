/*
 * Estimates a grain purchase price by sending the user's weight and quality measurements for a
 * chosen grain type to a server, then showing the priced result in a dialog. initView runs init
 * (binds views, creates collections), then initsetting (picks the starting mode, shows the default
 * standards table, starts the grain fetch), then initListener (wires clicks). Worker threads do
 * all network I/O and never touch views; they store results in shared fields and post numbered
 * messages to handler, which updates the UI on the main thread. The shared state is data,
 * grainName and grainCode (all indexed alike), selectGrain, flag (which of two pricing modes is
 * active) and calculate (the latest server result).
 */
package com.solvino.rebuildthird.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.table.TableData;
import com.google.gson.Gson;
import com.solvino.R;
import com.solvino.adapter.PriceCalculateAdapter;
import com.solvino.bean.JsonBean;
import com.solvino.bean.Rows;
import com.solvino.custom.CalculateDialog;
import com.solvino.custom.ProgressDialog;
import com.solvino.rebuild.bean.Table1Bean;
import com.solvino.util.DataUtil;
import com.solvino.util.GetServeInfo;
import com.solvino.util.RequestFocusListener;
import com.solvino.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellPriceCalculationFragment extends BaseFragment {
	public Button bt_submit;
	private EditText et_quantity;
	private ListView lv_rate;
	private ProgressDialog progress;
	private List<Map<String, Object>> data;
	private String TAG = "PriceCalculateActivity";
	/**
	 * This initializer runs before the fragment is attached to an activity; init assigns context
	 * again from getActivity(), and that later value is the one the handler's toasts and dialogs
	 * use.
	 */
	private Context context = SellPriceCalculationFragment.this.getActivity();
	private TextView tv_quantity;
	private TextView btn_p1;
	private TextView btn_p2;
	private TextView tv_btmc;
	private LinearLayout lin_box;
	private LinearLayout lin_container;
	private TextView tv_grain;
	/**
	 * grainName and grainCode are parallel arrays filled from the server rows in order, so index i
	 * in either matches data.get(i) and the value of selectGrain.
	 */
	private String[] grainName;
	private String[] grainCode;
	private RelativeLayout rel_grain;
	private PriceCalculateAdapter adapter;
	private SmartTable table;
	private LinearLayout ll_select;
	private RelativeLayout rl_1;
	private RelativeLayout rl_2;
	private TextView tv_1;
	private TextView tv_2;
	private ImageView iv_1;
	private ImageView iv_2;
	private RelativeLayout rl_3;
	private TextView tv_3;
	private ImageView iv_3;
	/**
	 * Filled on the submit worker thread just before message 5 is posted; the handler reads it
	 * back when it builds the result dialog.
	 */
	private Map<String, Object> calculate;
	/**
	 * true selects the support-price mode: the standards table and its note are hidden, local
	 * quality checks run in submitData, and grades 四等, 五等 and 等外 get no price. false selects the
	 * market mode, where the table is shown and the price is always displayed.
	 */
	private boolean flag = true;
	/**
	 * Index of the chosen grain into grainName, grainCode and data; the picker switch only handles
	 * 0 to 2, one value per picker row.
	 */
	private int selectGrain = 0;
	private TextView tvBy;
	/**
	 * "0" makes initsetting start in market mode; any other value leaves flag true.
	 */
	private String tssflag = "0";
	/**
	 * gradeName and gradeId are parallel: the grade chooser shows gradeName and submits gradeId at
	 * the same index.
	 */
	private String gradeName[];
	private String gradeId[];
	/**
	 * Message codes: 0 shows progress, 1 is a timeout toast, 4 fills the measurement list for
	 * selectGrain, 5 shows the result dialog, 6 asks for a grade, 7 shows a no-depot toast and
	 * hides submit, 8 shows a failure toast. The no-argument Handler binds to the looper of the
	 * thread that creates the fragment, which is why workers can post here to reach the UI.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progress.show();
			} else if (msg.what == 1) {
				progress.dismiss();
				Toast.makeText(context, "连接超时，请稍后再试！", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 4) {
				try {
					progress.dismiss();
					tv_grain.setText(grainName[selectGrain]);
					// Each row of the list comes from the texts array stored for the selected
					// grain, so row i lines up with keys[i] of that grain; submitData depends on
					// that order.
					adapter = new PriceCalculateAdapter(
							(String[]) data.get(selectGrain).get("texts"),
							context);
					lv_rate.setAdapter(adapter);
					Utility.setListViewHeightBasedOnChildren(lv_rate);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (msg.what == 5) {
				progress.dismiss();
				CalculateDialog.Builder dialog = new CalculateDialog.Builder(
						context);
				dialog.setTitle("价格测算数据");
				dialog.setOne("等级：" + calculate.get("grade"));
				Log.d(TAG, "等级：" + calculate.get("grade"));
				// In market mode the prices are always shown; only support-price mode hides them
				// for the three lowest grades.
				if (!flag) {
					dialog.setTwo("单价："
							+ DataUtil.formatString(
									(String) calculate.get("djia"), "0.##")
							+ "元/斤");
					dialog.setSix("总价："
							+ DataUtil.formatString(
									(String) calculate.get("zjia"), "0.##")
							+ "元");
				} else {
					if ("四等".equals(calculate.get("grade"))
							|| "五等".equals(calculate.get("grade"))
							|| "等外".equals(calculate.get("grade"))) {
						dialog.setTwo("");
						dialog.setSix("");
						dialog.setTip("没有达到国家三等质量标准");
					} else {
						dialog.setTwo("单价："
								+ DataUtil.formatString(
										(String) calculate.get("djia"), "0.##")
								+ "元/斤");
						dialog.setSix("总价："
								+ DataUtil.formatString(
										(String) calculate.get("zjia"), "0.##")
								+ "元");
					}

				}
				dialog.setThr("毛重："
						+ DataUtil.formatString(
								(String) calculate.get("zliang"), "0.##") + "斤");
				// A negative deduction is shown as a gain: for example kliang -3 gives "增量：3斤",
				// while 3 gives "扣量：3斤".
				double kliang = Double.parseDouble(calculate.get("kliang")
						.toString());
				if (kliang < 0) {
					dialog.setFou("增量："
							+ DataUtil.formatString(
									String.valueOf(Math.abs(kliang)), "0.##") + "斤");
				} else {
					dialog.setFou("扣量："
							+ DataUtil.formatString(
									(String) calculate.get("kliang"), "0.##")
							+ "斤");
				}
				dialog.setFiv("净重："
						+ DataUtil.formatString((String) calculate.get("jszl"),
								"0.##") + "斤");
				dialog.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.create().show();
			} else if (msg.what == 6) {
				AlertDialog.Builder ad = new AlertDialog.Builder(context);
				ad.setTitle("请选择品种等级");
				ad.setIcon(R.mipmap.ic_dialog_info);
				// Index 0 is preselected, but nothing happens until a row is tapped; tapping
				// submits again with that grade's id, which skips this chooser on a later "noMore"
				// reply.
				ad.setSingleChoiceItems(gradeName, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								submitData(gradeId[which]);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();

			} else if (msg.what == 7) {
				Toast.makeText(context, "该企业下没有库点，暂不支持测算!",
						Toast.LENGTH_SHORT).show();
				// Hiding the button keeps the user from submitting again in this fragment.
				bt_submit.setVisibility(View.GONE);
			} else if (msg.what == 8) {
				Toast.makeText(context, "测算失败!",
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	@Override
	protected void initView() {
		// The order matters: initsetting and initListener use the views and collections that init
		// creates.
		init();
		initsetting();
		initListener();
	}

	private void init() {
		context = getActivity();
		tv_btmc = (TextView) getView().findViewById(R.id.tv_btmc);
		btn_p1 = (TextView) getView().findViewById(R.id.btn_p1);
		btn_p2 = (TextView) getView().findViewById(R.id.btn_p2);
		lin_box = (LinearLayout) getView().findViewById(R.id.lin_box);
		lin_container = (LinearLayout) getView().findViewById(
				R.id.lin_container);
		ll_select = (LinearLayout) getView().findViewById(R.id.ll_select);
		rl_1 = (RelativeLayout) getView().findViewById(R.id.rl_1);
		rl_2 = (RelativeLayout) getView().findViewById(R.id.rl_2);
		rl_3 = (RelativeLayout) getView().findViewById(R.id.rl_3);
		tv_1 = (TextView) getView().findViewById(R.id.tv_1);
		tv_2 = (TextView) getView().findViewById(R.id.tv_2);
		tv_3 = (TextView) getView().findViewById(R.id.tv_3);
		iv_1 = (ImageView) getView().findViewById(R.id.iv_1);
		iv_2 = (ImageView) getView().findViewById(R.id.iv_2);
		iv_3 = (ImageView) getView().findViewById(R.id.iv_3);
		tvBy = (TextView) getView().findViewById(R.id.tv_by);

		rel_grain = (RelativeLayout) getView().findViewById(R.id.rel_grain);
		tv_grain = (TextView) getView().findViewById(R.id.tv_grain);
		tv_quantity = (TextView) getView().findViewById(R.id.tv_quantity);
		et_quantity = (EditText) getView().findViewById(R.id.et_quantity);
		lv_rate = (ListView) getView().findViewById(R.id.lv_rate);
		bt_submit = (Button) getView().findViewById(R.id.bt_submit);
		table = (SmartTable) getView().findViewById(R.id.table);
		// data must exist before getGrain's worker appends to it.
		data = new ArrayList<Map<String, Object>>();
		calculate = new HashMap<>();
		gradeName = new String[]{"一等","二等","三等","四等","五等"};
		gradeId = new String[]{"1","2","3","4","5"};

	}

	private void initsetting() {
		// The progress dialog must exist before any handler message that dismisses it arrives.
		progress = new ProgressDialog.Builder(getActivity()).create();
		// The first standards table is loaded even in support-price mode, where it stays hidden
		// until the user switches modes.
		setTable1();
		if (tssflag.equals("0")) {
			tv_btmc.setText("市场收购价格测算");
			table.setVisibility(View.VISIBLE);
			tvBy.setVisibility(View.VISIBLE);
			flag = false;
			btn_p1.setTextColor(getResources().getColor(R.color.color_white));
			btn_p1.setBackground(getResources().getDrawable(
					R.drawable.bg_supply_2));
			btn_p2.setTextColor(getResources().getColor(R.color.title_bg));
			btn_p2.setBackground(getResources().getDrawable(
					R.drawable.bg_supply_1));
		} else {
			tv_btmc.setText("托市收购价格测算");
			table.setVisibility(View.GONE);
			tvBy.setVisibility(View.GONE);

		}

		DataUtil.changeColor("重量(斤)", tv_quantity);

		// Runs asynchronously; the list is filled only when its worker posts message 4.
		getGrain();

	}


	private void initListener() {

		btn_p1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps on the mode that is already active, so the colours and texts are
				// not reapplied.
				if (flag) return;
				flag = true;
				btn_p2.setTextColor(getResources().getColor(R.color.color_white));
				btn_p2.setBackground(getResources().getDrawable(R.drawable.bg_supply_2));
				btn_p1.setTextColor(getResources().getColor(R.color.title_bg));
				btn_p1.setBackground(getResources().getDrawable(R.drawable.bg_supply_1));
				tv_btmc.setText("托市收购价格测算");
				table.setVisibility(View.GONE);
				tvBy.setVisibility(View.GONE);

			}
		});

		btn_p2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!flag) return;
				flag = false;
				btn_p1.setTextColor(getResources().getColor(R.color.color_white));
				btn_p1.setBackground(getResources().getDrawable(R.drawable.bg_supply_2));
				btn_p2.setTextColor(getResources().getColor(R.color.title_bg));
				btn_p2.setBackground(getResources().getDrawable(R.drawable.bg_supply_1));
				tv_btmc.setText("市场收购价格测算");
				table.setVisibility(View.VISIBLE);
				tvBy.setVisibility(View.VISIBLE);
			}
		});

		lin_box.setOnTouchListener(new RequestFocusListener(context, lin_box));
		lin_container.setOnTouchListener(new RequestFocusListener(context,
				lin_container));
		rel_grain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the grain picker and marks the current selection with its check icon and
				// highlight colour.
				ll_select.setVisibility(View.VISIBLE);
				switch (selectGrain) {
					case 0:
						iv_1.setVisibility(View.VISIBLE);
						iv_2.setVisibility(View.GONE);
						iv_3.setVisibility(View.GONE);
						tv_1.setTextColor(getResources().getColor(R.color.title_bg));
						tv_2.setTextColor(getResources().getColor(R.color.text_color));
						tv_3.setTextColor(getResources().getColor(R.color.text_color));
						break;
					case 1:
						iv_1.setVisibility(View.GONE);
						iv_2.setVisibility(View.VISIBLE);
						iv_3.setVisibility(View.GONE);
						tv_1.setTextColor(getResources().getColor(R.color.text_color));
						tv_2.setTextColor(getResources().getColor(R.color.title_bg));
						tv_3.setTextColor(getResources().getColor(R.color.text_color));
						break;
					case 2:
						iv_1.setVisibility(View.GONE);
						iv_2.setVisibility(View.GONE);
						iv_3.setVisibility(View.VISIBLE);
						tv_1.setTextColor(getResources().getColor(R.color.text_color));
						tv_2.setTextColor(getResources().getColor(R.color.text_color));
						tv_3.setTextColor(getResources().getColor(R.color.title_bg));
						break;
				}
				// The three row listeners are attached again each time the picker opens; each call
				// replaces the previous listener on that row.
				rl_1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						selectGrain = 0;
						ll_select.setVisibility(View.GONE);
						tvBy.setText("注：水分含量大于表1规定的小麦收购，按国家有关规定执行。\n依据：GB1351-2008");
						// Message 4 is only queued, so setTable1 finishes before the handler
						// rebuilds the list for the new grain.
						handler.sendEmptyMessage(4);
						setTable1();

					}
				});
				rl_2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						selectGrain = 1;
						tvBy.setText("注：“-”为不要求。\n依据：GB1350-2009");
						ll_select.setVisibility(View.GONE);
						handler.sendEmptyMessage(4);
						setTable2();

					}
				});

				rl_3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						selectGrain = 2;
						ll_select.setVisibility(View.GONE);
						tvBy.setText("注：“-”为不要求。\n依据：GB1350-2009");
						handler.sendEmptyMessage(4);
						setTable3();

					}
				});

			}
		});
		bt_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "-1" means no grade is sent; if the server then replies "noMore", the handler
				// offers the grade chooser.
				submitData("-1");
			}
		});
	}


	/**
	 * Scratch arrays that getGrain reassigns for every grain; each map in data keeps its own
	 * arrays.
	 */
	private String[] keys;
	private String[] texts;

	/**
	 * 从服务器获取粮种信息
	 */
	private void getGrain() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads the session id from the "user" preferences, with "" when none is stored.
				SharedPreferences sp = getActivity().getSharedPreferences(
						"user", Context.MODE_PRIVATE);

				GetServeInfo getServeInfo = new GetServeInfo(context);
				String msg = getServeInfo.getDataFromServer2(sp.getString(
						"sessionid", ""),
						"/grainplat/grainquotedprice_findintercommongrain",
						null);
				// On timeout data stays empty and no message 4 is sent, so submitData will report
				// failure until a fetch succeeds.
				if (msg.equals("timeout")) {
					handler.sendEmptyMessage(1);
					return;
				}
				try {

					JSONObject jsonObject = new JSONObject(msg);
					JSONArray jsonArray = jsonObject.getJSONArray("rows");
					grainName = new String[jsonArray.length()];
					grainCode = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						grainName[i] = jsonArray.getJSONObject(i).getString(
								"grainname");
						grainCode[i] = jsonArray.getJSONObject(i).getString(
								"graincode");
						JSONArray jsonArray2 = jsonArray.getJSONObject(i)
								.getJSONArray("param");

						// Sized by the number of param objects, while num counts keys across all
						// of them, so each param object is expected to hold exactly one key.
						keys = new String[jsonArray2.length()];
						texts = new String[keys.length];
						int num = 0;
						for (int j = 0; j < jsonArray2.length(); j++) {
							@SuppressWarnings("unchecked")
							Iterator<String> it = jsonArray2.getJSONObject(j)
									.keys();
							while (it.hasNext()) {
								keys[num] = it.next().toString();
								if (keys[num].equals("fhhlrate"))
									texts[num] = jsonArray2.getJSONObject(j)
											.getString(keys[num]);
								else
									texts[num] = jsonArray2.getJSONObject(j)
											.getString(keys[num])
											+ "";
								Log.d(TAG, "texts:" + texts[num]);
								num++;

							}

						}
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("keys", keys);
						map.put("texts", texts);
						data.add(map);
					}
					// Sent once, after every grain is parsed; a JSONException skips it and leaves
					// data holding only the grains parsed before the error.
					handler.sendEmptyMessage(4);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * 提交测算
	 */
	public void submitData(final String grade) {
		// Guards against submitting before the grain list has loaded or when the selected grain
		// has no entry.
		if (grainCode == null || selectGrain >= data.size()) {
			handler.sendEmptyMessage(8);
			return;
		}
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		/*
		 * 添加粮种编码
		 */
		params.add(new BasicNameValuePair("graincode", grainCode[selectGrain]));
		if (!DataUtil.messageIsFull(et_quantity.getText().toString(), context)) {
			Toast.makeText(context, "请将信息补充完整!", Toast.LENGTH_SHORT).show();
			return;
		}
		params.add(new BasicNameValuePair("zliang", DataUtil.zoomString(
				et_quantity.getText().toString(), 2.0)));
		// grade is only sent when the user picked one in the chooser.
		if (!grade.equals("-1")){
			params.add(new BasicNameValuePair("grade", grade));
		}
		// Row i of lv_rate is read by position and paired with key[i], so the adapter's row order
		// must match the key order built in getGrain.
		String[] key = (String[]) data.get(selectGrain).get("keys");
		for (int i = 0; i < key.length; i++) {
			LinearLayout linearLayout = (LinearLayout) lv_rate.getChildAt(i);
			EditText editText = (EditText) linearLayout
					.findViewById(R.id.et_naruto);
			TextView textView = (TextView) linearLayout
					.findViewById(R.id.tv_luffy);
			if (!DataUtil.messageIsFull(editText.getText().toString(), context)) {
				Toast.makeText(context, "请将信息补充完整!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Rows whose label contains "%" are sent through DataUtil.percentString; other rows
			// are sent as typed.
			if (textView.getText().toString().contains("%")) {
				Log.e("-------->>>>", "submitData: "+key[i]);
				params.add(new BasicNameValuePair(key[i], DataUtil
						.percentString(editText.getText().toString())));
			} else {
				params.add(new BasicNameValuePair(key[i], editText.getText()
						.toString()));
			}

		}
		// 小麦，粳稻，籼稻水分验证
		StringBuilder msg = new StringBuilder();
		// Records whether an item name is already in msg, so later names are prefixed with the
		// separator "、".
		boolean flag2 = false;
		// 小麦
		if (grainName[selectGrain].equals("小麦")) {
			if (flag) {
				if (getListItemValue(lv_rate, DataUtil.indexOf(key, "fwaterrate")) > 13.5) {
					showToast(2, "");
					return;
				}
				if (getListItemValue(lv_rate, DataUtil.indexOf(key, "fukrate")) > 10) {
					msg.append("不完善粒率");
					flag2 = true;
				}
				if (getListItemValue(lv_rate, DataUtil.indexOf(key, "bul_density")) < 710) {

					if (flag2) {
						msg.append("、容重");
					} else {
						msg.append("容重");
					}
				}
			}
		} else if (grainName[selectGrain].equals("籼稻")) {
			if (flag) {
				if (getListItemValue(lv_rate, DataUtil.indexOf(key, "fwaterrate")) > 14.5) {
					showToast(2, "");
					return;
				}
				if (getListItemValue(lv_rate, DataUtil.indexOf(key, "fzjmrate")) < 38) {
					msg.append("整精米率");
					flag2 = true;
				}
				if (getListItemValue(lv_rate, DataUtil.indexOf(key, "rice_brown_rate")) < 71) {

					if (flag2) {
						msg.append("、出糙率");
					} else {
						msg.append("出糙率");
						flag2 = true;
					}
				}
				if (getListItemValue(lv_rate, DataUtil.indexOf(key, "fgwcmrate")) > 2) {

					if (flag2) {
						msg.append("、谷外糙米");
					} else {
						msg.append("谷外糙米");
						flag2 = true;
					}
				}
				if (getListItemValue(lv_rate, DataUtil.indexOf(key, "fyrkrate")) > 1) {
					if (flag2) {
						msg.append("、黄粒米");
					} else {
						msg.append("黄粒米");
					}
				}

			}
		} else if (grainName[selectGrain].equals("粳稻")) {
			if (flag) {
				if (getListItemValue(lv_rate, DataUtil.indexOf(key, "fwaterrate")) > 15.5) {
					showToast(2, "");
					return;
				}
				if (getListItemValue(lv_rate, DataUtil.indexOf(key, "fzjmrate")) < 49) {
					msg.append("整精米率");
					flag2 = true;
				}
				if (getListItemValue(lv_rate, DataUtil.indexOf(key, "rice_brown_rate")) < 73) {
					if (flag2) {
						msg.append("、出糙率");
					} else {
						msg.append("出糙率");
						flag2 = true;
					}
				}
				if (getListItemValue(lv_rate, DataUtil.indexOf(key, "fgwcmrate")) > 2) {
					if (flag2) {
						msg.append("、谷外糙米");
					} else {
						msg.append("谷外糙米");
						flag2 = true;
					}
				}
				if (getListItemValue(lv_rate, DataUtil.indexOf(key, "fyrkrate")) > 1) {
					if (flag2) {
						msg.append("、黄粒米");
					} else {
						msg.append("黄粒米");
					}
				}

			}
		}
		// Any gathered failure shows one toast naming every failing item and sends no request.
		if (msg.length() != 0) {
			showToast(1, msg.toString());
			return;
		}
		// The request runs off the main thread; params is final so the worker can read it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for(int i = 0 ; i <params.size();i++){
					Log.e("------------->>>>>>>", "run: "+params.get(i).getName());
				}

				GetServeInfo getServeInfo = new GetServeInfo(context);
				String msg = getServeInfo.getDataFromServer(
						"/grainplat/grainquotedprice_findinterprice", params);
				// A "noMore" reply without a grade asks the user to choose one (message 6); a
				// "noMore" reply after a grade was chosen is a failure (message 8).
				if (msg.equals("timeout")) {
					handler.sendEmptyMessage(1);
				} else if (msg.equals("noMore")) {
					if (grade.equals("-1")){
						handler.sendEmptyMessage(6);
					}else {
						handler.sendEmptyMessage(8);
					}
				} else {
					Gson gson = new Gson();
					JsonBean jsonBean = gson.fromJson(msg, JsonBean.class);
					// When rows is empty, nothing is written and the calculation is reported
					// as failed.
					Iterator<Rows> iterator = jsonBean.getRows().iterator();
					// only the first row is used
					if (iterator.hasNext()) {
						Rows rows = iterator.next();
						// The values are stored before message 5 is posted, so the dialog reads a
						// complete result.
						calculate.put("grade", rows.getGrade());
						calculate.put("djia",
								DataUtil.zoomString(rows.getDjia(), 2.0));
						calculate.put("zliang",
								DataUtil.zoomString(rows.getZliang(), 0.5));
						calculate.put("kliang",
								DataUtil.zoomString(rows.getKliang(), 0.5));
						calculate.put("jszl",
								DataUtil.zoomString(rows.getJszl(), 0.5));
						calculate.put("zjia", rows.getZjia());
						handler.sendEmptyMessage(5);
					} else {
						handler.sendEmptyMessage(8);
					}
				}
			}
		}).start();
	}

	/*
	 * 获得listview里的项的值
	 */
	public Double getListItemValue(ListView listView, int index) {
		// The row is taken by position; Double.parseDouble throws NumberFormatException when the
		// row text is not a number.
		LinearLayout linearLayout = (LinearLayout) listView
				.getChildAt(index);
		EditText editText = (EditText) linearLayout
				.findViewById(R.id.et_naruto);
		return Double.parseDouble(editText.getText().toString());

	}

	/**
	 * 弹出提示信息
	 */
	public void showToast(int flag, String inf) {
		if (flag == 1) {
			Toast.makeText(context,
					"农民朋友您好，您的粮食" + inf + "未达到国家规定的最低价收购质量标准",
					Toast.LENGTH_LONG).show();
		} else if (flag == 2) {
			Toast.makeText(
					context,
					"农民朋友您好，您的粮食水分高于国家规定的最低价收购质量标准，建议加强整晒或烘干",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Builds the wheat standards table. complexColumn3 groups column5 and column6 under one shared
	 * header, so each Table1Bean is given seven values and column4 is not placed in the table.
	 */
	private void setTable1() {
		Column<String> column1 = new Column<>("等级", "name1");
		Column<String> column2 = new Column<>("容重g/l", "name2");
		Column<String> column3 = new Column<>("不完善粒%", "name3");
		Column<String> column4 = new Column<>("杂质%", "name4");
		Column<String> column5 = new Column<>("总量", "name5");
		Column<String> column6 = new Column<>("其中：矿物质", "name6");
		Column<String> complexColumn3 = new Column<>("杂质%", column5, column6);
		Column<String> column7 = new Column<>("水分", "name7");
		Column<String> column8 = new Column<>("色泽、气味", "name8");
		List<Table1Bean> columns1 = new ArrayList<>();
		columns1.add(new Table1Bean("1", "≥790", "≤6.0", "≤1.0", "≤0.5", "≤12.5", "正常"));
		columns1.add(new Table1Bean("2", "≥770", "≤6.0", "≤1.0", "≤0.5", "≤12.5", "正常"));
		columns1.add(new Table1Bean("3", "≥750", "≤8.0", "≤1.0", "≤0.5", "≤12.5", "正常"));
		columns1.add(new Table1Bean("4", "≥730", "≤8.0", "≤1.0", "≤0.5", "≤12.5", "正常"));
		columns1.add(new Table1Bean("5", "≥710", "≤10.0", "≤1.0", "≤0.5", "≤12.5", "正常"));
		TableData<Table1Bean> tableData1 = new TableData<Table1Bean>(
				"小麦质量指标", columns1, column1, column2, column3, complexColumn3, column7, column8);
		// Both sequence settings hide SmartTable's built-in row and column number headers.
		table.getConfig().setShowXSequence(false);
		table.getConfig().setShowYSequence(false);
		table.setTableData(tableData1);
		table.setZoom(true);
	}

	/**
	 * The 粳稻 standards table: its 等外 row ends the grade ladder below grade 5.
	 */
	private void setTable2() {
		Column<String> column1 = new Column<>("等级", "name1");
		Column<String> column2 = new Column<>("出糙率%", "name2");
		Column<String> column3 = new Column<>("整精米率%", "name3");
		Column<String> column4 = new Column<>("杂质含量%", "name4");
		Column<String> column5 = new Column<>("水分含量%", "name5");
		Column<String> column6 = new Column<>("黄粒米含量%", "name6");
		Column<String> column7 = new Column<>("谷外糙米含量%", "name7");
		Column<String> column9 = new Column<>("互混率%", "name9");
		Column<String> column8 = new Column<>("色泽、气味", "name8");
		List<Table1Bean> columns1 = new ArrayList<>();
		columns1.add(new Table1Bean("1", "≥81.0", "≥61.0", "≤1.0", "≤14.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
		columns1.add(new Table1Bean("2", "≥79.0", "≥58.0", "≤1.0", "≤14.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
		columns1.add(new Table1Bean("3", "≥77.0", "≥55.0", "≤1.0", "≤14.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
		columns1.add(new Table1Bean("4", "≥75.0", "≥52.0", "≤1.0", "≤14.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
		columns1.add(new Table1Bean("5", "≥73.0", "≥49.0", "≤1.0", "≤14.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
		columns1.add(new Table1Bean("等外", "<73.0", "-", "≤1.0", "≤14.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
		TableData<Table1Bean> tableData1 = new TableData<Table1Bean>(
				"粳稻谷、粳糯稻谷质量指标", columns1, column1, column2, column3, column4, column5, column6, column7, column9, column8);
		// With auto merge, SmartTable joins adjacent cells holding the same value in these
		// columns, which are identical across all grades here.
		column4.setAutoMerge(true);
		column5.setAutoMerge(true);
		column6.setAutoMerge(true);
		column7.setAutoMerge(true);
		column8.setAutoMerge(true);
		column9.setAutoMerge(true);
		table.getConfig().setShowXSequence(false);
		table.getConfig().setShowYSequence(false);
		table.setTableData(tableData1);
		table.setZoom(true);
	}


	/**
	 * The 籼稻 standards table, built the same way as setTable2 but with its own thresholds.
	 */
	private void setTable3() {
		Column<String> column1 = new Column<>("等级", "name1");
		Column<String> column2 = new Column<>("出糙率%", "name2");
		Column<String> column3 = new Column<>("整精米率%", "name3");
		Column<String> column4 = new Column<>("杂质含量%", "name4");
		Column<String> column5 = new Column<>("水分含量%", "name5");
		Column<String> column6 = new Column<>("黄粒米含量%", "name6");
		Column<String> column7 = new Column<>("谷外糙米含量%", "name7");
		Column<String> column9 = new Column<>("互混率%", "name9");
		Column<String> column8 = new Column<>("色泽、气味", "name8");
		List<Table1Bean> columns1 = new ArrayList<>();
		columns1.add(new Table1Bean("1", "≥79.0", "≥50.0", "≤1.0", "≤13.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
		columns1.add(new Table1Bean("2", "≥77.0", "≥47.0", "≤1.0", "≤13.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
		columns1.add(new Table1Bean("3", "≥75.0", "≥44.0", "≤1.0", "≤13.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
		columns1.add(new Table1Bean("4", "≥73.0", "≥41.0", "≤1.0", "≤13.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
		columns1.add(new Table1Bean("5", "≥71.0", "≥38.0", "≤1.0", "≤13.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
		columns1.add(new Table1Bean("等外", "<71.0", "-", "≤1.0", "≤13.5", "≤1.0", "≤2.0", "≤5.0", "正常"));
		TableData<Table1Bean> tableData1 = new TableData<Table1Bean>(
				"早籼稻谷、晚籼稻谷、籼糯稻谷质量指标", columns1, column1, column2, column3, column4, column5, column6, column7, column9, column8);
		column4.setAutoMerge(true);
		column5.setAutoMerge(true);
		column6.setAutoMerge(true);
		column7.setAutoMerge(true);
		column8.setAutoMerge(true);
		column9.setAutoMerge(true);
		table.getConfig().setShowXSequence(false);
		table.getConfig().setShowYSequence(false);
		table.setTableData(tableData1);
		table.setZoom(true);
	}

	@Override
	protected int getLayout() {
		// BaseFragment inflates this layout; every findViewById in init depends on its ids.
		return R.layout.sell_price_calculation;
	}
}
