/*
 * Lets the user pick a map target in a WebView page, search addresses through it, and choose among
 * the page's results in a list. The user can optionally add a title, date, time and description,
 * and then start a server task carrying a validity span in milliseconds and the chosen
 * latitude,longitude. The page calls back through the WebAppInterface bridge off the main thread,
 * and those calls hand work to the main thread with runOnUiThread or delayed Handler messages.
 * listData, currentViewPos, trueLatlng and mapLoadstatus are shared by the list clicks, the bridge
 * and the handler.
 */
package com.welmera.yeexm;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.welmera.yeexm.layout.KitkatStyle;
import com.welmera.yeexm.util.ClearEditText;
import com.welmera.yeexm.util.ExitReceiver;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.FindmeServices;
import com.welmera.yeexm.util.FindmeWebsite;
import com.welmera.yeexm.util.OtherUtil;
import com.welmera.yeexm.util.ServerAsyncTask;
import com.welmera.yeexm.util.TargetInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity whose views, dialogs and JavaScript bridge share the fields below; a server task
 * started by start() reports back only through the handler field.
 */
public class SelectTarget_Activity extends MyActivity {
    /**
     * Text form of the last TargetInfo, written only by saveTargetInfo; Skip does not touch it.
     */
    public static String task_info = null;
    /**
     * tmpUrl and isShare are only read here, when the handler builds the extras for
     * Wasthere_Activity on Start_User_Together_Service; being static they outlive this instance.
     */
    public static String tmpUrl = "";
    public static boolean isShare = false;
    /**
     * Registered in onCreate for the exit action and unregistered in onDestroy; it receives this
     * activity through its aty field.
     */
    private ExitReceiver exitReceiver;

    /** ActionBar */
    private Button btn_finishjob;

    ListView target_list;
    /**
     * Search results, one ContentValues per place with TITLE, ADDRESS, ISCHK and LATLNG; the
     * adapter holds this same list, so it is cleared and refilled in place rather than replaced.
     */
    List<ContentValues> listData = new ArrayList<ContentValues>();
    SearchListAdapter mSearchListAdapter;
    /**
     * Adapter position of the selected row, or -1 when none is selected; the item click ignores a
     * tap on the row already selected.
     */
    int currentViewPos = -1;
    private android.app.Dialog pageLoadingDialog = null;

    /**
     * Keys of each listData entry; ISCHK holds a Boolean that getView turns into the row
     * checkbox's visibility and check state.
     */
    public static final String TITLE = "title";
    public static final String ADDRESS = "address";
    public static final String ISCHK = "ischk";
    public static final String LATLNG = "latlng";

    private AutoCompleteTextView mAutoCompleteTextView;
    Button search_button;
    Button btn_set_save, btn_set_cancel, btn_ok, btn_skip, btnCancel, openSearch;
    TextView tv_title, tv_time, tv_date;
    EditText tv_desc;
    ClearEditText et_setName;
    Dialog targetDialog = null;
    Dialog setNameDialog = null;

    Dialog datetimeDialog = null;
    DatePicker datePicker1;
    Button btn_date_ok, btn_date_cancle;

