package net.mirifen.littleboy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * ResData of Message/GetNoticMsgItmes: one page of messages under "ArrayData".
 */
public class PushResData {

    // An answer without ArrayData reads as an empty page.
    private List<PushMsgObject> arrayData = new ArrayList<PushMsgObject>();

    public List<PushMsgObject> getArrayData() {
        return arrayData;
    }

    public void setArrayData(List<PushMsgObject> arrayData) {
        this.arrayData = arrayData;
    }
}
