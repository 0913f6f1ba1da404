/*
 * Loads, shows and saves a driver's profile: name, car license, car type, start distance and start
 * price, plus the approval state of real-name and license checks. initView finds the views, sets
 * up both spinners and the row listeners, then calls checkDriverInfo, which posts the stored
 * telephone, writes the reply into shared preferences and copies those values back into the views.
 * The spinner listeners and the radio group listener keep startingdistance, startingprice and
 * carType in step with what is on screen. saveData posts those fields with the stored driver id
 * and telephone and, on an OK reply, writes them back to preferences. The launching intent's
 * "type" extra decides where control goes after a save or the back key.
 */
package com.dortavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.GetDriverInfo;
import com.dortavel.bean.Login;
import com.dortavel.bean.UpdateDriverInfoModel;
import com.dortavel.log.LogCat;
import com.dortavel.net.Host;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;
import com.dortavel.view.CustomProgressDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置Activity
 */
public class SettingActivity extends BaseActivity {

    private EditText edit_name;
    private Button bt_top_head;
    private TextView txt_CarNo;
    private EditText setting_lisence_code;
    /**
     * Start distance sent on save, as text in metres; the distance spinner's listener sets it to
     * 1000, 2000 or 3000 from the chosen label, so "2公里" gives "2000".
     */
    private String startingdistance = "1000";
    private Spinner sp_startdistance;
    /**
     * Despite its edit prefix this is a Spinner over R.array.price; its listener turns the chosen
     * label into startingprice.
     */
    private Spinner edit_startingprice;
    /**
     * Start price sent on save, as the number taken from a label between "2元" and "10元", so "7元"
     * gives "7"; it holds 5 until the spinner reports a selection.
     */
    private String startingprice = "5";
    private RadioGroup cartype_radioGroup;
    private RadioButton radio_Motor;
    private RadioButton radio_Fuel;
    private RadioButton radio_Manpower;
    /**
     * Car type code sent on save: 1 motor, 4 fuel, 3 manpower. The loaded driver info sets it with
     * the radio it checks; the radio group listener, attached after that, follows the user's changes.
     */
    private int carType = 1;
    /**
     * Copy of the intent's "type" extra, -1 when absent. After a successful save, 1 opens
     * MainInfoActivity and 2 returns the name to the caller with result code 2; any other value
     * leaves the user on this screen.
     */
    private int flag = 0;
    private LinearLayout line_goto_realnameauth;
    private LinearLayout line_goto_licensecert;
    private TextView txt_Realnameauthen;
    private TextView txt_Licensecertfiaction;
    /**
     * Approval states read from the server, with the labels checkDriverInfo gives them: -1
     * rejected, 0 not started, 1 passed, 2 in review. Each row opens its form only while its state
     * is not 2, and onActivityResult sets 2 after a form returns.
     */
    private int DriverLicenseApproveStatus = 0;
    private int IDApproveStatus = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window so the focused text field stays visible above the keyboard,
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        bt_top_head = (Button) findViewById(R.id.bt_top_head);
        // Read before the views are set up; saveData and handlerBackKeyDown use it to pick where
        // to go next.
        flag = getIntent().getIntExtra("type", -1);
        bt_top_head.setVisibility(View.VISIBLE);
        txt_CarNo = (TextView) findViewById(R.id.txt_CarNo);
        edit_name = (EditText) findViewById(R.id.edit_name);

