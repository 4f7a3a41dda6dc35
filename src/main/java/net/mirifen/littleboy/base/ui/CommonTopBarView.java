/*
 * Turns the common_top_bar layout into a reusable title bar with a title plus optional left and
 * right slots, each an icon button, a text label or an avatar image. Construction inflates the
 * layout into this view, looks up every slot and hides all of them, so the setters must run after
 * the view exists. Each setter shows its slot only when it gets a non-null click listener. A null
 * listener hides the slot but leaves its earlier icon or text and listener in place. setBack
 * reuses the first left icon slot as a button that closes the hosting Activity.
 */
package net.mirifen.littleboy.base.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import net.mirifen.littleboy.R;

/**
 * Extends LinearLayout so the inflated children are laid out by this view itself, with no extra
 * wrapper layer.
 */
public class CommonTopBarView extends LinearLayout{
    private TextView titleTv;

    /**
     * Left-side slots, each bound in init to a fixed view id in common_top_bar. leftAvatarImage is
     * a plain ImageView rather than a button.
     */
    private ImageButton leftFunctionImage1;
    private TextView leftFunctionText1;
    private ImageButton leftFunctionImage2;
    private TextView leftFunctionText2;
    private ImageButton leftFunctionImage3;
    private ImageView leftAvatarImage;

    /**
     * Right-side slots, mirroring the left side apart from having no avatar.
     */
    private ImageButton rightFunctionImage1;
    private TextView rightFunctionText1;
    private ImageButton rightFunctionImage2;
    private TextView rightFunctionText2;
    private ImageButton rightFunctionImage3;


    /**
     * Used when the bar is created in code; it gets the same setup as the XML constructor through
     * init.
     */
    public CommonTopBarView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Used when the bar is declared in an XML layout. The attrs are passed to LinearLayout only,
     * and no custom attributes are read.
     */
    public CommonTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Because the root is this, the layout's children are attached directly to this
        // LinearLayout. All findViewById calls below therefore depend on this step running first.
        LayoutInflater.from(context).inflate(R.layout.common_top_bar,this);

        // If common_top_bar lacks any of these ids, the matching field stays null. The
        // setVisibility calls below would then throw during construction.
        titleTv = findViewById(R.id.title_tv);

        leftFunctionImage1 = findViewById(R.id.left_function1_image);
        leftFunctionText1 = findViewById(R.id.left_function1_text);
        leftFunctionImage2 = findViewById(R.id.left_function2_image);
        leftFunctionText2 = findViewById(R.id.left_function2_text);
        leftFunctionImage3 = findViewById(R.id.left_function3_image);
        leftAvatarImage =  findViewById(R.id.left_avatar_image);

        rightFunctionImage1 = findViewById(R.id.right_function1_image);
        rightFunctionText1 = findViewById(R.id.right_function1_text);
        rightFunctionImage2 = findViewById(R.id.right_function2_image);
        rightFunctionText2 = findViewById(R.id.right_function2_text);
        rightFunctionImage3 = findViewById(R.id.right_function3_image);

        // Every optional slot starts GONE, so a screen shows only the title plus whichever slots
        // it turns on. The title view is never hidden here.
        leftFunctionImage1.setVisibility(GONE);
        leftFunctionText1.setVisibility(GONE);
        leftFunctionImage2.setVisibility(GONE);
        leftFunctionText2.setVisibility(GONE);
        leftFunctionImage3.setVisibility(GONE);
        leftAvatarImage.setVisibility(GONE);

