/*
 * Builds its action from LittleBoyConfig.BASE.HTTP_SERVER_URL plus Name, and turns the Params text
 * into the JSON request parameters. A reply comes back as its JSON text.
 */
package net.mirifen.littleboy.webview.mgr;

import net.mirifen.littleboy.LittleBoyConfig;
import net.mirifen.littleboy.base.http.HttpJsonTask;

import org.json.JSONObject;

public class InterfaceTask extends HttpJsonTask<String> {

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

        // This is plain concatenation with no separator added. With Name "Order/CreateOrder", the
        // action is HTTP_SERVER_URL followed directly by that text.
        return LittleBoyConfig.BASE.HTTP_SERVER_URL+ Name;

    }

    @Override
    protected JSONObject initParams() {
        JSONObject jsonObject;
        try {
            // Text that fails to parse is logged, and the parameters become null.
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
            // A null or failing response yields the empty string rather than an exception.
            str = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

}
