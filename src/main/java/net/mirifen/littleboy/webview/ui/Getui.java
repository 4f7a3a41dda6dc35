/*
 * Activity that runs two requests in a chain when it is created. orderTask calls
 * Order/CreateOrder. Its success handler takes ResData.OrderNo from the reply and sends it as the
 * OrderNo parameter of a second call to Pay/CreateWeChatPaySignByApp. Both tasks are instance
 * fields, built before onCreate runs, so paySignTask already exists when orderTask's handler uses
 * it.
 */
package net.mirifen.littleboy.webview.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import net.mirifen.littleboy.R;
import net.mirifen.littleboy.webview.mgr.InterfaceTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Getui extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gettui);

        orderTask.setName("Order/CreateOrder");
        // Starts only the first request; the second step happens only in onSuccess.
        orderTask.exec();

    }

    private InterfaceTask orderTask = new InterfaceTask(){

        @Override
        public void onSuccess(String data) {
            try {
                JSONObject jsonObject=new JSONObject(data);
                // A reply without a ResData object, or without an OrderNo string inside it, throws
                // JSONException. That exception is logged and ends the chain before the second
                // request.
                String OrderNo=jsonObject.getJSONObject("ResData").getString("OrderNo");

                paySignTask.setName("Pay/CreateWeChatPaySignByApp");

                // Example: OrderNo "A1" becomes the parameter text {"OrderNo":"A1"}, which
                // initParams then parses back into an object.
                paySignTask.setParams(new JSONObject().put("OrderNo", OrderNo).toString());

                paySignTask.exec();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable t, int errorNo, String strMsg) {

        }

    };
    /**
     * Started only from onSuccess of orderTask, so it never runs before an order number exists.
     */
    private InterfaceTask paySignTask = new InterfaceTask(){
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String data) {

            try {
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
