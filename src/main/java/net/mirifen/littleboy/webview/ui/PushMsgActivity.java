/*
 * Shows the signed-in user's push messages as a paged list that can be filtered by type, with
 * per-row swipe actions and an edit mode for batch operations. Every server call builds a JSON
 * body from the shared Token, DeviceOS, Version and OSVersion fields and runs it through a
 * reusable InterfaceTask. reloadDataWithStatus asks for the current page and type, and
 * reloadDataTask appends the returned items to resultData, which feeds the adapter. The shared
 * state is resultData, page, index, isEditing and the selection map of editPushAdapter. Every
 * callback reads ResCode the same way: 0 is success, -81 starts a version-upgrade check, -1503
 * shows a maintenance toast, and any other code shows the server's ResDesc.
 */
package net.mirifen.littleboy.webview.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.mirifen.littleboy.R;
import net.mirifen.littleboy.adapter.EditPushAdapter;
import net.mirifen.littleboy.adapter.PushAdapter;
import net.mirifen.littleboy.base.ui.BaseActivity;
import net.mirifen.littleboy.base.ui.TitleView;
import net.mirifen.littleboy.base.ui.dialog.Loading_view;
import net.mirifen.littleboy.base.utils.PhoneManager;
import net.mirifen.littleboy.base.utils.SharedUtils;
import net.mirifen.littleboy.model.PushMsgObject;
import net.mirifen.littleboy.model.PushResData;
import net.mirifen.littleboy.slideListview.Utils;
import net.mirifen.littleboy.slideListview.XListView.XListView;
import net.mirifen.littleboy.slideListview.swipemenulistview.SwipeMenu;
import net.mirifen.littleboy.slideListview.swipemenulistview.SwipeMenuCreator;
import net.mirifen.littleboy.slideListview.swipemenulistview.SwipeMenuItem;
import net.mirifen.littleboy.slideListview.swipemenulistview.SwipeMenuListView;
import net.mirifen.littleboy.upgrade.ui.CheckVersionUpgrade;
import net.mirifen.littleboy.webview.mgr.InterfaceTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the back button, the edit button and the batch read and delete buttons through
 * onClick, and row taps through onItemClick.
 */
public class PushMsgActivity extends BaseActivity implements  OnClickListener ,AdapterView.OnItemClickListener{
    /**
     * Set to this activity in onCreate and used as the Context for adapters, toasts and intents.
     */
    Context context;
    TitleView title;
    /**
     * Progress dialog shown before the list and batch requests and dismissed in their callbacks;
     * the single-item requests do not show it.
     */
    Loading_view loading;
    /**
     * Holds the batch read and delete buttons; changeListAdapter shows it only while editing.
     */
    LinearLayout editLayout;
    private TextView readText, deleteText;
    /***
     * Version相关信息
     */
    private String Token = "";
    /**
     * Filled in init from SharedUtils.getZipCurVersion and sent in every request body.
     */
    private String Version = "";
    /**
     * Read in init from the "versionCode" entry of the "VCode" preferences; empty if that entry is
     * absent.
     */
    private String OSVersion = "";
    /**
     * Model name plus Android release, built by getDevOS during init.
     */
    private String DeviceOS = "";

    //请求的页码
    int page;
    //需要请求的消息类型index
    int index = 0;

    /**
     * The swipe-menu list that hosts either pushAdapter or editPushAdapter, depending on
     * isEditing.
     */
    SwipeMenuListView listView;
    private TextView txtEdit;
    /**
     * Backing list for both adapters, where a row position is an index into this list. Refresh, a
     * type change and reloadListviewInfo replace it with a new empty list, and each page response
     * appends to it.
     */
    LinkedList<PushMsgObject> resultData;
    /**
     * Adapter for normal viewing mode, attached in init.
     */
    PushAdapter pushAdapter;
    /**
     * Adapter for edit mode; its map holds the selected positions as string keys with Boolean
     * flags.
     */
    EditPushAdapter editPushAdapter;
    private SharedPreferences sharedPreferences;
    /**
     * Home page URL taken from the launching intent and passed to every version-upgrade check.
     */
    private String tempHomePage;
    private ImageView tempIcon;