    Dialog timeDialog = null;
    TimePicker timePicker1;
    Button btn_time_ok, btn_time_cancle;
    /**
     * Set when the user cancels the progress dialog so a late Start_Together_Service result does
     * not open the next screen; start_server resets it.
     */
    boolean isCancleTask = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.select_target);
        initActionBar();

        // initActionBar runs first so btn_finishjob is assigned before any list code in initView
        // can enable it.
        initView();

        exitReceiver = new ExitReceiver();
        exitReceiver.aty = this;
        IntentFilter exitFilter = new IntentFilter();
        exitFilter.addAction("android.intent.action.findme_yeexm_exitactivity");
        registerReceiver(exitReceiver, exitFilter);

        // Must follow initView, which assigns the mAutoCompleteTextView this focuses.
        upspringKeyBoard();
    }

    /**
     * Shows the text underlined, or an underlined "click to set" hint when it is empty.
     *
     * @param tv
     * @param info
     */
    private void setTvTitle(TextView tv, String info) {
        if (tv != null) {
            String tmp = info.trim();
            // Whitespace-only text counts as empty: "  " trims to "" and shows the click_set hint
            // instead.
            if ((tmp.equalsIgnoreCase("")) || (tmp.length() < 1)) {
                tv.setText(Html.fromHtml("<u>" + getString(R.string.click_set) + "</u>"));
            } else {
                tv.setText(Html.fromHtml("<u>" + tmp + "</u>"));
            }
        }
    }

    /**
     * Built once; initWebView shows it, and the handler dismisses it on the first message it
     * handles, normally the 7100 sent by loadFinish.
     */
    private void initPageLoadingDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_simple, null);
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);
        pageLoadingDialog = new android.app.Dialog(this, R.style.loading_dialog);
        pageLoadingDialog.setContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        pageLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pageLoadingDialog.dismiss();
            }
        });
    }


    /**
     * Title dialog: Save copies the typed text into currentTitle and the underlined tv_title, and
     * both buttons close it and reopen targetDialog, so only one of the two is visible at a time.
     */
    private void initSetTitleDialog() {
        View parentView = LayoutInflater.from(this).inflate(R.layout.dialog_nikename, null);
        RelativeLayout layout = (RelativeLayout) parentView.findViewById(R.id.dialog_view);
        setNameDialog = new Dialog(this, R.style.loading_dialog);
        setNameDialog.setContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setNameDialog.getWindow().setWindowAnimations(R.style.AnimationDialog);

        et_setName = (ClearEditText) parentView.findViewById(R.id.filename);
        et_setName.setHint(getString(R.string.target_hint));

        TextView tv_dlg_title = (TextView) parentView.findViewById(R.id.tv_dlg_title);
        tv_dlg_title.setText(getString(R.string.set_title));
        btn_set_save = (Button) parentView.findViewById(R.id.btn_set_save);
        btn_set_cancel = (Button) parentView.findViewById(R.id.btn_set_cancel);

        btn_set_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTitle = et_setName.getText().toString();
                setTvTitle(tv_title, currentTitle);
                setNameDialog.dismiss();
                targetDialog.show();
            }
        });

        btn_set_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNameDialog.dismiss();
                targetDialog.show();
            }
        });
    }


    /**
     * Time dialog; OK formats the picker's hour and minute into currentTime, and both buttons hand
     * control back to targetDialog.
     */
    private void initSetTimeDialog() {
        View parentView = LayoutInflater.from(this).inflate(R.layout.dialog_timepicker, null);
        RelativeLayout layout = (RelativeLayout) parentView.findViewById(R.id.dialog_view);
        timeDialog = new Dialog(this, R.style.loading_dialog);
        timeDialog.setContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        timeDialog.getWindow().setWindowAnimations(R.style.AnimationDialog);
        TextView tv_dlg_title = (TextView) parentView.findViewById(R.id.tv_dlg_title);
        tv_dlg_title.setText(getString(R.string.set_time));

        timePicker1 = (TimePicker) layout.findViewById(R.id.timePicker1);
        timePicker1.setIs24HourView(false);
        timePicker1.setCurrentHour(timePicker1.getCurrentHour() + 1);   //默认推后1小时
        timePicker1.setCurrentMinute(0);

        btn_time_ok = (Button) layout.findViewById(R.id.btn_ok);
        btn_time_cancle = (Button) layout.findViewById(R.id.btn_cancle);

        btn_time_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String h, m;

                // getCurrentHour is 0 to 23 even in the 12-hour view, so hour 9 with minute 5 pads
                // to "09:05" and hour 21 gives "21:05".
                h = timePicker1.getCurrentHour().toString();
                if (h.length() == 1) {
                    h = "0" + h;
                }
                m = timePicker1.getCurrentMinute().toString();
                if (m.length() == 1) {
                    m = "0" + m;
                }

                currentTime = h + ":" + m;
                setTvTitle(tv_time, currentTime);

                timeDialog.dismiss();
                targetDialog.show();
            }
        });

        btn_time_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog.dismiss();
                targetDialog.show();
            }
        });
    }

    /**
     * Values chosen in the sub-dialogs; saveTargetInfo copies title, date and time into a
     * TargetInfo, and currentAddress, set by selectTarget, prefills the description on message
     * 7102.
     */
    String currentDate = "";
    String currentTime = "";
    String currentTitle = "";
    String currentAddress = "";
    /**
     * 604800000 ms is 7 × 24 × 3600 × 1000, seven days; it is used if OK is pressed with no date
     * picked, replaced by one day on Skip and by the date computation on date OK.
     */
    private long validTimer = 604800000;  //超时时间
    private void initSetDateDialog() {
        View parentView = LayoutInflater.from(this).inflate(R.layout.dialog_datepicker, null);
        RelativeLayout layout = (RelativeLayout) parentView.findViewById(R.id.dialog_view);
        datetimeDialog = new Dialog(this, R.style.loading_dialog);
        datetimeDialog.setContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        datetimeDialog.getWindow().setWindowAnimations(R.style.AnimationDialog);
        TextView tv_dlg_title = (TextView) parentView.findViewById(R.id.tv_dlg_title);
        tv_dlg_title.setText(getString(R.string.set_date));

        datePicker1 = (DatePicker) layout.findViewById(R.id.datePicker1);
        btn_date_ok = (Button) layout.findViewById(R.id.btn_ok);
        btn_date_cancle = (Button) layout.findViewById(R.id.btn_cancle);

        btn_date_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMonth is zero-based, so month index 8 becomes "09" and a day of 4 becomes
                // "04", giving "09/04/" followed by the year.
                String month = String.valueOf(datePicker1.getMonth() + 1);
                if (month.length() == 1) {
                    month = "0" + month;
                }
                String day = String.valueOf(datePicker1.getDayOfMonth());
                if (day.length() == 1) {
                    day = "0" + day;
                }
                //month/day/year (09/29/2013)
                currentDate = month + "/" + day + "/" + datePicker1.getYear();

                setTvTitle(tv_date, currentDate);

                datetimeDialog.dismiss();
                targetDialog.show();

                // Builds year/month/(day + 6), so day 4 in month "09" ends in "/09/10", then
                // parses it with OtherUtil.getFormatString and stores its milliseconds minus
                // FindmeServices.getMillis for now, the span start() later sends.
                String dateStr = datePicker1.getYear() + "/" + month + "/" + (datePicker1.getDayOfMonth()+6);
                Date mDate = OtherUtil.getFormatString(dateStr);
                validTimer = mDate.getTime() - FindmeServices.getMillis(new Date());
                Log.e("test", "@@@@dateStr " + dateStr + "  validTimer " + validTimer);
            }
        });

        btn_date_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datetimeDialog.dismiss();
                targetDialog.show();
            }
        });
    }


    /**
     * Hub dialog: tapping the title, date or time text swaps it for the matching sub-dialog, while
     * Skip and OK both close it and call start(), differing in the target info and validity they
     * leave behind.
     */
    private void initTargetDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_select_target, null);

        targetDialog = new Dialog(this, R.style.loading_dialog);
        targetDialog.setContentView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        targetDialog.getWindow().setWindowAnimations(R.style.AnimationDialog);  //设置窗口弹出动画

        tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_time = (TextView) v.findViewById(R.id.tv_time);
        tv_date = (TextView) v.findViewById(R.id.tv_date);
        tv_desc = (EditText) v.findViewById(R.id.tv_desc);

        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetDialog.dismiss();
                setNameDialog.show();
            }
        });
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetDialog.dismiss();
                datetimeDialog.show();
            }
        });
        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetDialog.dismiss();
                timeDialog.show();
            }
        });

        btn_skip = (Button) v.findViewById(R.id.btn_skip);
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetDialog.dismiss();
                // Skip leaves no TargetInfo stored and sets the span to 86400000 ms before
                // starting.
                FindmeDataList.getFindmeDataList().setTargetInfo(null);
                validTimer = 24 * 60 * 60 * 1000;   //设置默认为1天
                start();
            }
        });

        btn_ok = (Button) v.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK keeps validTimer as it stands, seven days unless a date was picked, and
                // stores the title, date, time and description before start().
                targetDialog.dismiss();
                saveTargetInfo();//保存设置
                start();
            }
        });


    }

    //保存设置目标
    private void saveTargetInfo() {
        // The description is read straight from tv_desc at save time, while title, date and time
        // come from fields the sub-dialogs filled; any never set stay "".
        TargetInfo mTargetInfo = new TargetInfo();
        mTargetInfo.setTitle(currentTitle);
        mTargetInfo.setDate(currentDate);
        mTargetInfo.setTime(currentTime);
        mTargetInfo.setDesc(tv_desc.getText().toString());

        FindmeDataList.getFindmeDataList().setTargetInfo(mTargetInfo);

        task_info = mTargetInfo.getToString();
        System.out.println(task_info);
    }

    private void start() {
        // The task is given handler, whose cases for the ServerAsyncTask constants show the
        // progress dialog, open Wasthere_Activity or toast a failure; the params are the fixed
        // string "1106", validTimer as text and trueLatlng.
        ServerAsyncTask testTask = new ServerAsyncTask(handler);
        String[] param = {"1106", validTimer + "", trueLatlng};
        testTask.execute(param);
        Log.d("params", param.toString());
    }

    /**
     * Progress dialog shown on start_server; cancelling it by its button or the back key flags
     * isCancleTask and sends Load_Server_Cancel 500 ms later, and the handler closes the dialog
     * before its switch.
     */
    private void initProgressDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_process, null);
        progressDialog = MyApp.createLoadingDialog(this, v, this.getResources().getString(R.string.netwaiting));
        btnCancel = (Button) v.findViewById(R.id.dialog_negative_button);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancleTask = true;
                handler.sendEmptyMessageDelayed(ServerAsyncTask.Load_Server_Cancel, 500);
            }
        });

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCancleTask = true;
                handler.sendEmptyMessageDelayed(ServerAsyncTask.Load_Server_Cancel, 500);
            }
        });
    }

    // Escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String s) {
        // Backslashes are doubled first so the ones added for quotes and line breaks are not
        // doubled again; it's becomes it\'s.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Ignores positions outside listData, including -1, so the handler can call it when no row is
     * selected.
     */
    private void selectTarget(int pos) {
        if ((pos < 0) || (pos > (listData.size() - 1))) {
            return;
        }

        ContentValues cv = listData.get(pos);
        if (cv != null) {
            // The page gets one string of latlng, address and title joined by commas: latlng
            // "1.5,2.5", address "addr" and title "name" give "1.5,2.5,addr,name".
            String info = cv.getAsString(LATLNG) + "," + cv.getAsString(ADDRESS) + "," + cv.getAsString(TITLE);
            currentAddress = cv.getAsString(TITLE) + " " + cv.getAsString(ADDRESS);

            // Only after getLatlng has marked the page loaded; earlier selections update
            // currentAddress but leave the map unchanged.
            if (mapLoadstatus) {
                showWV.loadUrl("javascript:selectTarget('" + escapeJs(info) + "')");
            }
        }
    }

    /**
     * Creates the adapter once, bound to listData; each call with a non-empty list resets
     * trueLatlng to the first entry's LATLNG, enables the finish button and redraws rows, and an
     * empty list hides the ListView.
     */
    private void initAdapter() {
        if (mSearchListAdapter == null) {
            mSearchListAdapter = new SearchListAdapter(this, target_list, listData);
            target_list.setAdapter(mSearchListAdapter);
        }

        Log.e("test", "size " + listData.size());
        if (listData.size() > 0) {
            trueLatlng = listData.get(0).getAsString(LATLNG);
            btn_finishjob.setEnabled(true);
            btn_finishjob.setBackgroundResource(R.drawable.btn_finishjob);

            mSearchListAdapter.updateListView(listData);
            target_list.setVisibility(View.VISIBLE);
        } else {
            target_list.setVisibility(View.GONE);
        }
    }

    ;

    private void initView() {
        // Clears any stored target info before the screen is built.
        FindmeDataList.getFindmeDataList().setTargetInfo(null);

        target_list = (ListView) findViewById(R.id.target_list);
        target_list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int pos, long id) {
                Log.e("test", "target_list item click " + pos);

                // Repeated taps on the selected row do nothing; a new row clears every ISCHK,
                // marks this one, moves the map to it and fixes the visible checkboxes directly,
                // since the adapter is not notified here.
                if (currentViewPos != pos) {
                    currentViewPos = pos;
                    CheckBox cb = (CheckBox) view.findViewById(R.id.item_cb);
                    if (cb != null) {
                        clearStatus();
                        listData.get(pos).put(ISCHK, true);
                        selectTarget(pos);
                        cb.setChecked(true);
                        cb.setVisibility(View.VISIBLE);

                        hideOtherView(pos);

                        // Reads the row back through the adapter, which holds listData, so this is
                        // the same entry just marked.
                        ContentValues cv = (ContentValues) adapterView.getAdapter().getItem(pos);
                        if (cv != null) {
                            trueLatlng = cv.getAsString(LATLNG);
                            btn_finishjob.setEnabled(true);
                            btn_finishjob.setBackgroundResource(R.drawable.btn_finishjob);
                        }
                    }
                }
            }
        });
        mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.et_input);
        search_button = (Button) findViewById(R.id.btn_search);

        initAdapter();
        mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("test", "setOnItemClickListener position =" + position);
            }
        });

        mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mAutoCompleteTextView.getText().length() > 0) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                mAutoCompleteTextView.setCursorVisible(true);

                if (hasFocus) {
                    if (mAutoCompleteTextView.getText().length() > 0) {
                    }
                }
            }
        });

        mAutoCompleteTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter hides the keyboard and searches with the typed text; returning false lets
                // the key go on to the view's own handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SelectTarget_Activity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String query = mAutoCompleteTextView.getText().toString();
                    mAutoCompleteTextView.clearFocus();
                    Log.e("test", "query = " + query);
                    mAutoCompleteTextView.setCursorVisible(false);
                    startSearch(query);
                }
                return false;
            }
        });

        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = mAutoCompleteTextView.getText().toString();
                startSearch(query);
            }
        });

        // Each sub-dialog's buttons reopen targetDialog, and the handler may dismiss
        // progressDialog or pageLoadingDialog, so all are built here before any of that can
        // happen.
        initProgressDialog();
        initTargetDialog();
        initSetTitleDialog();
        initSetDateDialog();
        initSetTimeDialog();
        // This must come before initWebView, which shows pageLoadingDialog right away.
        initPageLoadingDialog();

        initWebView();

        // The three target fields start as underlined click_set hints.
        setTvTitle(tv_title, "");
        setTvTitle(tv_time, "");
        setTvTitle(tv_date, "");
    }

    private void startSearch(String searchText) {
        //隐藏软键盘, whichever view holds the focus, if any
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mAutoCompleteTextView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        //判断searchText如果没输入则toast提示
        if (searchText.trim().length() < 1) {
            Toast.makeText(this, getString(R.string.searchEmpty), Toast.LENGTH_SHORT).show();
            return;
        }

        Log.e("test", "search text " + searchText);

        // The search runs in the page's codeAddress and results return through searchList; before
        // the page has called getLatlng the query is dropped without notice.
        if (mapLoadstatus) {
            showWV.loadUrl("javascript:codeAddress('" + escapeJs(searchText) + "')");
        }
    }

    /**
     * Set to null in onDestroy after its cache is cleared.
     */
    private WebView showWV;
    private void initWebView() {
        showWV = (WebView) findViewById(R.id.showWV);
        // Overrides MyWebViewClient: returning true without calling loadUrl keeps the map page
        // from navigating away.
        showWV.setWebViewClient(new MyWebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                                long currentQuota, long estimatedSize,
                                                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                quotaUpdater.updateQuota(estimatedSize * 2);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        showWV.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to every origin for this request only; the final false means the
                // grant is not remembered.
                callback.invoke(origin, true, false);
            }
        });

        WebSettings ws = showWV.getSettings();
        ws.setJavaScriptEnabled(true);

        // Exposes WebAppInterface to the page's JavaScript as window.Android; only its
        // @JavascriptInterface methods are callable.
        showWV.addJavascriptInterface(new WebAppInterface(), "Android");

        ws.setDatabaseEnabled(true);
        showWV.getSettings().setSupportZoom(false);
        showWV.getSettings().setBuiltInZoomControls(true);
        // The page is loaded once here; pageLoadingDialog then shows until the handler's first
        // message, normally 7100 from loadFinish.
        showWV.loadUrl(FindmeWebsite.getWebBaseUrl() + "location_1.3.html");

        pageLoadingDialog.show();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        finish();
    }

    /**
     * Methods the map page calls; they run on a WebView thread, so list and view changes go
     * through runOnUiThread or delayed handler messages.
     */
    public class WebAppInterface {

        @JavascriptInterface
        public void jsPrint(String info) {
            Log.e("test", "******** jsPrint  " + info);
        }

        @JavascriptInterface
        public void locationEvent(final String latlng) {
            Log.e("test", "locationEvent latlng = " + latlng);
            // targetLatlng changes only for a two-part value such as "1.5,2.5"; trueLatlng below
            // takes the value whatever its form, and the finish click checks its shape later.
            String[] array = latlng.split(",");
            if (array.length == 2) {
                targetLatlng = latlng;
            }

            // The page calls on its own thread; the list and the views change on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A position reported by the page drops the list selection; 7101 then redraws
                    // the rows, and its selectTarget(-1) returns at once.
                    if ((listData.size() > 0) && (currentViewPos >= 0) && (currentViewPos < listData.size())) {
                        listData.get(currentViewPos).put(ISCHK, false);
                        currentViewPos = -1;
                        handler.sendEmptyMessageDelayed(7101, 500);
                    }

                    trueLatlng = latlng;
                    btn_finishjob.setEnabled(true);
                    btn_finishjob.setBackgroundResource(R.drawable.btn_finishjob);
                }
            });
        }

        @JavascriptInterface
        public String getMapType() {
            String s;
            // A stored map type other than 0 is returned as text; 0 falls back to "1" when
            // isChina() holds, else "2".
            int cMaptype = FindmeDataList.getFindmeDataList().getMapType();
            if (cMaptype != 0) {
                s = String.valueOf(cMaptype);
                Log.e("test", "******** getMapType..." + cMaptype);
            } else {
                if (FindmeDataList.getFindmeDataList().isChina()) {
                    s = "1";
                } else {
                    s = "2";
                }
            }
            return s;
        }

        @JavascriptInterface
        public void geocoderEvent(String address) {
            Log.e("test", "geocoderEvent address = " + address);
        }

        @JavascriptInterface
        public void imgClick(String name) {
            Log.e("test", "imgClick name = " + name);
        }

        @JavascriptInterface
        public void defineEvent(String latlng) {
            // Needs exactly two comma parts: "1.5,2.5" is stored as the target and 7102 opens
            // targetDialog after 500 ms, while "1.5" only shows the define_target_info toast.
            String[] array = latlng.split(",");
            if (array.length != 2) {
                Toast.makeText(SelectTarget_Activity.this, R.string.define_target_info, Toast.LENGTH_SHORT).show();
            } else {
                Log.e("test", "defineEvent latlng = " + latlng);
                FindmeDataList.getFindmeDataList().setTargetLatlng(latlng);
                handler.sendEmptyMessageDelayed(7102, 500);
            }
        }

        @JavascriptInterface
        public String getLatlng() {
            // The only place that sets mapLoadstatus, which gates selectTarget and startSearch; it
            // returns the last position stored in FindmeDataList.
            mapLoadstatus = true;
            return FindmeDataList.getFindmeDataList().getLastLatLng();
        }

        @JavascriptInterface
        public void loadFinish() {
            Log.e("test", "****loadFinish ");
            // 7100 has no case in the handler; its only effect is the dialog dismissals every
            // message triggers, which closes pageLoadingDialog.
            handler.sendEmptyMessageDelayed(7100, 500);
        }

        @JavascriptInterface
        public void searchList(String info) {
            Log.e("test", "info " + info);
            // Null or ten characters or fewer counts as no results.
            if ((info == null) || (info.length() <= 10)) {
                Toast.makeText(SelectTarget_Activity.this, R.string.no_search_add, Toast.LENGTH_SHORT).show();
            } else {
                final List<ContentValues> list = new ArrayList<ContentValues>();
                // Entries split on '@' and fields on '#': "A#x#1,2@B#y#3,4" gives two entries, and
                // one without exactly three fields, like "C#z", is dropped.
                String[] array = info.split("@");
                for (int i = 0; i < array.length; i++) {
                    String tmp = array[i];
                    String[] sidInfo = tmp.split("#");
                    Log.e("test", "tmp " + tmp);
                    ContentValues cv;
                    if (sidInfo.length == 3) {
                        String title = sidInfo[0];
                        String address = sidInfo[1];
                        String latlng = sidInfo[2];

                        cv = new ContentValues();

                        cv.put(TITLE, title);
                        cv.put(ADDRESS, address);
                        cv.put(ISCHK, false);
                        cv.put(LATLNG, latlng);
                        list.add(cv);
                    }
                }

                // The first result starts checked, matching the currentViewPos of 0 set below.
                if (list.size() > 0) {
                    list.get(0).put(ISCHK, true);
                }

                // The list behind the view is replaced on the main thread, where its adapter (made
                // in onCreate) hears of it at once, and the refresh is posted to the handler there, so initAdapter and
                // the list views are touched there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listData.clear();
                        listData.addAll(list);
                        mSearchListAdapter.notifyDataSetChanged();
                        currentViewPos = 0;
                        handler.sendEmptyMessageDelayed(7101, 500);
                    }
                });
            }
        }
    }

    /**
     * Keeps every link inside the WebView by loading it there; the instance made in initWebView
     * overrides this again.
     */
    private class MyWebViewClient extends WebViewClient {
        // 重写shouldoverrideurlloading方法
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
            return true;
        }
    }

    //当页面跳转或者回到主页面时执行这个函数
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so the analytics library sees when this screen
        // is visible.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void clearCache() {
        showWV.clearCache(true);

        showWV.clearView();

        showWV.clearFormData();// 这个api仅仅清除自动完成填充的表单数据
    }

    /**
     * Clears and empties the WebView before dropping the reference, then unregisters the receiver
     * registered in onCreate.
     */
    public void onDestroy() {
        clearCache();
        showWV.loadUrl("");
        showWV = null;
        super.onDestroy();
        // 普通广播与粘性广播都需要注销广播
        unregisterReceiver(exitReceiver);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Skips everything once the activity is finishing, so messages posted 500 ms earlier
            // cannot touch closed dialogs or start screens.
            if (!isFinishing()) {
                // Every message first closes the progress, page-loading and target dialogs; cases
                // that need targetDialog, like 7102, reopen it.
                if ((progressDialog != null) && (progressDialog.isShowing())) {
                    progressDialog.dismiss();
                }
                if ((pageLoadingDialog != null) && (pageLoadingDialog.isShowing())) {
                    pageLoadingDialog.dismiss();
                }
                if ((targetDialog != null) && (targetDialog.isShowing())) {
                    targetDialog.dismiss();
                }
                switch (msg.what) {
                    case 7101:
                        // 7101 rebinds the list and moves the map to currentViewPos, which
                        // searchList sets to 0 and locationEvent to -1.
                        initAdapter();
                        selectTarget(currentViewPos);

                        break;

                    case 7102:
                        // Prefills the description with the selected place's title and address
                        // only when the user has typed none.
                        if (tv_desc.getText().toString().length() < 1) {
                            tv_desc.setText(currentAddress);
                        }
                        targetDialog.show();
                        break;
                    case ServerAsyncTask.webservice_fail:
                        Toast.makeText(SelectTarget_Activity.this, R.string.webservice_fail, Toast.LENGTH_SHORT).show();
                        break;
                    case ServerAsyncTask.Start_Together_Service:
                        // Ignored after a cancel, so the user stays on this screen.
                        if (!isCancleTask) {
                            Intent intent = new Intent();
                            intent.setClass(SelectTarget_Activity.this, Wasthere_Activity.class);
                            startActivity(intent);
                            finish();
                        }

                        break;

                    // Clears an earlier cancel so the next Start_Together_Service is acted on.
                    case ServerAsyncTask.start_server:
                        if (progressDialog != null) {
                            isCancleTask = false;
                            progressDialog.show();
                        }
                        break;
                    // Opens Wasthere_Activity with extras built from the static tmpUrl and
                    // isShare, then closes this screen.
                    case ServerAsyncTask.Start_User_Together_Service:
                        Intent openWeb = new Intent();
                        openWeb.setClass(SelectTarget_Activity.this, Wasthere_Activity.class);
                        Bundle b = new Bundle();
                        b.putBoolean("isFirst", false);
                        b.putString("long_url", tmpUrl);
                        b.putBoolean("is_create_user", true);
                        b.putBoolean("is_shared", isShare);
                        openWeb.putExtras(b);
                        startActivity(openWeb);
                        SelectTarget_Activity.this.finish();
                        break;

                    default:
                        break;
                }
            }
        }

    };

    /**
     * Built in initProgressDialog by MyApp.createLoadingDialog.
     */
    private Dialog progressDialog = null;

    String targetLatlng = "";
    /**
     * Latitude,longitude text that start() sends; null until a result list arrives, a row is
     * tapped or the page reports a location.
     */
    String trueLatlng = null;

    // 移除其余全部选中状态
    private void clearStatus() {
        if (listData != null) {
            int count = listData.size();
            // Only the data changes; visible checkboxes are updated by the caller through
            // hideOtherView.
            for (int i = 0; i < count; i++) {
                listData.get(i).put(ISCHK, false);
            }
        }
    }

    /**
     * Updated from the adapter's onScroll; hideOtherView maps child index i to adapter position
     * mFirstVisibleItem + i.
     */
    protected int mFirstVisibleItem = 0;
    protected int mVisibleItemCount = 0;

    private void hideOtherView(int position) {
        // Uses the attached child count rather than the scroll value; with first visible 3 and 5
        // children, positions 3 to 7 are covered and a selection outside them returns early.
        mVisibleItemCount = target_list.getChildCount();
        Log.e("test", "mFirstVisibleItem " + mFirstVisibleItem + "mVisibleItemCount " + mVisibleItemCount + " currentPlayViewPos " + currentViewPos);
        if ((currentViewPos < mFirstVisibleItem) || (currentViewPos >= (mFirstVisibleItem + mVisibleItemCount))) {
            return;
        }
        int startIndex = mFirstVisibleItem;
        View vw;
        for (int i = 0; i < mVisibleItemCount; i++) {
            if ((startIndex + i) != position) {
                vw = target_list.getChildAt(i);
                if (vw != null) {
                    Log.e("test", "target_list.getChildAt(i) " + i);
                    CheckBox cb = (CheckBox) vw.findViewById(R.id.item_cb);
                    // A row without a checkbox ends the loop, leaving the later rows unchanged.
                    if (cb == null) {
                        break;
                    }
                    cb.setChecked(false);
                    cb.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initActionBar() {

        ActionBar ab = getActionBar();

        ab.setCustomView(R.layout.actionbar_finish);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        KitkatStyle.Translucent(this);

        TextView title = (TextView) findViewById(R.id.ActionBar_Title);
        title.setText(getString(R.string.select_target));

        Button back = (Button) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        btn_finishjob = (Button) findViewById(R.id.btn_finish);
        // The finish button stays disabled until a list result, a row tap or a page position
        // supplies a latlng.
        btn_finishjob.setEnabled(false);
        btn_finishjob.setBackgroundResource(R.drawable.finishjob_unusable);
        btn_finishjob.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requires exactly two comma parts: "1.5,2.5" starts the task, while null or "1.5"
                // does nothing.
                if ((trueLatlng == null) || (trueLatlng.split(",").length != 2)) {
                    return;
                }

                // Starts the task directly, without the target dialog, using the current
                // validTimer.
                start();
            }
        });
    }

    private void upspringKeyBoard() {
        // Focus comes first so showSoftInput has a focused view; SHOW_FORCED keeps the keyboard up
        // until it is hidden explicitly.
        mAutoCompleteTextView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mAutoCompleteTextView.setFocusable(true);
        // 参数二：控制软键盘的显示隐藏
        imm.showSoftInput(mAutoCompleteTextView, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Adapter over the activity's listData that also listens for scrolls, feeding
     * mFirstVisibleItem and mVisibleItemCount for hideOtherView.
     */
    public class SearchListAdapter extends BaseAdapter implements
            AbsListView.OnScrollListener {
        private List<ContentValues> mList;
        private final LayoutInflater mInflater;
        private ListView baseListView;

        public SearchListAdapter(Context context, ListView listView,
                                 List<ContentValues> listData) {
            mList = listData;
            baseListView = listView;
            baseListView.setOnScrollListener(this);
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Swaps the backing reference and redraws; initAdapter passes listData itself, so the list
         * stays shared with the activity.
         */
        public void updateListView(List<ContentValues> list) {
            mList = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        ;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the view tag, so every field is set on each
            // bind: an ISCHK of false hides and unchecks the box, and an empty title hides the
            // title line.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.search_list_item, null);

                holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
                holder.item_address = (TextView) convertView.findViewById(R.id.item_address);
                holder.item_cb = (CheckBox) convertView.findViewById(R.id.item_cb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String title = mList.get(position).getAsString(TITLE);
            String address = mList.get(position).getAsString(ADDRESS);
            boolean status = mList.get(position).getAsBoolean(ISCHK);

            if (status) {
                holder.item_cb.setVisibility(View.VISIBLE);
            } else {
                holder.item_cb.setVisibility(View.GONE);
            }

            holder.item_cb.setChecked(status);

            if (title.length() < 1) {
                holder.item_title.setVisibility(View.GONE);
            } else {
                holder.item_title.setVisibility(View.VISIBLE);
                holder.item_title.setText(title);
            }
            holder.item_address.setText(address);

            return convertView;
        }

        public final class ViewHolder {
            public TextView item_title;
            public TextView item_address;
            public CheckBox item_cb;
        }
    }

    /**
     * 地图加载完成标志
     */
    private boolean mapLoadstatus = false;
}
