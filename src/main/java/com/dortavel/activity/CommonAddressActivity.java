/*
 * Shows the signed-in customer's saved from/to address pairs and lets the user pick one, add one
 * or edit one. On creation it posts the customer id from shared preferences to the server and
 * builds a list adapter from the returned "Data" array. Tapping a row sends that address back to
 * the caller with result code 4 and closes this screen. The add text and each row's icon open
 * CommonAddressAddActivity with request code Add or Edit. onActivityResult then changes
 * list_common_address in place and refreshes the adapter, so that list and the adapter are state
 * shared by the network callback, the row click handlers and the result handler.
 */
package com.dortavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.CommonAddress;
import com.dortavel.common.CommonAdapter;
import com.dortavel.net.Host;
import com.dortavel.utils.SharedPreferencesUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonAddressActivity extends BaseActivity
{
    private Button               bt_common_address_top_head;
    private TextView             tv_common_address_add;
    private ListView             lv_common_address;
    /**
     * Backs the adapter. It is replaced by a successful server load, created in onActivityResult
     * when an add returns before any list exists, and otherwise changed in place so the adapter
     * sees every change.
     */
    private List<CommonAddress>  list_common_address;
    private CommonAdapter<CommonAddress> adapter;
    /**
     * Holds whichever row was bound most recently, because each getView call overwrites it; the
     * row click handlers read list.get(position) instead of this field.
     */
    private CommonAddress commonAddress;
    
    /**
     * 新增地址标识
     */
    private final int Add = 0;
    /**
     * 编辑地址标识
     */
    private final int Edit = 1;

    /**
     * Inflates the layout, then initView wires the views and starts the asynchronous address load.
     */
    @Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_common_address );
        initView();
    }

    /**
     * The item click listener is set after listAddress starts, which is harmless because the list
     * is filled only later, when the response arrives.
     */
    private void initView()
    {
        bt_common_address_top_head = (Button) findViewById( R.id.bt_common_address_top_head );
        tv_common_address_add = (TextView) findViewById( R.id.tv_common_address_add );
        lv_common_address = (ListView) findViewById( R.id.lv_common_address );
        bt_common_address_top_head.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick ( View v )
            {
                destoryCurrentActivity();
            }
        } );
        tv_common_address_add.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick ( View v )
            {
                Intent intent = new Intent();
                intent.setClass( CommonAddressActivity.this, CommonAddressAddActivity.class );
                // Request code Add routes the returned address to the insert branch of
                // onActivityResult.
                startActivityForResult( intent, Add );
            }
        } );
        listAddress();
        lv_common_address.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick ( AdapterView <?> parent, View view, int position, long id )
            {
                // The adapter wraps list_common_address, so this is the same object that is shown
                // in the row.
                CommonAddress address = (CommonAddress) (parent.getAdapter().getItem( position ));
                Intent intent = new Intent();
                intent.putExtra( "address", address );
                // Result code 4 with the "address" extra is how the caller receives the chosen
                // pair.
                setResult( 4, intent );
                finish();
                destoryCurrentActivity();
            }
        } );
    }

    /**
     * Sends a CommonAddress whose only set field is the customer id. On failure it only logs, so
     * the list stays empty and no message is shown.
     */
    private void listAddress()
    {
        CommonAddress model = new CommonAddress();
        model.setCustomerId( SharedPreferencesUtils.getString( this, "user_customer_id" ) );
        StringEntity entity = null;
        try
        {
            // If the charset is rejected, entity stays null and is passed to the post unchanged.
            entity = new StringEntity( new Gson().toJson( model ), "utf-8" );
        }
        catch ( UnsupportedEncodingException e )
        {
            e.printStackTrace();
        }
        asyncHttpClient.post( this, Host.GetCommonAddressByCustomerId, entity, null, new TextHttpResponseHandler()
        {
            @Override
            public void onFailure ( int statusCode, Header[] headers, String responseString, Throwable throwable )
            {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess ( int statusCode, Header[] headers, String responseString )
            {

                // An empty body is ignored, and the list is left as it was.
                if ( !TextUtils.isEmpty( responseString ) )
                {
                    try
                    {
                        JSONObject object = new JSONObject( responseString );
                        // Only "rst" equal to "OK" is accepted; any other value leaves the screen
                        // unchanged with no message.
                        if ( TextUtils.equals( "OK", object.optString( "rst" ) ) )
                        {
                            // If "Data" is missing, optString yields an empty string, for which
                            // Gson returns null; the null check below then skips building the
                            // adapter.
                            list_common_address = new Gson().fromJson( object.optString( "Data" ),
                                    new TypeToken <List <CommonAddress>>()
                                    {}.getType() );
                            if ( null != list_common_address )
                            {
                                // The list and inflater used inside initView belong to
                                // CommonAdapter; this subclass only supplies the row views.
                                adapter = new CommonAdapter <CommonAddress>( list_common_address, CommonAddressActivity.this )
                                {
                                    
                                    @Override
                                    protected View initView ( final int position, View view, ViewGroup parent )
                                    {
                                        ViewCache cache;
                                        // A recycled row already carries its ViewCache in the tag,
                                        // so findViewById runs only once for each inflated row.
                                        if ( view == null )
                                        {
                                            view = inflater.inflate( R.layout.list_item_common_address, null );
                                            cache = new ViewCache();
                                            cache.tv_from = (TextView) view.findViewById( R.id.tv_common_address_from );
                                            cache.tv_to = (TextView) view.findViewById( R.id.tv_common_address_to );
                                            cache.img_common_address_add = (ImageView) view.findViewById( R.id.img_common_address_add );
                                            view.setTag( cache );
                                        }
                                        else
                                        {
                                            cache = (ViewCache) view.getTag();
                                        }
                                        commonAddress = list.get( position );
                                        cache.tv_from.setText( commonAddress.getFrom() );
                                        cache.tv_to.setText( commonAddress.getTo() );
                                        // The listener is replaced on every bind, so a recycled
                                        // row's icon edits the row that is now shown; position is
                                        // final so the click uses the index from this bind.
                                        cache.img_common_address_add.setOnClickListener( new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick ( View v )
                                            {
                                                Intent intent = new Intent();
                                                // The index goes out as "Position", and the edit
                                                // screen sends it back as "position" so the right
                                                // item can be updated or removed.
                                                intent.putExtra( "Position", position );
                                                intent.putExtra( "Address", list.get( position ) );
                                                intent.setClass( CommonAddressActivity.this, CommonAddressAddActivity.class );
                                                startActivityForResult( intent, Edit );
                                            }
                                        } );
                                        return view;
                                    }
                                };
                                lv_common_address.setAdapter( adapter );
                            }
                        }
                    }
                    catch ( JSONException e )
                    {
                        e.printStackTrace();
                    }

                }
            }
        } );
    }

    /**
     * Only results for Add and Edit with RESULT_OK change the list; cancelled or other results are
     * ignored.
     */
    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        if ( requestCode == Add )
        {
            if ( resultCode == RESULT_OK )
            {
                CommonAddress tempCommonAddress = (CommonAddress) data.getSerializableExtra( "address" );
                // If the initial load produced no list, the first added address creates the list
                // and an adapter with the same row binding as listAddress.
                if ( null == list_common_address )
                {
                    list_common_address = new ArrayList <CommonAddress>();
                    list_common_address.add( tempCommonAddress );
                    adapter = new CommonAdapter <CommonAddress>( list_common_address, CommonAddressActivity.this )
                    {
                        
                        @Override
                        protected View initView ( final int position, View view, ViewGroup parent )
                        {
                            ViewCache cache;
                            if ( view == null )
                            {
                                view = inflater.inflate( R.layout.list_item_common_address, null );
                                cache = new ViewCache();
                                cache.tv_from = (TextView) view.findViewById( R.id.tv_common_address_from );
                                cache.tv_to = (TextView) view.findViewById( R.id.tv_common_address_to );
                                cache.img_common_address_add = (ImageView) view.findViewById( R.id.img_common_address_add );
                                view.setTag( cache );
                            }
                            else
                            {
                                cache = (ViewCache) view.getTag();
                            }
                            commonAddress = list.get( position );
                            cache.tv_from.setText( commonAddress.getFrom() );
                            cache.tv_to.setText( commonAddress.getTo() );
                            cache.img_common_address_add.setOnClickListener( new View.OnClickListener()
                            {
                                
                                @Override
                                public void onClick ( View v )
                                {
                                    Intent intent = new Intent();
                                    intent.putExtra( "Position", position );
                                    intent.putExtra( "Address", list.get( position ) );
                                    intent.setClass( CommonAddressActivity.this, CommonAddressAddActivity.class );
                                    startActivityForResult( intent, Edit );
                                }
                            } );
                            return view;
                        }
                    };
                    lv_common_address.setAdapter( adapter );
                }
                else
                {
                    // New addresses go to the top. For example, adding to a list of 3 makes the
                    // new one index 0 and shifts the others to 1 through 3.
                    list_common_address.add( 0, tempCommonAddress );
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if ( requestCode == Edit )
        {
            if ( resultCode == RESULT_OK )
            {
                CommonAddress tempCommonAddress = (CommonAddress) data.getSerializableExtra( "address" );
                // The position defaults to -1 when the extra is absent.
                int position = data.getIntExtra( "position", -1 );
                int isdelete = data.getIntExtra( "isdelete", -1 );
                // With isdelete 0, the from/to names and locations are copied into the existing
                // item, which keeps its other fields. With isdelete 1, the item is removed; for
                // example, removing index 2 of 5 leaves 4 items, and the later ones move up by
                // one. Any other value only refreshes.
                if ( 0 == isdelete )
                {
                    list_common_address.get( position ).setFrom( tempCommonAddress.getFrom() );
                    list_common_address.get( position ).setTo( tempCommonAddress.getTo() );
                    list_common_address.get( position ).setFromLoc( tempCommonAddress.getFromLoc() );
                    list_common_address.get( position ).setToLoc( tempCommonAddress.getToLoc() );
                }
                else if ( 1 == isdelete )
                {
                    list_common_address.remove( position );
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * No header is set up here; the back button is bound in initView instead.
     */
    @Override
    protected void setHeadView ( Button top_button, TextView top_text ) throws Exception
    {

    }

    /**
     * The hardware back key closes the screen the same way as the head button.
     */
    @Override
    protected void handlerBackKeyDown ()
    {
        destoryCurrentActivity();
    }

    /**
     * Caches a row's child views in the row's tag so they are looked up once per inflated view.
     */
    private class ViewCache
    {
        public TextView  tv_from;
        public TextView  tv_to;
        public ImageView img_common_address_add;
    }
}
