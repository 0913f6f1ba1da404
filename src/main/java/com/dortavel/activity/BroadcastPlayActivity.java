/*
 * Shows one broadcast, passed as a JSON string in the launching intent, with styled text, an image
 * loaded from the server and live comment counts, and returns the broadcast id, position and a
 * refresh flag to the caller on exit. refreshView wires every button: the reward and disagree rows
 * ask the server whether the user has already commented and, if not, post a grade 0 or 1 comment,
 * after which counts are fetched again. The agree row opens an amount dialog whose confirm runs
 * GetPrepayIdTask, which builds a signed XML order on a background thread, parses the XML reply
 * into resultunifiedorder, and then genPayReq signs and sends a WeChat pay request. A speech
 * synthesizer created once in onCreate reads the location and content aloud on a toggle.
 * HasComment, Amount, bId and broadcastObject are shared between these callbacks and must be set
 * before the handlers that read them run.
 */
package com.dortavel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.app.BaseApp;
import com.dortavel.bean.BroadcastCommentModel;
import com.dortavel.bean.GetCommentsCountModel;
import com.dortavel.log.LogCat;
import com.dortavel.net.Host;
import com.dortavel.utils.MD5;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;
import com.dortavel.utils.TimeUtils;
import com.dortavel.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class BroadcastPlayActivity extends BaseActivity {

    private ImageView img_broadcast_imacontent;
    private BaseApp mApp;
    /**
     * True means the next tap on the voice icon starts speaking; false means the next tap stops
     * it.
     */
    private boolean isSpeaking = true;
    private ImageButton img_exit;
    private LinearLayout rl_broad_imagecontent;
    private RelativeLayout rl_broad;
    private TextView txt_img_area;
    private LinearLayout ybfbar;
    private RelativeLayout rl_top_menu,
            rl_broad_setdiaph;
    private TextView broadcast_detail_location_tv,
            broadcast_detail_location,
            broadcast_detail_time;
    private LinearLayout line_broadcast_disagree, line_broadcast_agree, line_broadcast_comment, line_broadcast_reward;
    private TextView txt_reward, txt_disagree;
    private JSONObject broadcastObject;
    private ImageView imgVoice;
    /**
     * Defaults of -1 are what gets returned to the caller when the intent carried no "from" or
     * "position" extra.
     */
    private int from = -1;
    /**
     * Set to true once the user taps a comment or reward control, and returned to the caller so it
     * knows to reload its list.
     */
    private boolean isRefresh = false;
    private int position;
    private boolean IsSelf = false;
    /**
     * Filled from the HasComment field of the count response (1 means true) and checked by the
     * reward and disagree click handlers.
     */
    private boolean HasComment = false;
    private TextView broadcast_detail_praise_pay;
    String moduleid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_detail);
        mApp = BaseApp.getApp();
        // Publishes this instance on BaseApp so other code can reach it, for example to call
        // setRefreshCommentCount.
        BaseApp.broadcastPlayActivity = this;
        initView();
        // Must run after initView so the synthesizer exists before the user can tap the voice
        // icon, which only becomes possible once the layout is shown.
        initVoiceCompound(this);

    }

    @Override
    protected void setHeadView(Button top_button, TextView top_text) throws Exception {

    }

    /**
     * Posts a new comment with the given grade and a zero amount, using the broadcast owner's id
     * from broadcastObject, so refreshView must already have parsed the broadcast. On success it
     * reloads the counts so the labels show the new totals; on failure only the stack trace is
     * printed.
     */
    private void saveComments(final boolean isSelf, final String broadcastId, int grades) {
        BroadcastCommentModel broadcastCommentModel = new BroadcastCommentModel();
        broadcastCommentModel.setCustomerId(SharedPreferencesUtils.getString(this, "user_customer_id"));
        broadcastCommentModel.setBroadcastCustomerId(broadcastObject.optString("BroadcastCustomerId"));
        broadcastCommentModel.setBroadcastId(broadcastId);
        broadcastCommentModel.setGrades(grades);
        broadcastCommentModel.setAmount(0.0);
        StringEntity entity = null;
        try {
            entity = new StringEntity(new Gson().toJson(broadcastCommentModel), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        asyncHttpClient.post(this, Host.BroadcastsCommentAdd, entity, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyToast.show("评论成功");
                getCommentsCount(isSelf, broadcastId);
            }
        });
    }

    /**
     * Handles the exit button: the result intent carries bId, isRefresh, position and from so the
     * caller can update the matching list row.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_exit:
                Intent i = new Intent();
                i.setClass(BroadcastPlayActivity.this, EmptyActivity.class);
                i.putExtra("broadcastId", bId);
                i.putExtra("isRefresh", isRefresh);
                i.putExtra("position", position);
                i.putExtra("from", from);
                this.setResult(RESULT_OK, i);
                finish();
                destoryCurrentActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Picks label text for the three count views: the author sees agree, reward and disagree
     * counts; another user who has commented sees agree and disagree counts with the reward label
     * fixed; a user who has not commented sees only the fixed action labels.
     */
    private void initCommentView(boolean isSelf, boolean hasComment, String rewardCount, String agreeCount, String NoagreeCount) {
        if (isSelf == true) {
            txt_reward.setText(agreeCount);
            broadcast_detail_praise_pay.setText(rewardCount);
            txt_disagree.setText(NoagreeCount);
        } else {
            if (hasComment == true) {
                txt_reward.setText(agreeCount);
                broadcast_detail_praise_pay.setText("打赏");
                txt_disagree.setText(NoagreeCount);
            } else {
                txt_reward.setText("点赞");
                broadcast_detail_praise_pay.setText("打赏");
                txt_disagree.setText("虚假");
            }
        }

    }

    /**
     * Fetches agree, disagree and reward counts for the current user and broadcast, updates
     * HasComment and redraws the labels through initCommentView. Nothing changes on an empty body
     * or when "rst" is not "OK"; a missing or non-integer HasComment throws JSONException and the
     * labels are left as they were.
     */
    private void getCommentsCount(final boolean isSelf, final String broadcastId) {
        final GetCommentsCountModel getCommentsCountModel = new GetCommentsCountModel();
        getCommentsCountModel.setCustomerId(SharedPreferencesUtils.getString(this, "user_customer_id"));
        getCommentsCountModel.setBroadcastId(broadcastId);
        StringEntity entity = null;
        try {
            entity = new StringEntity(new Gson().toJson(getCommentsCountModel), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogCat.e("CustomerId+" + getCommentsCountModel.getCustomerId());
        LogCat.e("BroadcastId+" + getCommentsCountModel.getBroadcastId());
        asyncHttpClient.post(this, Host.GetBroadcastCommentCount, entity, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        if (TextUtils.equals(json.optString("rst"), "OK")) {
                            JSONObject jsonGetCommentsCount = new JSONObject(json.optString("Data"));
                            String AgreeCount = jsonGetCommentsCount.optString("AgreeCount");
                            String NoAgreeCount = jsonGetCommentsCount.optString("NoAgreeCount");
                            String RewardCount = jsonGetCommentsCount.optString("RewardCount");
                            // Any value other than 1 counts as not commented, so 0 and 2 both give
                            // false.
                            HasComment = jsonGetCommentsCount.getInt("HasComment") != 1 ? false : true;
                            initCommentView(isSelf,HasComment, RewardCount, AgreeCount, NoAgreeCount);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Text from the amount dialog, read later by genProductArgs for the fee and by genPayReq for
     * the extra data.
     */
    private String Amount;
    private String ImageUrl;
    Handler handler = new Handler();
    //定时闪烁
    private boolean flashing = true;
    /**
     * Each full transparent-then-white cycle uses up one count, so with 2 the panels flash twice.
     */
    int second = 2;
    /**
     * Flashes the top menu and settings panel every 500 ms: tick 1 clears the background, tick 2
     * sets white and lowers second to 1, ticks 3 and 4 repeat that and reach 0, and tick 5 clears
     * the background and stops, about two seconds in all.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (second > 0) {
                if (flashing) {
                    rl_top_menu.setBackgroundColor(Color.parseColor("#00000000"));
                    rl_broad_setdiaph.setBackgroundColor(Color.parseColor("#00000000"));
                    flashing = false;

                } else {
                    rl_top_menu.setBackgroundColor(Color.WHITE);
                    rl_broad_setdiaph.setBackgroundColor(Color.WHITE);
                    flashing = true;
                    second--;
                }
                handler.postDelayed(this, 500);
            } else {
                rl_top_menu.setBackgroundColor(Color.parseColor("#00000000"));
                rl_broad_setdiaph.setBackgroundColor(Color.parseColor("#00000000"));
                //停止定时器
                handler.removeCallbacks(this);
            }
        }
    };
    /**
     * Id of the shown broadcast, set by refreshView and used by checkBroadcastIsComment and by
     * both exit paths.
     */
    private String bId;
    private EditText amount;
    private Dialog dialog;


    /**
     * Binds the views, reads the intent extras and then fills them through refreshView; the flash
     * runnable starts last so the panels it recolours are already bound.
     */
    private void initView() {
        img_broadcast_imacontent = (ImageView) findViewById(R.id.img_broadcast_imacontent);
        img_broadcast_imacontent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(BroadcastPlayActivity.this, DialogPhotoEntryActivity.class);
                i.putExtra("ImageUrl", ImageUrl);
                i.putExtra("ImageType", 0);
                startActivity(i);
            }
        });
        img_exit = (ImageButton) findViewById(R.id.img_exit);
        rl_broad_imagecontent = (LinearLayout) findViewById(R.id.rl_broad_imagecontent);
        rl_broad = (RelativeLayout) findViewById(R.id.rl_broad);
        txt_img_area = (TextView) findViewById(R.id.txt_img_area);
        ybfbar = (LinearLayout) findViewById(R.id.ybfbar);
        rl_top_menu = (RelativeLayout) findViewById(R.id.rl_top_menu);
        rl_broad_setdiaph = (RelativeLayout) findViewById(R.id.rl_broad_setdiaph);
        broadcast_detail_location_tv = (TextView) findViewById(R.id.broadcast_detail_location_tv);
        broadcast_detail_location = (TextView) findViewById(R.id.broadcast_detail_location);
        broadcast_detail_time = (TextView) findViewById(R.id.broadcast_detail_time);
        line_broadcast_disagree = (LinearLayout) findViewById(R.id.line_broadcast_disagree);
        line_broadcast_agree = (LinearLayout) findViewById(R.id.line_broadcast_agree);
        line_broadcast_reward = (LinearLayout) findViewById(R.id.line_broadcast_reward);
        broadcast_detail_praise_pay = (TextView) findViewById(R.id.broadcast_detail_praise_pay);
        txt_reward = (TextView) findViewById(R.id.txt_reward);
        txt_disagree = (TextView) findViewById(R.id.txt_disagree);
        imgVoice = (ImageView) findViewById(R.id.imgVoice);
        String broadcast = getIntent().getStringExtra("broadcast");
        broadcastString = broadcast;
        // The broadcast counts as the user's own unless the caller marked it as received.
        IsSelf = !getIntent().getBooleanExtra("isReceived", false);
        from = getIntent().getIntExtra("from", -1);
        position = getIntent().getIntExtra("position", -1);
        refreshView(IsSelf, broadcast);
        handler.post(runnable);
    }

    /**
     * Reloads the counts for the broadcast currently held in broadcastObject; the broadcast
     * argument is not read.
     */
    public void setRefreshCommentCount(boolean IsSelf, String broadcast) {
        getCommentsCount(IsSelf, broadcastObject.optString("Id"));
    }

    /**
     * Parses the broadcast JSON, fills the three labelled lines, binds the voice, reward, agree
     * and disagree handlers, builds the amount dialog, then requests comment counts and the image.
     * A JSONException skips only the text filling; the handlers are still bound, and broadcastId
     * stays empty for the count and image requests.
     */
    private void refreshView(final boolean isSelf, String broadcast) {
        String broadcastId = "";
        try {
            broadcastObject = new JSONObject(broadcast);
            broadcastId = broadcastObject.optString("Id");
            bId = broadcastId;
            String LabelContent = "内容： " + broadcastObject.optString("MessageContent") + "   ";
            Spannable spContent = new SpannableString(LabelContent);
            // Each label is a prefix, the value and three spaces; the span starts after the prefix
            // and covers the value plus two of those spaces. For a prefix of 4 characters and the
            // content "abc", the text is 10 characters long and the span runs from 4 to 9.
            int startcont = "内容： ".length();
            int endcont = "内容： ".length() + broadcastObject.optString("MessageContent").length() + 2;
            spContent.setSpan(new AbsoluteSizeSpan(50), startcont, endcont, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spContent.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yello)), startcont, endcont, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            broadcast_detail_location_tv.setText(spContent);
            String LabellocationName = "地点： " + broadcastObject.optString("LocationName") + "   ";
            Spannable spLocationName = new SpannableString(LabellocationName);
            int startloda = "地点： ".length();
            int endloda = "地点： ".length() + broadcastObject.optString("LocationName").length() + 2;
            spLocationName.setSpan(new AbsoluteSizeSpan(50), startloda, endloda, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spLocationName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yello)), startloda, endloda, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            broadcast_detail_location.setText(spLocationName);
            String LabelCreatDate = "时间： " + TimeUtils.ConvertFromUTCToLocalTime(broadcastObject.optString("CreatedDate")) + "   ";
            Spannable spCreatDate = new SpannableString(LabelCreatDate);
            int startCreatDate = "时间： ".length();
            int endCreatDate = "时间： ".length() + TimeUtils.ConvertFromUTCToLocalTime(broadcastObject.optString("CreatedDate")).length() + 2;
            spCreatDate.setSpan(new AbsoluteSizeSpan(50), startCreatDate, endCreatDate, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spCreatDate.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yello)), startCreatDate, endCreatDate, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            broadcast_detail_time.setText(spCreatDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSpeaking) {
                    // Spoken text is the location name, a fixed joining phrase and the message
                    // content.
                    String speakString = broadcastObject.optString("LocationName") + "附近有" + broadcastObject.optString
                            ("MessageContent");
                    mTts.startSpeaking(speakString, mSynListener);
                    isSpeaking = false;
                } else {
                    // Stops only if audio is still playing; if it already finished, the flag is
                    // simply reset so the next tap starts again.
                    if (mTts.isSpeaking()) {
                        mTts.stopSpeaking();
                    }
                    isSpeaking = true;
                }
            }
        });
        // Copy of the id for the click handlers below, which can only capture an effectively final
        // local.
        final String finalBroadcastId = broadcastId;
        line_broadcast_reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a viewer who is not the author and has not commented may submit; grade 0 is
                // sent from this row.
                if (isSelf == false && HasComment == false) {
                    isRefresh = true;
                    checkBroadcastIsComment(isSelf, finalBroadcastId, 0);
                }
            }
        });

        // The same EditText is reused on later calls so it is never attached to more than one
        // dialog.
        if (amount == null) {
            amount = new EditText(BroadcastPlayActivity.this);
        }
        amount.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        amount.setFilters(new InputFilter[]{lengthfilter});
        dialog = new AlertDialog.Builder(this).setTitle("请输入金额").setIcon(
                android.R.drawable.ic_dialog_info).setView(
                amount).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty amount keeps the dialog open through the reflection below; any other
                // value clears the field and starts the prepay task.
                Amount = amount.getText().toString().trim();
                if (Amount.equals("")) {
                    // The mShowing flag stays false after this branch, so the other branch and the
                    // cancel button must set it back to true or the dialog could never be
                    // dismissed.
                    try {
                        //利用反射，设置是否关闭对话框
                        Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                "mShowing");
                        field.setAccessible(true);
                        //将mShowing变量设为false，dismiss()不再关闭对话框
                        field.set(dialog, false);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        //利用反射，设置是否关闭对话框
                        Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                "mShowing");
                        field.setAccessible(true);
                        //将mShowing变量设为true，允许dismiss()关闭对话框
                        field.set(dialog, true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    amount.setText("");
                    // The task reads Amount on its background thread, so Amount is assigned before
                    // it starts.
                    GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
                    getPrepayId.execute();
                }
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    //利用反射，设置是否关闭对话框
                    Field field = dialog.getClass().getSuperclass().getDeclaredField(
                            "mShowing");
                    field.setAccessible(true);
                    //将mShowing变量设为true，允许dismiss()关闭对话框
                    field.set(dialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        }).create();

        line_broadcast_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment needs the WeChat client, so without it only a toast is shown.
                if (isWXAppInstalledAndSupported()) {
                    isRefresh = true;
                    // Dismissing before show resets a dialog left open by an empty amount; dialog
                    // is always non-null here because refreshView built it just above.
                    if (dialog != null)
                        dialog.dismiss();
                    dialog.show();
                } else {
                    MyToast.show("请安装微信客户端");
                }
            }
        });
        line_broadcast_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the reward row, but submits grade 1.
                if (isSelf == false && HasComment == false) {
                    isRefresh = true;
                    checkBroadcastIsComment(isSelf, finalBroadcastId, 1);
                }
            }
        });
        getCommentsCount(isSelf, broadcastId);
        getBroacdCastPoto(broadcastId);
    }

    /**
     * Uses the broadcast id as the module id and stores the same URL in ImageUrl for the
     * full-screen viewer.
     */
    private void getBroacdCastPoto(String moduleid) {


        ImageUrl = Host.RetrievePic + "?moduleId=" + moduleid + "&moduleCode=broadcast";
        ImageLoader.getInstance().displayImage(Host.RetrievePic + "?moduleId=" + moduleid + "&moduleCode=broadcast", img_broadcast_imacontent, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                MyToast.show("图片加载失败");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The image section starts hidden and is made visible only after a successful
                // load, so a broadcast without a picture shows no empty frame.
                img_broadcast_imacontent.setImageBitmap(loadedImage);
                if (img_broadcast_imacontent.getDrawable() != null) {
                    txt_img_area.setText("图片：");
                    rl_broad_imagecontent.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });


    }


    /**
     * Registers the app id and returns true only if the client is installed and its API level
     * supports this call.
     */
    private boolean isWXAppInstalledAndSupported() {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WX_APP_ID");
        return msgApi.isWXAppInstalled()
                && msgApi.isWXAppSupportAPI();
    }

    /**
     * Asks the server whether the current user has commented on bId, and saves a comment with the
     * given grade only when the answer is no. Grade 2 is never saved here; the callers pass 0 or
     * 1.
     */
    private void checkBroadcastIsComment(final boolean isSelf, final String broadcastId, final int grades) {
        BroadcastCommentModel broadcastCommentModel = new BroadcastCommentModel();
        broadcastCommentModel.setCustomerId(SharedPreferencesUtils.getString(this, "user_customer_id"));
        broadcastCommentModel.setBroadcastId(bId);
        StringEntity entity = null;
        try {
            entity = new StringEntity(new Gson().toJson(broadcastCommentModel), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        asyncHttpClient.post(this, Host.IsCommentSubmit, entity, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject checkIsCommented = new JSONObject(responseString);
                        if (TextUtils.equals(checkIsCommented.optString("rst"), "OK")) {
                            JSONObject jsonGetCommentsCount = new JSONObject(checkIsCommented.optString("Data"));
                            // This local shadows the HasComment field and is read with optBoolean,
                            // so a missing value counts as false.
                            boolean HasComment = jsonGetCommentsCount.optBoolean("HasComment");
                            if (HasComment == false && grades != 2) {
                                saveComments(isSelf, broadcastId, grades);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onStop() {

        super.onStop();
    }


    /**
     * Returns the MD5 digest of a random integer from 0 to 9999 written in decimal.
     */
    private String genNonceStr() {
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    private String genOutTradNo() {
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    PayReq req;
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    Map<String, String> resultunifiedorder;
    StringBuffer sb;

    /**
     * Builds "name=value&" for each parameter in list order, appends "key=" and the API key, and
     * returns the upper-case MD5. The result depends on list order, which is why genProductArgs
     * adds parameters in alphabetical name order.
     */
    private String genPackageSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WX_API_KEY");

        String packageSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        LogCat.e(packageSign);
        return packageSign;
    }

    /**
     * Wraps each parameter as an element named after it inside a root xml element, in list order,
     * with values written as they are.
     */
    private String toXml(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        sb.append("<xml>");
        for (int i = 0; i < params.size(); i++) {
            sb.append("<" + params.get(i).getName() + ">");


            sb.append(params.get(i).getValue());
            sb.append("</" + params.get(i).getName() + ">");
        }
        sb.append("</xml>");

        LogCat.e(sb.toString());
        return sb.toString();
    }

    /**
     * Builds the signed XML body of the unified-order request. The sign is computed before it is
     * added to the list, so it is not part of its own input. Any exception, such as a non-numeric
     * Amount, is logged and null is returned.
     */
    private String genProductArgs() {
        StringBuffer xml = new StringBuffer();
        try {
            String nonceStr = genNonceStr();
            xml.append("</xml>");
            List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
            packageParams.add(new BasicNameValuePair("appid", "YOUR_WX_APP_ID"));
            packageParams.add(new BasicNameValuePair("body", "weixin"));
            packageParams.add(new BasicNameValuePair("mch_id", "YOUR_WX_MCH_ID"));
            packageParams.add(new BasicNameValuePair("nonce_str", nonceStr));
            packageParams.add(new BasicNameValuePair("notify_url", "http://203.0.113.1/test"));
            packageParams.add(new BasicNameValuePair("out_trade_no", genOutTradNo()));
            packageParams.add(new BasicNameValuePair("spbill_create_ip", "127.0.0.1"));
            // Converts yuan to whole fen: an Amount of "12.5" gives 1250.0, which rounds to
            // "1250"; rounding absorbs floating-point errors such as 0.29*100 giving
            // 28.999999999999996.
            Double newvalue = Double.valueOf(Amount) * 100;
            // 金额换算为整数分
            String str = String.valueOf(Math.round(newvalue));
            LogCat.e("MMMM+" + str);
            packageParams.add(new BasicNameValuePair("total_fee", str));
            packageParams.add(new BasicNameValuePair("trade_type", "APP"));

            String sign = genPackageSign(packageParams);
            packageParams.add(new BasicNameValuePair("sign", sign));

            String xmlCreate = toXml(packageParams);

            return xmlCreate;

        } catch (Exception e) {
            LogCat.e("genProductArgs fail, ex = " + e.getMessage());
            return null;
        }
    }

    /**
     * Same signing scheme as genPackageSign, applied to the fields of the client pay request.
     */
    private String genAppSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WX_API_KEY");

        String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        LogCat.e(appSign);
        return appSign;
    }

    private String broadcastString;

    /**
     * Needs resultunifiedorder from GetPrepayIdTask, since the prepay id comes from the server's
     * reply. extData embeds the raw broadcast JSON and the entered amount so the payment result
     * can be matched to this broadcast.
     */
    private void genPayReq() {
        req = new PayReq();
        req.appId = "YOUR_WX_APP_ID";
        String extData = "{" +
                "\"category\":" + 2 + "," +
                "\"broadcast\":" + broadcastString + "," +
                "\"amount\":" + Amount + "}";
        req.extData = extData;
        req.partnerId = "YOUR_WX_MCH_ID";
        req.prepayId = resultunifiedorder.get("prepay_id");
        req.packageValue = "Sign=WXPay";
        req.nonceStr = genNonceStr();
        req.timeStamp = String.valueOf(genTimeStamp());


        // Fields are listed in alphabetical name order, and their values must match the request
        // fields exactly, because the app sign covers them.
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

        req.sign = genAppSign(signParams);
        LogCat.e(signParams.toString());


        msgApi.registerApp("YOUR_WX_APP_ID");
        msgApi.sendReq(req);
    }

    /**
     * Unix time in whole seconds, as the timestamp field of the pay request.
     */
    private long genTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Parses a flat XML reply into a map from each child element name to its text; the root
     * element named xml is skipped. nextText moves the parser to the closing tag, so the following
     * next call continues with the next sibling. Any parse error is logged and null is returned.
     */
    public Map<String, String> decodeXml(String content) {

        try {
            Map<String, String> xml = new HashMap<String, String>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {

                String nodeName = parser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:

                        if ("xml".equals(nodeName) == false) {
                            xml.put(nodeName, parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = parser.next();
            }

            return xml;
        } catch (Exception e) {
            LogCat.e(e.toString());
        }
        return null;

    }

    // 语音合成对象
    private SpeechSynthesizer mTts;
    // 默认发音人
    private String voicer = "xiaoyan";

    /**
     * Creates and configures the synthesizer only once, so a second call keeps the existing
     * instance and its settings.
     */
    private void initVoiceCompound(Context context) {
        if (mTts == null) {
            this.mTts = SpeechSynthesizer.createSynthesizer(context, null);
            // 设置参数
            mTts.setParameter("voice_name", voicer);// 设置发音人
            mTts.setParameter("speed", "50");// 设置语速
            mTts.setParameter("volume", "100");// 设置音量,范围0~100
            mTts.setParameter("tts_audio_path", "./sdcard/iflytek.pcm");

            mTts.setParameter("engine_type", "cloud");

        }
    }

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mSynListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            // 合成进度

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度

        }

        @Override
        public void onCompleted(SpeechError error) {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    /**
     * Limits the amount field to 15 characters and at most two digits after the decimal point, and
     * blocks a leading "0" or ".". Returning null accepts the edit as typed; returning
     * dest.subSequence(dstart, dend), which is empty for a plain insertion, drops the new
     * characters.
     */
    InputFilter lengthfilter = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            String oldString = dest.toString();
            System.out.println(oldString);
            // An empty source is a deletion, which is always accepted.
            if ("".equals(source.toString())) {
                return null;
            }

            //已达上限
            int keep = 15 - (dest.length() - (dend - dstart));
            if (keep < (end - start)) {
                MyToast.show("已达到最大字数限制(15个字符)。");
                return dest.subSequence(dstart, dend);
            }
            // 只允许输入数字，小数点最多一个
            Pattern p = Pattern.compile("[0-9]*");
            Matcher m = p.matcher(source);

            // When the characters fail these checks, null is returned and the filter ends here
            // without reaching the decimal and zero checks below.
            if (oldString.contains(".")) {
                if (!m.matches()) {
                    return null;
                }
            } else {
                if (!m.matches() && !source.equals(".")) {
                    return null;
                }

            }
            // 小数点往后算，能够输入两位小数点
            if (oldString.contains(".")) {
                int index = oldString.indexOf(".");
                // With "3.4" and the cursor at the end, dend is 3 and the point is at 1, so a
                // second decimal digit is allowed; with "3.45", dend is 4 and the difference of 3
                // rejects a third.
                if (dend - index > 2) {
                    return dest.subSequence(dstart, dend);

                }
            }

            // 验证小于0 的情况
            if (TextUtils.isEmpty(amount.getText()) && TextUtils.equals("0",
                    source)) {

                Toast.makeText(BroadcastPlayActivity.this, "打赏金额不能小于1.00元",
                        Toast.LENGTH_SHORT).show();
                return dest.subSequence(dstart, dend);
            }
            if (TextUtils.isEmpty(amount.getText()) && TextUtils.equals(".",
                    source)) {

                return dest.subSequence(dstart, dend);

            }

            // For a plain insertion dstart equals dend, so this returns just the typed characters.
            return dest.subSequence(dstart, dend) + source.toString();

        }
    };

    /**
     * Back key builds the same result intent as the exit button, so the caller gets identical data
     * on either path.
     */
    @Override
    protected void handlerBackKeyDown() {
        Intent i = new Intent();
        i.setClass(BroadcastPlayActivity.this, EmptyActivity.class);
        i.putExtra("broadcastId", bId);
        i.putExtra("isRefresh", isRefresh);
        i.putExtra("position", position);
        i.putExtra("from", from);
        setResult(RESULT_OK, i);
        destoryCurrentActivity();

    }

    /**
     * Runs the unified-order request off the main thread, then signs and sends the pay request on
     * the main thread. The dialog field is dismissed only if something has set it.
     */
    private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String, String>> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            resultunifiedorder = result;
            genPayReq();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Map<String, String> doInBackground(Void... params) {

            // Builds the signed request body, posts it and decodes the XML reply into a map; a
            // null body from genProductArgs or a failed decode is passed on unchanged to
            // onPostExecute.
            String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
            String entity = genProductArgs();
            byte[] buf = Util.httpPost(url, entity);
            String content = new String(buf);
            LogCat.e(content);
            Map<String, String> xml = decodeXml(content);
            return xml;
        }
    }
}
