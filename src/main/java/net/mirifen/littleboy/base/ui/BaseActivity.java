package net.mirifen.littleboy.base.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.mirifen.littleboy.LittleBoyApplication;

/**
 * The screens' common base: each open screen stands in LittleBoyApplication's list of activities
 * from its creation to its destruction.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LittleBoyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        LittleBoyApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