        line_goto_realnameauth = (LinearLayout) findViewById(R.id.line_goto_realnameauth);
        line_goto_realnameauth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // While the ID check is in review (2) the row does nothing. Both rows start their
                // forms with request code 2, and onActivityResult tells them apart by the extra
                // each form returns.
                if (IDApproveStatus != 2) {
                    Intent intentRealnameAuth = new Intent();
                    intentRealnameAuth.setClass(SettingActivity.this, RealnameAuthActivity.class);
                    startActivityForResult(intentRealnameAuth, 2);
                }
            }
        });

        txt_Realnameauthen = (TextView) findViewById(R.id.txt_Realnameauthen);
        txt_Licensecertfiaction = (TextView) findViewById(R.id.txt_Licensecertfiaction);

        line_goto_licensecert = (LinearLayout) findViewById(R.id.line_goto_licensecert);
        line_goto_licensecert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DriverLicenseApproveStatus != 2) {
                    Intent intentLicensecerFication = new Intent();
                    intentLicensecerFication.setClass(SettingActivity.this, LicensecerFicationActivity.class);
                    startActivityForResult(intentLicensecerFication, 2);
                }
            }
        });

        cartype_radioGroup = (RadioGroup) findViewById(R.id.cartype_radioGroup);
        radio_Motor = (RadioButton) findViewById(R.id.radio_Motor);
        radio_Fuel = (RadioButton) findViewById(R.id.radio_Fuel);
        radio_Manpower = (RadioButton) findViewById(R.id.radio_Manpower);

        setting_lisence_code = (EditText) findViewById(R.id.edit_lisence_code);

        // 起步距离
        sp_startdistance = (Spinner) findViewById(R.id.sp_startdistance);
        // The closed spinner uses custom_spinner_style and the open list uses the platform
        // dropdown item layout.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(this, R.array.distance,
                        R.layout.custom_spinner_style);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_startdistance.setAdapter(adapter);

        sp_startdistance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The label, not the position, picks the value, so these cases must match the
                // strings in R.array.distance exactly; an unmatched label falls back to 1000.
                String label = (String) sp_startdistance.getSelectedItem();
                switch (label) {
                    case "1公里":
                        startingdistance = "1000";
                        break;
                    case "2公里":
                        startingdistance = "2000";
                        break;
                    case "3公里":
                        startingdistance = "3000";
                        break;
                    default:
                        startingdistance = "1000";
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 起步费
        edit_startingprice = (Spinner) findViewById(R.id.edit_startingprice);

        ArrayAdapter<CharSequence> priceadapter = ArrayAdapter
                .createFromResource(this, R.array.price,
                        R.layout.custom_spinner_style);
        priceadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        edit_startingprice.setAdapter(priceadapter);

        edit_startingprice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // As with distance, the strings here must match R.array.price. checkDriverInfo
                // selects positions 0 to 8 for prices 2 to 10, so the array must list them in that
                // order.
                String label = (String) edit_startingprice.getSelectedItem();

                switch (label) {
                    case "2元":
                        startingprice = "2";
                        break;
                    case "3元":
                        startingprice = "3";
                        break;
                    case "4元":
                        startingprice = "4";
                        break;

                    case "5元":
                        startingprice = "5";
                        break;
                    case "6元":
                        startingprice = "6";
                        break;
                    case "7元":
                        startingprice = "7";
                        break;
                    case "8元":
                        startingprice = "8";
                        break;
                    case "9元":
                        startingprice = "9";
                        break;
                    case "10元":
                        startingprice = "10";
                        break;

                    default:
                        startingprice = "5";
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Called last so every view it fills and every listener it relies on already exists when
        // the reply arrives.
        checkDriverInfo();
    }

    /**
     * One handler for several views, matched by id: the back button, the two save controls and the
     * license-image row.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_head:
                destoryCurrentActivity();
                break;
            case R.id.btn_setting:// 保存
            case R.id.order_head_save:
                // The name is the only field checked. An empty or whitespace-only name shows a
                // toast and returns before any request is made.
                if (TextUtils.isEmpty(edit_name.getText().toString().trim())) {
                    MyToast.show("姓名为空");
                    return;
                }

                saveData();

                break;

            case R.id.rl_license_image:    // 车牌信息
                jumpToActitiy(this, MyLicensePlateActivity.class);
                break;
            default:
                break;
        }
    }


    /**
     * Builds UpdateDriverInfoModel from preferences and the current screen, turns it into UTF-8
     * JSON with Gson and posts it. The progress dialog shown first is closed by the failure, retry
     * or success callback.
     */
    private void saveData() {
        CustomProgressDialog.showProgressDialog(this, "设置中...");
        UpdateDriverInfoModel driverInfo = new UpdateDriverInfoModel();
        // user_driver_id is written by checkDriverInfo from the server's Id. A save made before
        // that reply arrives sends whatever value the preferences already held.
        driverInfo.setCustomerIdOrDriverId(SharedPreferencesUtils.getString(SettingActivity.this, "user_driver_id"));
        driverInfo.setCarLicense(setting_lisence_code.getText().toString());
        driverInfo.setTelephone(SharedPreferencesUtils.getString(SettingActivity.this, "user_telephone"));
        driverInfo.setCarType(carType);
        driverInfo.setUserName(edit_name.getText().toString());
        driverInfo.setStartDistance(startingdistance);
        driverInfo.setStartPrice(startingprice);
        StringEntity entity = null;
        try {
            // The charset constructor declares UnsupportedEncodingException, which the catch at
            // the end of this method handles.
            entity = new StringEntity(new Gson().toJson(driverInfo), "utf-8");
            asyncHttpClient.post(this, Host.UpdateDriverInfo,
                    entity, "", new TextHttpResponseHandler("utf-8") {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString,
                                              Throwable throwable) {
                            throwable.printStackTrace();
                            CustomProgressDialog.closeProgressDialog();
                        }

                        @Override
                        public void onRetry(int retryNo) {
                            // The dialog is also closed on each retry, so it can disappear before
                            // the request's final outcome.
                            super.onRetry(retryNo);
                            CustomProgressDialog.closeProgressDialog();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            CustomProgressDialog.closeProgressDialog();
                            JSONObject jsonObject = null;
                            // A reply that is not JSON is logged and the callback ends there; the
                            // dialog is already closed.
                            try {
                                jsonObject = new JSONObject(responseString);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                            // Only rst equal to "OK" updates local state. Any other value leaves
                            // the preferences and the screen unchanged.
                            if (TextUtils.equals(jsonObject.optString("rst"),
                                    "OK")) {

                                // Writes the accepted values under the same keys checkDriverInfo
                                // fills, so the stored profile matches what the server accepted.
                                SharedPreferencesUtils
                                        .putString(
                                                SettingActivity.this,
                                                "user_driver_name",
                                                edit_name.getText()
                                                        .toString());

                                SharedPreferencesUtils.putString(
                                        SettingActivity.this,
                                        "user_carlicense",
                                        setting_lisence_code.getText()
                                                .toString());

                                LogCat.e("UserLisense+" + setting_lisence_code.getText()
                                        .toString());
                                SharedPreferencesUtils
                                        .putInt(SettingActivity.this,
                                                "user_cartype",
                                                carType);

                                SharedPreferencesUtils.putString(
                                        SettingActivity.this,
                                        "driver_start_distance",
                                        startingdistance);
                                SharedPreferencesUtils
                                        .putString(
                                                SettingActivity.this,
                                                "driver_start_price",
                                                startingprice);
                                // flag 1 moves on to MainInfoActivity. flag 2 hands the saved name
                                // back to the caller. Any other value keeps this screen open after
                                // the save.
                                if (1 == flag) {
                                    jumpToActitiy(SettingActivity.this, MainInfoActivity.class);
                                } else if (2 == flag) {
                                    Intent intent = new Intent();
                                    intent.setClass(SettingActivity.this, UserInfoActivity.class);
                                    intent.putExtra("Name", edit_name.getText().toString());
                                    // Result code 2 with the "Name" extra is the same reply
                                    // handlerBackKeyDown sends when flag is 2.
                                    setResult(2, intent);
                                    finish();
                                    destoryCurrentActivity();
                                }
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the title and a back icon; the top button closes the screen in the same way as the
     * bt_top_head case in onClick.
     */
    @Override
    protected void setHeadView(Button top_button, TextView top_text) throws Exception {
        top_text.setText("设置");
        top_button.setBackgroundResource(R.mipmap.back);
        top_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destoryCurrentActivity();
            }
        });
    }

    /**
     * With flag 2 the caller gets back whatever name is in the field, saved or not, as result 2.
     * Any other flag simply closes the screen.
     */
    @Override
    protected void handlerBackKeyDown() {
        if (2 == flag) {
            Intent intent = new Intent();
            intent.setClass(this, UserInfoActivity.class);
            intent.putExtra("Name", edit_name.getText().toString());
            setResult(2, intent);
            finish();
        } else {
            destoryCurrentActivity();
        }
    }

    /**
     * Posts only the stored telephone, then fills preferences, views, spinner selections, approval
     * labels and the car type radios from the reply's Data object. The progress dialog shown here
     * is closed on failure, on an empty reply, on a JSON error and after any parsed reply.
     */
    private void checkDriverInfo() {


        CustomProgressDialog.showProgressDialog(
                SettingActivity.this, "加载中...");

        GetDriverInfo driverInfo = new GetDriverInfo();
        driverInfo.setTelephone(SharedPreferencesUtils.getString(SettingActivity.this, "user_telephone"));
        StringEntity entity = null;
        try {
            entity = new StringEntity(new Gson().toJson(driverInfo), "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        asyncHttpClient.post(this, Host.GetDriverInfo,
                entity, null, new TextHttpResponseHandler(
                        "utf-8") {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        throwable.printStackTrace();
                        CustomProgressDialog.closeProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // An empty reply only closes the dialog and leaves the screen's defaults
                        // in place.
                        if (!TextUtils.isEmpty(responseString)) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                if (TextUtils.equals(
                                        jsonObject.optString("rst"), "OK")) {

                                    // Data is parsed from the text that optString returns. If Data
                                    // is missing, the JSON constructor throws and the catch below
                                    // closes the dialog.
                                    JSONObject data = new JSONObject(jsonObject.optString("Data"));
                                    String Id = data.optString("Id");
                                    // The driver id is stored first because saveData reads it back
                                    // from preferences.
                                    SharedPreferencesUtils
                                            .putString(
                                                    SettingActivity.this,
                                                    "user_driver_id",
                                                    Id);
                                    String input_tel = data.optString("Telephone");
                                    String CarNo = data.optString("CarNo");
                                    String UserName = data.optString("UserName");
                                    boolean IsFree = data.optBoolean("IsFree");
                                    int car_type = data.optInt("CarType");
                                    String carLicenseString = data.optString("CarLicense");
                                    String StartDistance = data.optString("StartDistance");
                                    // Maps the stored distance to a spinner position, assuming
                                    // R.array.distance lists 1, 2 and 3 km in that order; an
                                    // unknown value selects position 0. startingdistance is not
                                    // set here but through the spinner's item listener.
                                    switch (StartDistance) {
                                        case "1000":
                                            sp_startdistance.setSelection(
                                                    0, true);
                                            break;
                                        case "2000":
                                            sp_startdistance.setSelection(
                                                    1, true);
                                            break;
                                        case "3000":
                                            sp_startdistance.setSelection(
                                                    2, true);
                                            break;
                                        default:
                                            sp_startdistance.setSelection(
                                                    0, true);
                                            break;
                                    }

                                    String StartPrice = data.optString("StartPrice");

                                    // Positions 0 to 8 stand for prices 2 to 10, so "6" selects
                                    // position 4. An unknown price selects position 3, which is 5.
                                    // startingprice itself comes from the item listener.
                                    switch (StartPrice) {
                                        case "2":
                                            edit_startingprice
                                                    .setSelection(0, true);
                                            break;
                                        case "3":
                                            edit_startingprice
                                                    .setSelection(1, true);
                                            break;

                                        case "4":
                                            edit_startingprice
                                                    .setSelection(2, true);
                                            break;
                                        case "5":
                                            edit_startingprice
                                                    .setSelection(3, true);
                                            break;

                                        case "6":
                                            edit_startingprice
                                                    .setSelection(4, true);
                                            break;
                                        case "7":
                                            edit_startingprice
                                                    .setSelection(5, true);
                                            break;
                                        case "8":
                                            edit_startingprice
                                                    .setSelection(6, true);
                                            break;
                                        case "9":
                                            edit_startingprice
                                                    .setSelection(7, true);
                                            break;

                                        case "10":
                                            edit_startingprice
                                                    .setSelection(8, true);
                                            break;
                                        default:
                                            edit_startingprice
                                                    .setSelection(3, true);
                                            break;
                                    }
                                    // Kept in the fields for the row click checks and also stored
                                    // in preferences.
                                    DriverLicenseApproveStatus = data.optInt("DriverLicenseApproveStatus");
                                    SharedPreferencesUtils
                                            .putInt(SettingActivity.this, "driver_license_approve_status", DriverLicenseApproveStatus);
                                    IDApproveStatus = data.optInt("IDApproveStatus");
                                    SharedPreferencesUtils
                                            .putInt(SettingActivity.this, "driver_id_approve_status", IDApproveStatus);
                                    // Only the four known states set a label. Any other value
                                    // leaves the layout's text unchanged.
                                    if (IDApproveStatus == -1) {
                                        txt_Realnameauthen.setText("认证被驳回");
                                    }

                                    if (IDApproveStatus == 0) {
                                        txt_Realnameauthen.setText("去认证");
                                    }

                                    if (IDApproveStatus == 1) {
                                        txt_Realnameauthen.setText("认证通过");
                                    }

                                    if (IDApproveStatus == 2) {
                                        txt_Realnameauthen.setText("认证中");
                                    }

                                    if (DriverLicenseApproveStatus == -1) {
                                        txt_Licensecertfiaction.setText("认证被驳回");
                                    }
                                    if (DriverLicenseApproveStatus == 0) {
                                        txt_Licensecertfiaction.setText("去认证");
                                    }
                                    if (DriverLicenseApproveStatus == 1) {
                                        txt_Licensecertfiaction.setText("认证通过");
                                    }
                                    if (DriverLicenseApproveStatus == 2) {
                                        txt_Licensecertfiaction.setText("认证中");
                                    }

                                    // The server's car type code is stored as is; the radio choice
                                    // made below may map an unknown code to motor.
                                    SharedPreferencesUtils
                                            .putInt(SettingActivity.this,
                                                    "user_cartype",
                                                    car_type);
                                    SharedPreferencesUtils
                                            .putString(
                                                    SettingActivity.this,
                                                    "user_driver_id",
                                                    Id);
                                    Login login = new Login();
                                    login.setTelephone(input_tel);

                                    SharedPreferencesUtils
                                            .putString(
                                                    SettingActivity.this,
                                                    "user_carno",
                                                    CarNo);

                                    SharedPreferencesUtils
                                            .putBoolean(
                                                    SettingActivity.this,
                                                    "driver_isbusy",
                                                    IsFree);
                                    SharedPreferencesUtils
                                            .putString(
                                                    SettingActivity.this,
                                                    "driver_start_distance",
                                                    data
                                                            .optString("StartDistance"));
                                    SharedPreferencesUtils
                                            .putString(
                                                    SettingActivity.this,
                                                    "driver_start_price",
                                                    data
                                                            .optString("StartPrice"));
                                    // The server can send the text "null". Both that and an empty
                                    // value skip the write, so the previously stored license stays
                                    // and is shown below.
                                    if (!TextUtils.isEmpty(carLicenseString) && !TextUtils
                                            .equals("null", carLicenseString)) {
                                        SharedPreferencesUtils
                                                .putString(
                                                        SettingActivity.this,
                                                        "user_carlicense",
                                                        carLicenseString);
                                    }
                                    // Same rule for the name: an empty or "null" name keeps the
                                    // stored one.
                                    if (!TextUtils
                                            .isEmpty(UserName) && !TextUtils
                                            .equals("null", UserName)) {
                                        SharedPreferencesUtils
                                                .putString(
                                                        SettingActivity.this,
                                                        "user_driver_name",
                                                        UserName);
                                    }

                                    // The telephone from the reply replaces the stored one, which
                                    // the next checkDriverInfo or saveData call sends.
                                    SharedPreferencesUtils.putString(
                                            SettingActivity.this,
                                            "user_telephone", input_tel);

                                    // The views are filled from preferences, not from the reply,
                                    // so a skipped name or license shows the value stored earlier.
                                    txt_CarNo.setText(SharedPreferencesUtils.getString(SettingActivity.this, "user_carno"));
                                    edit_name.setText(SharedPreferencesUtils.getString(SettingActivity.this, "user_driver_name"));
                                    setting_lisence_code.setText(SharedPreferencesUtils.getString(SettingActivity.this, "user_carlicense"));

                                    // Same codes as carType, which takes the code checked: 1 motor,
                                    // 4 fuel, 3 manpower. Any other code checks motor and keeps 1.
                                    if (1 == car_type) {
                                        radio_Motor.setChecked(true);
                                    } else if (4 == car_type) {
                                        radio_Fuel.setChecked(true);
                                        carType = 4;
                                    } else if (3 == car_type) {
                                        radio_Manpower.setChecked(true);
                                        carType = 3;
                                    } else {
                                        radio_Motor.setChecked(true);
                                    }
                                    // Maps each radio id back to its code; a checked id that is
                                    // not listed leaves carType unchanged.
                                    cartype_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                                        @Override
                                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                                            if (checkedId == radio_Manpower.getId()) {
                                                carType = 3;
                                            } else if (checkedId == radio_Motor.getId()) {
                                                carType = 1;
                                            } else if (checkedId == radio_Fuel.getId()) {
                                                carType = 4;
                                            }
                                        }
                                    });

                                }
                                // Reached for both OK and other rst values, so the dialog always
                                // closes once the reply parses.
                                CustomProgressDialog.closeProgressDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CustomProgressDialog.closeProgressDialog();
                            }
                        } else {
                            CustomProgressDialog.closeProgressDialog();
                        }
                    }

                });

    }

    /**
     * Both approval forms return here under request code 2. DRIVER_APPROVE_STATUS 1 marks the
     * license row as in review; 0, which is also the default when the extra is absent, marks the
     * real-name row. Either row then stops opening its form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (data.getIntExtra("DRIVER_APPROVE_STATUS", 0) == 1) {
                    txt_Licensecertfiaction.setText("认证中");
                    DriverLicenseApproveStatus = 2;
                }
                if (data.getIntExtra("DRIVER_APPROVE_STATUS", 0) == 0) {
                    txt_Realnameauthen.setText("认证中");
                    IDApproveStatus = 2;
                }
                break;

            default:
                break;
        }
    }
}
