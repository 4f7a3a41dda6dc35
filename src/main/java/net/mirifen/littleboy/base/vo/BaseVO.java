package net.mirifen.littleboy.base.vo;

import android.os.Parcelable;

/**
 * value object superclass
 */
public abstract class BaseVO implements Parcelable {

}
