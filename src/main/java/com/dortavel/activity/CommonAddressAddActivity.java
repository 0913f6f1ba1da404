/*
 * Form for creating, editing or deleting one saved from/to address pair, opened by
 * CommonAddressActivity. The presence of an "Address" extra selects edit mode, which shows the
 * delete row and keeps the list index. Otherwise it runs in add mode with an empty CommonAddress.
 * Each endpoint is chosen in ChooseAddressActivity and written into commonAddress by
 * onActivityResult. Saving first checks that both ends are set and different, then asks
 * GetTotalPriceByDistance whether the trip is allowed. Only on "OK" does it post an add or an
 * update. Each successful add, update or delete returns RESULT_OK with "address", and updates and
 * deletes also carry "position" and "isdelete" for the list screen.
 */
package com.dortavel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.CommonAddress;
import com.dortavel.bean.DeleteCommonAddressModel;
import com.dortavel.bean.GetTotalPriceByDistanceModel;
import com.dortavel.bean.Loc;
import com.dortavel.net.Host;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonAddressAddActivity extends BaseActivity
{
    private LinearLayout line_common_address_delete;
    private TextView     tv_common_address_add_from;
    private TextView     tv_common_address_add_to;
    /**
     * The pair being edited. In edit mode it is the object taken from the intent; in add mode it
     * is a new one. Chosen endpoints are written into it, and it is what gets posted and returned.
     */
    private CommonAddress commonAddress;
    
    /**
     * 起点位标识
     */
    private final int From = 2;
    /**
     * 终点位标识
     */
    private final int To   = 3;
    /**
     * 新增地址标识
     */
    private final int Add = 0;
    /**
     * 编辑地址标识
     */
    private final int Edit = 1;
    /**
     * 编辑新增地址标识
     */
    private int CurrentFlag = -1;
    /**
     * 位置
     */
    private int Postion = -1;
    
    
    /**
     * Inflates the form, then initView decides between add and edit mode.
     */
    @Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_common_address_add );
        initView();
    }

    /**
     * The mode is chosen once, here, and saveAddress relies on CurrentFlag staying as set.
     */
    private void initView()
    {
        line_common_address_delete = (LinearLayout) findViewById( R.id.line_common_address_delete );
        tv_common_address_add_from = (TextView) findViewById( R.id.tv_common_address_add_from );
        tv_common_address_add_to = (TextView) findViewById( R.id.tv_common_address_add_to );
        Intent intent = getIntent();
        if ( null != intent && null != intent.getSerializableExtra( "Address" ) )
        {
            line_common_address_delete.setVisibility( View.VISIBLE );
            CurrentFlag = Edit;
            // The index is read from "Position"; if it is missing, it stays -1.
            Postion = intent.getIntExtra( "Position", -1 );
            commonAddress = (CommonAddress) intent.getSerializableExtra( "Address" );
            tv_common_address_add_from.setText( commonAddress.getFrom() );
            tv_common_address_add_to.setText( commonAddress.getTo() );
        }
        else
        {
            // Add mode hides the delete row, so deleteAddress is reachable only for an existing
            // address.
            line_common_address_delete.setVisibility( View.GONE );
            CurrentFlag = Add;
            commonAddress = new CommonAddress();
        }
    }

    /**
     * Switches on the clicked view's id. Unknown ids do nothing.
     */
    public void onClick ( View view )
    {
        switch ( view.getId() )
        {
            case R.id.btn_common_address_add_back:
                destoryCurrentActivity();
                break;
            case R.id.txt_common_address_add_save:
                saveAddress();
                break;
            case R.id.line_common_address_add_from:
                Intent fromIntent = new Intent();
                fromIntent.putExtra( "Direction", From );
                fromIntent.setClass( this, ChooseAddressActivity.class );
                // The request code is the same value as the "Direction" extra, 2 for the start or
                // 3 for the end, so onActivityResult knows which end to fill.
                startActivityForResult( fromIntent, From );
                break;
            case R.id.line_common_address_add_to:
                Intent toIntent = new Intent();
                toIntent.putExtra( "Direction", To );
                toIntent.setClass( this, ChooseAddressActivity.class );
                startActivityForResult( toIntent, To );
                break;
            case R.id.line_common_address_delete:
                // Deletion runs only after the positive button; the negative button just closes
                // the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder( this );
                builder.setTitle( "小车跑跑" );
                builder.setMessage( "确定删除常用联系方式？" );
                builder.setPositiveButton( "确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick ( DialogInterface dialog, int which )
                    {
                        dialog.dismiss();
                        deleteAddress();
                    }
                } );
                builder.setNegativeButton( "取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick ( DialogInterface dialog, int which )
                    {
                        dialog.dismiss();
                    }
                } );
                Dialog noticeDialog = builder.create();
                noticeDialog.show();
                break;

            default:
                break;
        }
    }
    
    /**
     * Posts the address id for deletion. Only an "OK" reply returns isdelete 1 with the position
     * so the list screen removes that row. Other replies and unparseable bodies do nothing, and a
     * network failure shows a toast.
     */
    private void deleteAddress()
    {
        StringEntity entity = null;
        DeleteCommonAddressModel model = new DeleteCommonAddressModel();
        model.setCommonAddressId( commonAddress.getId() );
        try
        {
            // If encoding fails, entity stays null and is still passed to the post.
            entity = new StringEntity( new Gson().toJson( model ), "utf-8" );
        }
        catch ( UnsupportedEncodingException e )
        {
            e.printStackTrace();
        }
        asyncHttpClient.post( this, Host.DeleteCommonAddress, entity, null, new TextHttpResponseHandler( "utf-8" )
        {
            
            @Override
            public void onFailure ( int statusCode, Header[] headers, String responseString, Throwable throwable )
            {
                throwable.printStackTrace();
                MyToast.show( R.string.net_error );
            }
            
            @Override
            public void onSuccess ( int statusCode, Header[] headers, String responseString )
            {
                // A parse failure leaves object null, so the success branch below is skipped.
                JSONObject object = null;
                if ( !TextUtils.isEmpty( responseString ) )
                {
                    try
                    {
                        object = new JSONObject( responseString );
                    }
                    catch ( JSONException e )
                    {
                        e.printStackTrace();
                    }
                    if ( null != object && TextUtils.equals( "OK", object.optString( "rst" ) ) )
                    {
                        MyToast.show( "删除成功" );
                        Intent intent = new Intent();
                        intent.putExtra( "isdelete", 1 );
                        intent.putExtra( "position", Postion );
                        intent.putExtra( "address", commonAddress );
                        intent.setClass( CommonAddressAddActivity.this, CommonAddressActivity.class );
                        setResult( RESULT_OK, intent );
                        finish();
                        destoryCurrentActivity();                        
                    }
                }
            }
        } );
    }
    
    /**
     * Sets the customer id from preferences before serializing the whole pair. On "OK" it returns
     * the server's copy parsed from "Data", not the local object, as "address" for the list screen
     * to insert.
     */
    private void addAddress()
    {
        commonAddress.setCustomerId( SharedPreferencesUtils.getString( this, "user_customer_id" ) );
        StringEntity entity = null;
        try
        {
            entity = new StringEntity( new Gson().toJson( commonAddress ), "utf-8" );
        }
        catch ( UnsupportedEncodingException e )
        {
            e.printStackTrace();
        }
        asyncHttpClient.post( this, Host.AddCommonAddress, entity, null, new TextHttpResponseHandler( "utf-8" )
        {
            
            @Override
            public void onFailure ( int statusCode, Header[] headers, String responseString, Throwable throwable )
            {
                throwable.printStackTrace();
                MyToast.show( R.string.net_error );
            }
            
            @Override
            public void onSuccess ( int statusCode, Header[] headers, String responseString )
            {
                if ( !TextUtils.isEmpty( responseString ) )
                {
                    JSONObject object;
                    try
                    {
                        object = new JSONObject( responseString );
                        if ( TextUtils.equals( "OK", object.optString( "rst" ) ) )
                        {
                            MyToast.show( "更新成功" );
                            CommonAddress tempCommonAddress = new Gson().fromJson( object.optString( "Data" ),
                                    new TypeToken<CommonAddress>()
                                    {}.getType() );
                            Intent intent = new Intent();
                            intent.putExtra( "address", tempCommonAddress );
                            intent.setClass( CommonAddressAddActivity.this, CommonAddressActivity.class );
                            setResult( RESULT_OK, intent );
                            finish();
                            destoryCurrentActivity();
                        }
                        else
                        {
                            // A non-"OK" reply and an unparseable reply both show the same failure
                            // toast.
                            MyToast.show( "添加失败" );
                        }
                    }
                    catch ( JSONException e )
                    {
                        e.printStackTrace();
                        MyToast.show( "添加失败" );
                    }
                }
            }
        } );
    }

    /**
     * Posts the whole edited pair. On "OK" it returns isdelete 0, the position and the local pair,
     * from which the list screen copies the names and locations into its item. Any other reply
     * shows the failure toast.
     */
    private void updateAddress()
    {
        StringEntity entity = null;
        try
        {
            entity = new StringEntity( new Gson().toJson( commonAddress ), "utf-8" );
        }
        catch ( UnsupportedEncodingException e )
        {
            e.printStackTrace();
        }
        asyncHttpClient.post( this, Host.UpdateCommonAddress, entity, null, new TextHttpResponseHandler( "utf-8" )
        {

            @Override
            public void onFailure ( int statusCode, Header[] headers, String responseString, Throwable throwable )
            {
                throwable.printStackTrace();
                MyToast.show( R.string.net_error );
            }

            @Override
            public void onSuccess ( int statusCode, Header[] headers, String responseString )
            {
                if ( !TextUtils.isEmpty( responseString ) )
                {
                    JSONObject object = null;
                    try
                    {
                        object = new JSONObject( responseString );
                    }
                    catch ( JSONException e )
                    {
                        e.printStackTrace();
                    }
                    if ( null != object && TextUtils.equals( object.optString( "rst" ), "OK" ) )
                    {
                        Intent intent = new Intent();
                        intent.putExtra( "isdelete", 0 );
                        intent.putExtra( "position", Postion );
                        intent.putExtra( "address", commonAddress );
                        intent.setClass( CommonAddressAddActivity.this, CommonAddressActivity.class );
                        setResult( RESULT_OK, intent );
                        finish();
                        destoryCurrentActivity();
                        MyToast.show( "更新成功" );
                    }
                    else
                    {
                        MyToast.show( "更新失败" );
                    }
                }
            }
        } );
    }
    
    /**
     * Returns true only when both names and both coordinates match as strings. For example, the
     * same name with a different latitude gives false, and the save goes ahead. Both locations
     * must be non-null, which saveAddress checks before calling this.
     */
    private boolean checkSameAddress()
    {
        boolean sameFlag = false;
        boolean sameAddressFlag = false;
        boolean sameLat = false;
        boolean sameLon = false;
        Loc fromLoc = commonAddress.getFromLoc();
        Loc toLoc = commonAddress.getToLoc();
        sameAddressFlag = TextUtils.equals( commonAddress.getFrom(), commonAddress.getTo() );
        sameLat = TextUtils.equals( fromLoc.getLat(), toLoc.getLat() );
        sameLon = TextUtils.equals( fromLoc.getLon(), toLoc.getLon() );
        sameFlag = ( sameAddressFlag && sameLat && sameLon );
        return sameFlag;
    }
    
    /**
     * Checks run in this order: the start is set, the end is set, the two ends differ, then the
     * server's distance check, and only then addAddress or updateAddress.
     */
    private void saveAddress()
    {
        if ( null != commonAddress.getFromLoc() && !TextUtils.isEmpty( commonAddress.getFrom() ) )
        {
            if ( null != commonAddress.getToLoc() && !TextUtils.isEmpty( commonAddress.getTo() ) )
            {
                if ( checkSameAddress() )
                {
                    MyToast.show( "出发地与目的地相同" );
                }
                else
                {
                    GetTotalPriceByDistanceModel model = new GetTotalPriceByDistanceModel();
                    model.setFromLoc( commonAddress.getFromLoc() );
                    model.setToLoc( commonAddress.getToLoc() );
                    StringEntity entity = null;
                    try
                    {
                        entity = new StringEntity( new Gson().toJson( model ), "utf-8" );
                    }
                    catch ( UnsupportedEncodingException e )
                    {
                        e.printStackTrace();
                    }
                    // Only the start and end locations are sent; the reply's "rst" decides whether
                    // saving proceeds.
                    asyncHttpClient.post( this, Host.GetTotalPriceByDistance, entity, "", new TextHttpResponseHandler( "utf-8" )
                    {
                        
                        @Override
                        public void onSuccess ( int statusCode, Header[] header, String responseString )
                        {
                            JSONObject responseObj = null;
                            try
                            {
                                responseObj = new JSONObject( responseString );
                                String rst = responseObj.optString( "rst" );
                                // "OK" leads to addAddress in add mode; any other CurrentFlag, in
                                // practice Edit, leads to updateAddress.
                                if ( TextUtils.equals( rst, "OK" ) )
                                {
                                    if ( CurrentFlag == Add )
                                    {
                                        addAddress();
                                    }
                                    else 
                                    {
                                        updateAddress();
                                    }
                                }
                                // "Error" means the trip is out of the allowed range and shows the
                                // dialog. Any other "rst" value does nothing.
                                if (TextUtils.equals(rst, "Error"))
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder( CommonAddressAddActivity.this );
                                    builder.setTitle( "小车跑跑" );
                                    builder.setMessage( "小车的服务范围是5公里之内，您的目的地太远了" );
                                    builder.setPositiveButton( "确定", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick ( DialogInterface dialog, int which )
                                        {
                                            dialog.dismiss();
                                        }
                                    } );
                                    Dialog noticeDialog = builder.create();
                                    noticeDialog.show();
                                }
                            }
                            catch ( JSONException e )
                            {
                                // A reply that cannot be parsed is only logged, and nothing is
                                // saved.
                                e.printStackTrace();
                            }
                        }
                        
                        @Override
                        public void onFailure ( int statusCode, Header[] header, String responseString, Throwable throwable )
                        {
                            throwable.printStackTrace();
                            MyToast.show( R.string.net_error );
                        }
                    } );
                }
            }
            else
            {
                MyToast.show( "目的地为空！" );
            }
        }
        else
        {
            MyToast.show( "出发地为空！" );
        }
    }
    
    /**
     * Each chooser result updates only its own end, both the visible text and the fields in
     * commonAddress. Cancelled results leave the form unchanged.
     */
    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        if ( requestCode == From )
        {
            if ( resultCode == RESULT_OK )
            {
                // The chooser returns a CommonAddress under "address"; for the start end, only its
                // from name and location are used.
                CommonAddress address = (CommonAddress) data.getSerializableExtra( "address" );
                tv_common_address_add_from.setText( address.getFrom() );
                commonAddress.setFrom( address.getFrom() );
                commonAddress.setFromLoc( address.getFromLoc() );
            }
        }
        else if ( requestCode == To )
        {
            if ( resultCode == RESULT_OK )
            {
                // For the end, only the to name and location are taken from the returned object.
                CommonAddress address = (CommonAddress) data.getSerializableExtra( "address" );
                tv_common_address_add_to.setText( address.getTo() );
                commonAddress.setTo( address.getTo() );
                commonAddress.setToLoc( address.getToLoc() );
            }
        }        
    }
    
    private void checkDistance()
    {
    }

    /**
     * No header is set up here; the buttons are handled through onClick.
     */
    @Override
    protected void setHeadView ( Button top_button, TextView top_text ) throws Exception
    {
        
    }

    /**
     * The hardware back key leaves without saving, just like the back button.
     */
    @Override
    protected void handlerBackKeyDown ()
    {
        destoryCurrentActivity();
    }
}