    // 是否为编辑状态
    boolean isEditing = false;
    /**
     * Rebuilt on each batch click from the selected positions, stored as decimal strings.
     */
    List<String> selectList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, because init looks up views with findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_message_activity_layout);
        context =this;
        // init also starts the first page request, so loading begins as soon as the activity is
        // created.
        init();
    }
    private boolean isIconShowing = false;

    /**
     * Wires the title bar, edit bar, list and adapters, loads the token and version fields, and
     * then requests page 1 of all message types.
     */
    private void init() {
        title = findViewById(R.id.title);
        title.setTitle("消息");
        title.btnBack.setOnClickListener(this);
        txtEdit = title.txtEdit;
        txtEdit.setOnClickListener(this);
        editLayout = findViewById(R.id.edit_layout);
        readText = findViewById(R.id.readAll);
        deleteText = findViewById(R.id.deleteAll);
        readText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        tempIcon = new ImageView(this);
        tempIcon.setImageResource(R.drawable.icon_ani);

        loading = new Loading_view(this, R.style.CustomDialog);
        // The token is stored as a JSON string under "token" in the "note_properties" preferences.
        // An empty value skips parsing, and a parse failure leaves Token as "".
        sharedPreferences = context.getSharedPreferences("note_properties",
                Context.MODE_PRIVATE);
        String tokenJson = sharedPreferences.getString("token", "");
        if (tokenJson.length() != 0) {
            try {
                JSONObject tokenObject = new JSONObject(tokenJson);
                Token = tokenObject.getString("Token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
         /*获取对应的OSversion 以及版本号*/
        OSVersion = getSharedPreferences("VCode", MODE_PRIVATE).getString("versionCode", "");
        // Version, OSVersion and DeviceOS must be set before the first reloadDataWithStatus call,
        // because each request copies them into its body.
        Version = SharedUtils.getZipCurVersion();
        DeviceOS = getDevOS();
        // Pages are counted from 1, and onLoadMore adds one for each further page.
        page = 1;
        listView = findViewById(R.id.main_listview);
        // The menu creator decides which swipe buttons each row gets, and the menu click listener
        // maps those buttons to actions by their position in the menu.
        listView.setMenuCreator(creator_item);
        // Both pull-to-refresh and load-more are turned on, and both are handled by
        // listv_data_IXLVListener.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(listv_data_IXLVListener);
        listView.setOnMenuItemClickListener(listv_dataOnMenuItemClick);
        listView.setOnItemClickListener(this);
        // 初始化数据源并设置适配器
        resultData = new LinkedList<PushMsgObject>();
        // The adapter starts with an empty list, so nothing shows until the first response
        // arrives.
        pushAdapter = new PushAdapter(context);
        listView.setAdapter(pushAdapter);
        pushAdapter.update(resultData);

        // Created now but attached only when edit mode is entered through changeListAdapter.
        editPushAdapter = new EditPushAdapter(context);

        // The launching intent must carry extras; if it has none, b is null and the next line
        // throws.
        Bundle b = getIntent().getExtras();
        tempHomePage = b.getString("data_key_url");
        // 初始化默认数据加载（全部）
        index = 0;
        //点击标题显示的下拉框
        title.btnMore.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // Opening the type dialog also leaves edit mode if it is active.
                showTypeDialog();

            }
        });
        // index is 0 here, so the first request asks for all message types.
        reloadDataWithStatus(index);
    }

    // 刷新
    private XListView.IXListViewListener listv_data_IXLVListener = new XListView.IXListViewListener() {

        // Drops the loaded items and asks again for page 1 of the current type, so the refreshed
        // list holds only the new response.
        @Override
        public void onRefresh() {
            listView.setPullLoadEnable(true);
            resultData = new LinkedList<PushMsgObject>();
            pushAdapter.update(resultData);
            page = 1;
            reloadDataWithStatus(index);
            // The pull indicators are stopped right after the request is issued, not in the
            // response callback.
            onLoad(listView);
        }

        @Override
        public void onLoadMore() {
            // Keeps loading more enabled even after an empty page, so the user can keep pulling.
            listView.setPullLoadEnable(true);
            // Moves to the next page of the current type; the response is appended, so after two
            // full pages of 10 the list holds 20 items.
            page++;
            reloadDataWithStatus(index);
            onLoad(listView);

        }
    };

    /**
     * Resets the header and footer indicators and stamps the header with the current time.
     */
    protected void onLoad(SwipeMenuListView listview) {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime(Utils.getCurrentTime());
    }

    /**
     * Converts density-independent pixels to pixels for this screen; at density 2.0, 70 dp becomes
     * 140 px, and any fraction is truncated by the int cast.
     */
    private int dp2px(int dp) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
    }

    /**
     * Builds the swipe buttons for a row. Rows of view type 0 get a grey "read" button and then a
     * red "delete" button; other rows get only "delete". The order in which buttons are added sets
     * the index the menu listener receives.
     */
    private SwipeMenuCreator creator_item = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // create "read" item
            if (menu.getViewType() == 0) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color
                        .parseColor("#D3D3D3")));
                // Both buttons are 70 dp wide, converted through dp2px.
                openItem.setWidth(dp2px(70));
                openItem.setTitle("已读");
                openItem.setTitleSize(17);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color
                    .parseColor("#FF0000")));
            deleteItem.setWidth(dp2px(70));
            deleteItem.setTitle("删除");
            deleteItem.setTitleSize(17);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * Uses position directly as the index into resultData. Button 0 marks the row read and button
     * 1 deletes it. Both change the list first and then tell the server, so the row updates at
     * once; if the server call fails, only a toast appears and the local change stays.
     */
    private SwipeMenuListView.OnMenuItemClickListener listv_dataOnMenuItemClick = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            switch (index) {
                case 0:

                    PushMsgObject readMsg = resultData.get(position);
                    // A read value of 1 marks the message read, so the adapter shows it as read
                    // after the update below.
                    readMsg.setRead(1);
                    resultData.set(position, readMsg);
                    pushAdapter.update(resultData);
                    ReadSingleMsg(readMsg.getMsgID());

                    break;
                case 1:
                    PushMsgObject deletedMsg = resultData.get(position);
                    // The row is removed from the list before DelSingleMsg runs, so the deleted
                    // message's ID is kept in deletedMsg for that request.
                    resultData.remove(position);
                    pushAdapter.update(resultData);
                    DelSingleMsg( deletedMsg.getMsgID());
                    break;
            }
            return true;
        }
    };

    /**
     * Handles the page request from reloadDataWithStatus. On success it appends the page's items
     * to resultData in response order and refreshes the normal adapter. An empty page leaves the
     * list and the edit button as they were.
     */
    private InterfaceTask reloadDataTask = new InterfaceTask() {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            // The loading dialog is dismissed before parsing, so a malformed response cannot leave
            // it on screen.
            if (loading.isShowing())
                loading.dismiss();

            try {
                JSONObject object = new JSONObject(result);
                int statusCode = object.getInt("ResCode");
                if(statusCode == 0){
                    // ResData comes as a JSON string and is mapped onto PushResData with fastjson.
                    PushResData resData = JSON.parseObject(object.getString("ResData"),PushResData.class);
                    if(resData.getArrayData().size()!=0){
                        for(int i=0;i<resData.getArrayData().size();i++){
                            resultData.add(resData.getArrayData().get(i));
                        }
                        // The edit button is shown and labelled only once at least one message
                        // exists.
                        if(resultData.size()!=0){
                            txtEdit.setText("编辑");
                            txtEdit.setVisibility(View.VISIBLE);
                            pushAdapter.update(resultData);
                        }
                    }
                }else{
                    // -81 starts the upgrade check with tempHomePage instead of showing an error
                    // message.
                    if (statusCode == -81) {//版本过旧
                        CheckVersionUpgrade.getInstance().checkVersion(
                                PushMsgActivity.this,
                                false, true, tempHomePage);
                    } else if (statusCode == -1503) {
                        Toast.makeText(
                                PushMsgActivity.this.context,
                                "系统维护中", Toast.LENGTH_LONG).show();
                    } else {
                        // If ResDesc is missing, getString throws, the catch below logs it, and no
                        // toast appears.
                        String  ResDesc = object.getString("ResDesc");
                        Toast.makeText(
                                PushMsgActivity.this.context,
                                ResDesc, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // strMsg from the task is shown as-is, and the loading dialog is closed so the screen is
        // usable again.
        @Override
        public void onError(Throwable error, int errorNo, String strMsg) {
            // 网络异常
            Toast.makeText(PushMsgActivity.this.context,
                    strMsg, Toast.LENGTH_LONG).show();
            if (loading.isShowing())
                loading.dismiss();
        }
    };

    /**
     * The row was already marked read before this request, so success does nothing and only error
     * codes reach the user.
     */
    private InterfaceTask readSingleTask = new InterfaceTask() {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String s) {


            try {
                JSONObject object = new JSONObject(s);
                int statusCode = object.getInt("ResCode");
                if(statusCode==0) {

                }else{
                    if (statusCode == -81) {//版本过旧
                        CheckVersionUpgrade.getInstance().checkVersion(
                                PushMsgActivity.this,
                                false, true, tempHomePage);
                    } else if (statusCode == -1503) {
                        Toast.makeText(
                                PushMsgActivity.this.context,
                                "系统维护中", Toast.LENGTH_LONG).show();
                    } else {
                        String  ResDesc = object.getString("ResDesc");
                        Toast.makeText(
                                PushMsgActivity.this.context,
                                ResDesc, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(Throwable throwable, int i, String s) {
            Toast.makeText(
                    PushMsgActivity.this.context,
                    s, Toast.LENGTH_LONG).show();
        }
    };


    /**
     * The row was already removed locally, so success only shows a "deleted" toast.
     */
    private InterfaceTask delSingleTask = new InterfaceTask() {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String s) {

            try {
                JSONObject object = new JSONObject(s);
                int statusCode = object.getInt("ResCode");
                if(statusCode==0){
                    Toast.makeText(
                            PushMsgActivity.this.context,
                            "删除成功", Toast.LENGTH_LONG).show();
                }else{
                    if (statusCode == -81) {//版本过旧
                        CheckVersionUpgrade.getInstance().checkVersion(
                                PushMsgActivity.this,
                                false, true, tempHomePage);
                    } else if (statusCode == -1503) {
                        Toast.makeText(
                                PushMsgActivity.this.context,
                                "系统维护中", Toast.LENGTH_LONG).show();
                    } else {
                        String  ResDesc = object.getString("ResDesc");
                        Toast.makeText(
                                PushMsgActivity.this.context,
                                ResDesc, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onError(Throwable throwable, int i, String s) {
            Toast.makeText(
                    PushMsgActivity.this.context,
                    s, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * After a batch delete succeeds, reloadListviewInfo leaves edit mode, clears the selection and
     * reloads page 1, so the list reflects the server's state.
     */
    private InterfaceTask deleteBatcTask = new InterfaceTask() {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String s) {
            if (loading.isShowing())
                loading.dismiss();

            try {
                JSONObject object = new JSONObject(s);
                int statusCode = object.getInt("ResCode");
                if(statusCode==0){
                    reloadListviewInfo();
                }else{
                    if (statusCode == -81) {//版本过旧
                        CheckVersionUpgrade.getInstance().checkVersion(
                                PushMsgActivity.this,
                                false, true, tempHomePage);
                    } else if (statusCode == -1503) {
                        Toast.makeText(
                                PushMsgActivity.this.context,
                                "系统维护中", Toast.LENGTH_LONG).show();
                    } else {
                        String  ResDesc = object.getString("ResDesc");
                        Toast.makeText(
                                PushMsgActivity.this.context,
                                ResDesc, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(Throwable throwable, int i, String s) {
            // 网络异常
            Toast.makeText(PushMsgActivity.this.context,
                    s, Toast.LENGTH_LONG).show();
            if (loading.isShowing())
                loading.dismiss();

        }
    };

    /**
     * Same flow as deleteBatcTask: success reloads the list from page 1 so the read flags come
     * from the server.
     */
    private InterfaceTask readBatcTask = new InterfaceTask() {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String s) {
            if (loading.isShowing())
                loading.dismiss();

            try {
                JSONObject object = new JSONObject(s);
                int statusCode = object.getInt("ResCode");
                if(statusCode==0){
                    reloadListviewInfo();
                }else{
                    if (statusCode == -81) {//版本过旧
                        CheckVersionUpgrade.getInstance().checkVersion(
                                PushMsgActivity.this,
                                false, true, tempHomePage);
                    } else if (statusCode == -1503) {
                        Toast.makeText(
                                PushMsgActivity.this.context,
                                "系统维护中", Toast.LENGTH_LONG).show();
                    } else {
                        String  ResDesc = object.getString("ResDesc");
                        Toast.makeText(
                                PushMsgActivity.this.context,
                                ResDesc, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(Throwable throwable, int i, String s) {
            // 网络异常
            Toast.makeText(PushMsgActivity.this.context,
                    s, Toast.LENGTH_LONG).show();
            if (loading.isShowing())
                loading.dismiss();
        }
    };

    /**
     * Reports the outcome of PushSingleNotic; success shows a "submitted" toast.
     */
    private InterfaceTask pushSingleNoticTask = new InterfaceTask() {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String s) {
            try {
                JSONObject object = new JSONObject(s);
                int statusCode = object.getInt("ResCode");
                if(statusCode==0){
                    Toast.makeText(
                            PushMsgActivity.this.context,
                            "提交成功！", Toast.LENGTH_LONG).show();

                }else{
                    if (statusCode == -81) {//版本过旧
                        CheckVersionUpgrade.getInstance().checkVersion(
                                PushMsgActivity.this,
                                false, true, tempHomePage);
                    } else if (statusCode == -1503) {
                        Toast.makeText(
                                PushMsgActivity.this.context,
                                "系统维护中", Toast.LENGTH_LONG).show();
                    } else {
                        String  ResDesc = object.getString("ResDesc");
                        Toast.makeText(
                                PushMsgActivity.this.context,
                                ResDesc, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable throwable, int i, String s) {
            Toast.makeText(
                    PushMsgActivity.this.context,
                    s, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 选择不同的消息类型
     */
    private void showTypeDialog(){
        // Edit mode is left before the dialog opens, so the new type's items appear with the
        // normal adapter.
        if(isEditing){
            isEditing = false;
            changeListAdapter(isEditing);
        }

        // The dialog view is inflated without a parent; its size is set later through the window
        // attributes.
        View chooseDaogView = LayoutInflater.from(this).inflate(R.layout.push_type_view, null);
        final Dialog editDialog = new Dialog(this, R.style.common_dialog);
        editDialog.setContentView(chooseDaogView);
        editDialog.show();

        // Each type option sets the title text, empties the list, stores the type index and resets
        // page to 1 before reloading. The cancel button falls through to default and only closes
        // the dialog.
        OnClickListener productListClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_all:
                    {
                        title.cityTitle.setText("全部");
                        resultData = new LinkedList<PushMsgObject>();
                        pushAdapter.update(resultData);
                        // index 0 makes reloadDataWithStatus send an empty MsgType, which asks for
                        // all types.
                        index = 0;
                        page = 1;
                        reloadDataWithStatus(index);
                    }
                    break;
                    case R.id.view_jiaoyi:
                    {
                        title.cityTitle.setText("交易");
                        resultData = new LinkedList<PushMsgObject>();
                        pushAdapter.update(resultData);
                        index = 1;
                        page = 1;
                        reloadDataWithStatus(index);
                    }
                    break;
                    case R.id.view_tixin:
                    {
                        title.cityTitle.setText("提醒");
                        resultData = new LinkedList<PushMsgObject>();
                        pushAdapter.update(resultData);
                        index = 2;
                        page = 1;
                        reloadDataWithStatus(index);
                    }
                    break;
                    case R.id.view_system:
                    {
                        title.cityTitle.setText("系统");
                        resultData = new LinkedList<PushMsgObject>();
                        pushAdapter.update(resultData);
                        index = 3;
                        page = 1;
                        reloadDataWithStatus(index);
                    }
                    break;
                    default:
                        break;
                }
                // Runs for every click, including cancel, so the dialog always closes after one
                // choice.
                editDialog.dismiss();
            }
        };

        ViewGroup group_all = chooseDaogView
                .findViewById(R.id.view_all);
        ViewGroup group_jiayi = chooseDaogView
                .findViewById(R.id.view_jiaoyi);
        ViewGroup group_tixin = chooseDaogView
                .findViewById(R.id.view_tixin);
        ViewGroup group_system = chooseDaogView
                .findViewById(R.id.view_system);
        ImageButton imgBtn_cancel = chooseDaogView
                .findViewById(R.id.cancel);

        group_all.setOnClickListener(productListClickListener);
        group_jiayi.setOnClickListener(productListClickListener);
        group_tixin.setOnClickListener(productListClickListener);
        group_system.setOnClickListener(productListClickListener);
        imgBtn_cancel.setOnClickListener(productListClickListener);

        /*
         * 获取对话框的窗口对象及参数对象以修改对话框的布局设置
         */
        Window dialogWindow = editDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The decor padding is removed and the width set to MATCH_PARENT, so the dialog spans the
        // full screen width and sits at the bottom like a sheet.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

    }

    /**
     * 按消息类型加载当前页的消息
     *
     * @param index
     */
    private void reloadDataWithStatus(int index) {
        // Shows the progress dialog, then requests one page of the given type. Index 0 maps to an
        // empty MsgType, 1 to "交易", 2 to "提醒", and every other value, including 3, to "系统".
        if(loading!=null)
            loading.show();
        String msgtype = "";
        switch (index){
            case 0:
                msgtype = "";
                break;
            case 1:
                msgtype = "交易";
                break;
            case 2:
                msgtype = "提醒";
                break;
            default:
                msgtype = "系统";
                break;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("Token", Token);
            json.put("Source", "LittleBoy");
            json.put("DeviceOS", DeviceOS);
            json.put("Version", Version);
            json.put("OSVersion", OSVersion);
            json.put("MsgType",msgtype);
            // The page number and page size are sent as strings; page 3 is sent as "3", with 10
            // items per page.
            json.put("PageNum",""+page);
            json.put("PageSize","10");
            json.put("MsgStatus", "99");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same task object serves every page request, so its name and params are overwritten
        // right before each exec.
        this.reloadDataTask.setName("Message/GetNoticMsgItmes");
        this.reloadDataTask.setParams(json.toString());
        this.reloadDataTask.exec();
    }

    /**
     * 单条已读
     * @param msgID
     */
    private void ReadSingleMsg(String msgID){
        getDevOS();
        // Marks one message read on the server. The caller has already updated the list, and
        // readSingleTask only reports errors.
        JSONObject json = new JSONObject();
        try {
            json.put("Token", Token);
            json.put("Source", "LittleBoy");
            json.put("DeviceOS", DeviceOS);
            json.put("Version", Version);
            json.put("OSVersion", OSVersion);
            json.put("MsgID", msgID);

        } catch (JSONException e) {
            e.printStackTrace();
        }

         this.readSingleTask.setName("Message/ReadSingleMsg");
        this.readSingleTask.setParams(json.toString());
        this.readSingleTask.exec();
    }

    /**
     * 删除单条数据
     * @param msgID
     */
    private void DelSingleMsg(String msgID){
        // Deletes one message on the server. The row has already been removed locally by the swipe
        // menu.
        JSONObject json = new JSONObject();
        try {
            json.put("Token", Token);
            json.put("Source", "LittleBoy");
            json.put("DeviceOS", DeviceOS);
            json.put("Version", Version);
            json.put("OSVersion", OSVersion);
            json.put("MsgID", msgID);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.delSingleTask.setName("Message/DelSingleMsg");
        this.delSingleTask.setParams(json.toString());
        this.delSingleTask.exec();
    }

    /**
     * 通知单个用户 单条消息
     */
    private void PushSingleNotic(){
        // Sends a fixed notice with a title, body, type "交易" and channel "App". Its Extras object
        // holds two actions that both jump to login.html and a visit URL, and the body carries no
        // Token.
        JSONObject json = new JSONObject();
        JSONObject dataJson = new JSONObject();
        JSONArray actionArray = new JSONArray();
        JSONObject jsonAction1 = new JSONObject();
        JSONObject jsonAction2 = new JSONObject();
        try {
            json.put("StoreID", "STORE_ID_PLACEHOLDER");
            json.put("StoreUserID", "1");
            json.put("Title", "账号快要到期.");
            json.put("Content", "测试消息正文kkk");
            json.put("MsgType", "交易");
            json.put("Channel", "App");
            //动态数据
            jsonAction1.put("actionName","登录");
            jsonAction1.put("webJumpTo","login.html");
            jsonAction1.put("params","");

            jsonAction2.put("actionName","退出登录");
            jsonAction2.put("webJumpTo","login.html");
            jsonAction2.put("params","");

            actionArray.put(jsonAction1);
            actionArray.put(jsonAction2);


            dataJson.put("actions",actionArray);
            dataJson.put("visitUrl","https://www.baidu.com");
            json.put("Extras",dataJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        pushSingleNoticTask.setName("Message/PushSingleNotic");
        pushSingleNoticTask.setParams(json.toString());
        pushSingleNoticTask.exec();
    }


    /**
     * 点击消息 标记为已读并跳转到详情
     * @param parent
     * @param view
     * @param position
     * @param id
     */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is shifted down by one before indexing resultData, so position 1
        // refers to the first message.
        PushMsgObject tempObj = resultData.get(position - 1);
        // The message is marked read locally and on the server before the detail screen opens.
        tempObj.setRead(1);
        resultData.set(position - 1,tempObj);
        pushAdapter.update(resultData);
        ReadSingleMsg(tempObj.getMsgID());
        Intent intent = new Intent(context, PushMsgDetailActivity.class);
        Bundle bundle = new Bundle();
        // The whole message object is passed as a Serializable extra under "messageInfo".
        bundle.putSerializable("messageInfo", tempObj);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        // Back closes the screen, the edit button toggles edit mode, and the two batch buttons
        // collect the selected rows' IDs into one request.
        int resId = v.getId();
        switch (resId) {
            case R.id.btnBack:
                finish();
                break;

            case R.id.txtEdit:
                isEditing = !isEditing;
                changeListAdapter(isEditing);
                break;
            // Collects every position flagged true in the edit adapter's map and joins the
            // matching message IDs with commas. For example, positions "0" and "2" with IDs a and
            // c give "a,c". HashMap iteration order is unspecified, so the IDs are not sorted.
            case R.id.deleteAll:
                String ids="";
                selectList = new ArrayList<String>();
                for (Map.Entry<String, Boolean> entry : editPushAdapter.map.entrySet()) {
                    if (entry.getValue()) {
                        selectList.add(entry.getKey() + "");
                    }
                }
                // With nothing selected, no request is sent and the list stays in edit mode.
                if(selectList.size()!=0){
                    for(int i=0;i<selectList.size();i++){
                        // The map keys are parsed back into list positions, so a key that is not a
                        // decimal number throws here.
                        int position = Integer.valueOf(selectList.get(i));
                        PushMsgObject tempItem = resultData.get(position);
                       if(i==0){
                           ids = tempItem.getMsgID();
                       }else{
                           ids = ids+","+tempItem.getMsgID();
                       }
                    }
                    if(ids.length()!=0){
                        DeleteBatchMsg(ids);
                    }
                }
                break;
            // Same collection and joining as deleteAll, but the IDs go to ReadBatchMsg.
            case R.id.readAll:
                String ids1="";
                selectList = new ArrayList<String>();
                for (Map.Entry<String, Boolean> entry : editPushAdapter.map.entrySet()) {
                    if (entry.getValue()) {
                        selectList.add(entry.getKey() + "");
                    }
                }
                if(selectList.size()!=0){
                    for(int i=0;i<selectList.size();i++){
                        int position = Integer.valueOf(selectList.get(i));
                        PushMsgObject tempItem = resultData.get(position);
                        if(i==0){
                            ids1 = tempItem.getMsgID();
                        }else{
                            ids1 = ids1+","+tempItem.getMsgID();
                        }
                    }
                    if(ids1.length()!=0){
                        ReadBatchMsg(ids1);
                    }
                }
                break;
        }
    }

    /**
     * 删除多条消息
     * @param ids
     */
    private void DeleteBatchMsg(String ids){
        // Shows the loading dialog and sends the comma-joined IDs as MsgIDs. deleteBatcTask
        // dismisses the dialog and, on success, reloads the list.
        if(loading!=null)
            loading.show();
        JSONObject json = new JSONObject();
        try {
            json.put("Token", Token);
            json.put("Source", "LittleBoy");
            json.put("DeviceOS", DeviceOS);
            json.put("Version", Version);
            json.put("OSVersion", OSVersion);
            json.put("MsgIDs", ids);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.deleteBatcTask.setName("Message/DelBatchMsg");
        this.deleteBatcTask.setParams(json.toString());
        this.deleteBatcTask.exec();
    }

    /**
     * 批量已读
     * @param msgIDs
     */
    private void ReadBatchMsg(String msgIDs){
        // Same request shape as DeleteBatchMsg, but sent to the batch-read endpoint.
        if(loading!=null)
            loading.show();
        JSONObject json = new JSONObject();
        try {
            json.put("Token", Token);
            json.put("Source", "LittleBoy");
            json.put("DeviceOS", DeviceOS);
            json.put("Version", Version);
            json.put("OSVersion", OSVersion);
            json.put("MsgIDs", msgIDs);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.readBatcTask.setName("Message/ReadBatchMsg");
        this.readBatcTask.setParams(json.toString());
        this.readBatcTask.exec();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Joins the model name and system version as model + ";Android" + version; model "X1" with
     * version "9" gives "X1;Android9". The result is also logged under the tag "###".
     */
    private String getDevOS() {
        String	model = PhoneManager.getPhoneManage(this).getPhoneModelName();
        String	version = PhoneManager.getPhoneManage(this).getPhoneSystemVersion();

        String DeviceOS=model+";Android"+version;
        Log.d("###", DeviceOS);

        return DeviceOS;
    }

    /**
     * Swaps the list between the two adapters and gives the chosen one the current resultData, so
     * both modes show the same items. The edit button reads "完成" while editing and "编辑" otherwise.
     */
    private void changeListAdapter(boolean editing){
        if (editing) {
            txtEdit.setText("完成");
            editLayout.setVisibility(View.VISIBLE);

            listView.setAdapter(editPushAdapter);
            editPushAdapter.update(resultData);

        } else {
            txtEdit.setText("编辑");
            editLayout.setVisibility(View.GONE);
            listView.setAdapter(pushAdapter);
            pushAdapter.update(resultData);
        }
    }

    /**
     * Runs after a batch operation succeeds. The batch buttons sit in editLayout, which is visible
     * only in edit mode, so the toggle returns the list to normal mode. It then clears the
     * selection map, resets to page 1 with an empty list, and reloads the current type.
     */
    private void reloadListviewInfo(){
        isEditing = !isEditing;
        changeListAdapter(isEditing);
        // A fresh map is created so positions selected before the reload do not carry over to the
        // new rows.
        editPushAdapter.map = new HashMap<String, Boolean>();
        page =1;
        listView.setAdapter(pushAdapter);
        resultData = new LinkedList<PushMsgObject>();
        pushAdapter.update(resultData);
        reloadDataWithStatus(index);
    }
}