        rightFunctionImage1.setVisibility(GONE);
        rightFunctionText1.setVisibility(GONE);
        rightFunctionImage2.setVisibility(GONE);
        rightFunctionText2.setVisibility(GONE);
        rightFunctionImage3.setVisibility(GONE);
    }

    /**
     * Sets the literal text. The overload below resolves a string resource instead.
     */
    public void setTitle(CharSequence title){
        titleTv.setText(title);
    }

    public void setTitle(@StringRes int resid){
        titleTv.setText(resid);
    }

    /**
     * Passing true installs a back button in the first left icon slot. Passing false hides that
     * slot, whatever another caller put there.
     */
    public void setBack(boolean showBack){
        if(showBack){
            setLeftFunctionImage1(R.drawable.scan_back_3x, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Activity is only closed when the context is itself an Activity. With a
                    // wrapped context the click does nothing.
                    if(getContext() instanceof Activity){
                        ((Activity)getContext()).finish();
                    }
                }
            });
        }else{
            // Only the null listener matters here; the icon argument is ignored on the hiding
            // branch.
            setLeftFunctionImage1(R.drawable.scan_back_3x,null);
        }
    }

    /**
     * All icon setters follow this pattern. For example, calling (R.drawable.x, listener) shows
     * the slot with icon x. A later call with (0, null) hides it but keeps x and the listener, so
     * showing it again needs both passed anew.
     */
    public void setLeftFunctionImage1(@DrawableRes int iconResId,@Nullable OnClickListener operate){
        if(operate==null){
            leftFunctionImage1.setVisibility(GONE);
        }else{
            leftFunctionImage1.setVisibility(VISIBLE);
            leftFunctionImage1.setImageResource(iconResId);
            leftFunctionImage1.setOnClickListener(operate);
        }
    }
    /**
     * Same show-or-hide rule, applied to the second left icon slot.
     */
    public void setLeftFunctionImage2(@DrawableRes int iconResId,@Nullable OnClickListener operate){
        if(operate==null){
            leftFunctionImage2.setVisibility(GONE);
        }else{
            leftFunctionImage2.setVisibility(VISIBLE);
            leftFunctionImage2.setImageResource(iconResId);
            leftFunctionImage2.setOnClickListener(operate);
        }

    }
    /**
     * Same rule, applied to the third left icon slot.
     */
    public void setLeftFunctionImage3(@DrawableRes int iconResId,@Nullable OnClickListener operate){
        if(operate==null){
            leftFunctionImage3.setVisibility(GONE);
        }else{
            leftFunctionImage3.setVisibility(VISIBLE);
            leftFunctionImage3.setImageResource(iconResId);
            leftFunctionImage3.setOnClickListener(operate);
        }
    }
    /**
     * Attaching a click listener also makes this plain ImageView clickable, so the avatar responds
     * to taps only when a listener is passed.
     */
    public void setLeftAvatarImage(@DrawableRes int iconResId,@Nullable OnClickListener operate){
        if(operate==null){
            leftAvatarImage.setVisibility(GONE);
        }else{
            leftAvatarImage.setVisibility(VISIBLE);
            leftAvatarImage.setImageResource(iconResId);
            leftAvatarImage.setOnClickListener(operate);
        }
    }
    /**
     * Right-side icon slots behave exactly like the left ones.
     */
    public void setRightFunctionImage1(@DrawableRes int iconResId,@Nullable OnClickListener operate){
        if(operate==null){
            rightFunctionImage1.setVisibility(GONE);
        }else{
            rightFunctionImage1.setVisibility(VISIBLE);
            rightFunctionImage1.setImageResource(iconResId);
            rightFunctionImage1.setOnClickListener(operate);
        }
    }
    public void setRightFunctionImage2(@DrawableRes int iconResId,@Nullable OnClickListener operate){
        if(operate==null){
            rightFunctionImage2.setVisibility(GONE);
        }else{
            rightFunctionImage2.setVisibility(VISIBLE);
            rightFunctionImage2.setImageResource(iconResId);
            rightFunctionImage2.setOnClickListener(operate);
        }
    }
    /**
     * Third right icon slot, with the same null-hides rule.
     */
    public void setRightFunctionImage3(@DrawableRes int iconResId,@Nullable OnClickListener operate){
        if(operate==null){
            rightFunctionImage3.setVisibility(GONE);
        }else{
            rightFunctionImage3.setVisibility(VISIBLE);
            rightFunctionImage3.setImageResource(iconResId);
            rightFunctionImage3.setOnClickListener(operate);
        }
    }
    /**
     * Text slots come in pairs of overloads: this one resolves a string resource id, and the next
     * one takes literal text. In both, a null listener hides the label and leaves its old text.
     */
    public void setLeftFunctionText1(@StringRes int resId,@Nullable OnClickListener operate){
        if(operate==null){
            leftFunctionText1.setVisibility(GONE);
        }else{
            leftFunctionText1.setVisibility(VISIBLE);
            leftFunctionText1.setText(resId);
            leftFunctionText1.setOnClickListener(operate);
        }
    }
    /**
     * The text can only appear together with a click handler. A label that should not react to
     * taps still needs some listener to be shown.
     */
    public void setLeftFunctionText1(CharSequence text,@Nullable OnClickListener operate){
        if(operate==null){
            leftFunctionText1.setVisibility(GONE);
        }else{
            leftFunctionText1.setVisibility(VISIBLE);
            leftFunctionText1.setText(text);
            leftFunctionText1.setOnClickListener(operate);
        }
    }
    /**
     * Second left label, same rules as the first.
     */
    public void setLeftFunctionText2(@StringRes int resId,@Nullable OnClickListener operate){
        if(operate==null){
            leftFunctionText2.setVisibility(GONE);
        }else{
            leftFunctionText2.setVisibility(VISIBLE);
            leftFunctionText2.setText(resId);
            leftFunctionText2.setOnClickListener(operate);
        }
    }
    public void setLeftFunctionText2(CharSequence text,@Nullable OnClickListener operate){
        if(operate==null){
            leftFunctionText2.setVisibility(GONE);
        }else{
            leftFunctionText2.setVisibility(VISIBLE);
            leftFunctionText2.setText(text);
            leftFunctionText2.setOnClickListener(operate);
        }
    }
    /**
     * Right-side labels mirror the left ones, resource id first.
     */
    public void setRightFunctionText1(@StringRes int resId,@Nullable OnClickListener operate){
        if(operate==null){
            rightFunctionText1.setVisibility(GONE);
        }else{
            rightFunctionText1.setVisibility(VISIBLE);
            rightFunctionText1.setText(resId);
            rightFunctionText1.setOnClickListener(operate);
        }
    }
    public void setRightFunctionText1(CharSequence text,@Nullable OnClickListener operate){
        if (operate == null) {
            rightFunctionText1.setVisibility(GONE);
        } else {
            rightFunctionText1.setVisibility(VISIBLE);
            rightFunctionText1.setText(text);
            rightFunctionText1.setOnClickListener(operate);
        }
    }
    /**
     * Second right label, resource variant.
     */
    public void setRightFunctionText2(@StringRes int resId,@Nullable OnClickListener operate){
        if(operate==null){
            rightFunctionText2.setVisibility(GONE);
        }else{
            rightFunctionText2.setVisibility(VISIBLE);
            rightFunctionText2.setText(resId);
            rightFunctionText2.setOnClickListener(operate);
        }
    }

    /**
     * Second right label, literal-text variant. This is the last of the slot setters, and like the
     * rest it does not touch the other slots' visibility.
     */
    public void setRightFunctionText2(CharSequence text,@Nullable OnClickListener operate){
        if(operate==null){
            rightFunctionText2.setVisibility(GONE);
        }else{
            rightFunctionText2.setVisibility(VISIBLE);
            rightFunctionText2.setText(text);
            rightFunctionText2.setOnClickListener(operate);
        }
    }

}
