package net.mirifen.littleboy.webview.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : App缓存类
 * </pre>
 */

public class DbOpenHelper extends SQLiteOpenHelper {


    /**
     * Each statement holds only the opening of a create table. initData sets each back to its
     * opening and appends the column list and the closing parenthesis, so every onCreate builds its
     * own. The fields are static, so every instance shares the appended text.
     */
    public static String CREATE_FittingItems = "create table FittingItems (";
    public static String CREATE_ServiceItems = "create table ServiceItems (";
    public static String CREATE_Cars = "create table Cars (";
    public static String CREATE_Customers = "create table Customers (";

    private Context mContext;

    String data;

    /**
     * Must be set before the database is first created or upgraded, because onCreate builds the
     * schema from this JSON.
     */
    public void setData(String data) {
        this.data = data;
    }


    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    /**
     * 根据JSON中各数组第一个元素的字段名补全建表语句
     */
    private void initData(String data){
        // All four arrays are looked up before anything is appended. If any key is missing, the
        // exception is logged and all four statements are left without columns.
        CREATE_FittingItems = "create table FittingItems (";
        CREATE_ServiceItems = "create table ServiceItems (";
        CREATE_Cars = "create table Cars (";
        CREATE_Customers = "create table Customers (";
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray FittingItems=jsonObject.getJSONArray("FittingItems");
            JSONArray ServiceItems=jsonObject.getJSONArray("ServiceItems");
            JSONArray Cars=jsonObject.getJSONArray("Cars");
            JSONArray Customers=jsonObject.getJSONArray("Customers");

            CREATE_FittingItems+=getJsonKey(FittingItems);
            CREATE_ServiceItems+=getJsonKey(ServiceItems);
            CREATE_Cars+=getJsonKey(Cars);
            CREATE_Customers+=getJsonKey(Customers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the column list from the keys of the first element only, and every column is varchar.
     * Example: {"Id":1,"Name":"x"} gives "Id" varchar,"Name" varchar). An empty array, or a first
     * element without fields, gives no columns: "".
     */
    private String getJsonKey(JSONArray array){
        JSONObject object=null;

        try {
            object = array.getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object == null || object.length() == 0) {
            return "";
        }

        String key="";
        Iterator iterator = object.keys();
        while (iterator.hasNext()) {
            String item = quoteIdentifier(iterator.next().toString())+" varchar,";
            key+=item;
        }
        // Removes the trailing comma left by the last column.
        key=key.substring(0,key.length()-1);
        key+=")";
        return key;
    }

    private static String quoteIdentifier(String name){
        // Doubles any embedded double quote and wraps the name in double quotes, so a key with
        // spaces or keywords stays one identifier. Example: a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        initData(data);
        // A statement left without columns (its array missing or empty) makes no table.
        if (CREATE_FittingItems.endsWith(")")) db.execSQL(CREATE_FittingItems);
        if (CREATE_ServiceItems.endsWith(")")) db.execSQL(CREATE_ServiceItems);
        if (CREATE_Cars.endsWith(")")) db.execSQL(CREATE_Cars);
        if (CREATE_Customers.endsWith(")")) db.execSQL(CREATE_Customers);
        Toast.makeText(mContext, "Create succeeded", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every cached row and rebuilds the four tables from the current data.
        db.execSQL("drop table if exists FittingItems");
        db.execSQL("drop table if exists ServiceItems");
        db.execSQL("drop table if exists Cars");
        db.execSQL("drop table if exists Customers");
        onCreate(db);
    }


}
