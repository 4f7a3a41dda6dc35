package net.mirifen.littleboy.webview.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import net.mirifen.littleboy.R;
import net.mirifen.littleboy.webview.mgr.InterfaceTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chains two requests: it creates an order, then asks for a WeChat pay signature for the returned
 * order number.
 */
public class Getui extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gettui);

        // No params are set, so initParams receives null and sends null parameters.
        task.setName("Order/CreateOrder");
        task.exec();

    }

    private InterfaceTask task = new InterfaceTask(){

        @Override
        public void onSuccess(String data) {
            try {
                JSONObject jsonObject=new JSONObject(data);
                // Expects ResData.OrderNo in the response. A missing field throws JSONException,
                // which is logged and stops the chain.
                String OrderNo=jsonObject.getJSONObject("ResData").getString("OrderNo");

                task1.setName("Pay/CreateWeChatPaySignByApp");

                task1.setParams(new JSONObject().put("OrderNo", OrderNo).toString());

                task1.exec();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable t, int errorNo, String strMsg) {

        }

    };
    /**
     * Started only from onSuccess of task, so it never runs before an order number exists.
     */
    private InterfaceTask task1 = new InterfaceTask(){
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String data) {

            try {
                // Only checks that the response parses; the parsed result is not kept.
                new JSONObject(data);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(Throwable t, int errorNo, String strMsg) {
        }
    };



}
