/*
 * An HttpJsonTask whose action is a fixed address passed through LittleBoyConfig.BASE.onHost, with
 * Name appended as the path. Name and Params are read only in initAction and initParams, so both
 * must be set before those run.
 */
package net.mirifen.littleboy.webview.mgr;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.base.http.HttpJsonTask;

import org.json.JSONObject;

public class FixedHostInterfaceTask extends HttpJsonTask<String> {

    private String Name;
    private String Params;

    public void setName(String name) {
        Name = name;
    }

    public void setParams(String params) {
        Params = params;
    }

    @Override
    protected String initAction() {

        return LittleBoyConfig.BASE.onHost("http://203.0.113.10:20109/")+ Name;

    }

    @Override
    protected JSONObject initParams() {
        JSONObject jsonObject;
        try {
            // Params is JSON text. Text that fails to parse is logged, and initParams then returns
            // null.
            jsonObject=new JSONObject(Params);
        }catch (Exception e){
            jsonObject=null;
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected String parseResponse(JSONObject jsonObject) {
        String str="";
        try {
            // Returns the response object as JSON text. If that throws, for example on a null
            // object, the empty string is returned instead.
            str = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

}
