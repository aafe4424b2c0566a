package org.mivaro.and.essentials.animations;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Fades the text view out, swaps in the string resource res, then fades it back in. Each half
 * takes millis/2, so 600 ms gives two 300 ms fades.
 */
public class TextChangeWithFade extends AlphaAnimation implements Animation.AnimationListener {
    private TextView toChange;
    private int res;
    private long millis;

    private TextChangeWithFade(float fromAlpha, float toAlpha) {
        super(fromAlpha, toAlpha);
    }

    public TextChangeWithFade(TextView textView, int id, long millis){
        this(1.0f,0);//full to zero opacity
        setMillis(millis);
        setToChange(textView);
        setRes(id);
        setDuration(millis/2);
        // The listener must be set before the animation starts, or onAnimationEnd would never swap
        // the text.
        setAnimationListener(this);
        // The animation starts as soon as the object is constructed.
        toChange.startAnimation(this);
    }

    public TextView getToChange() {
        return toChange;
    }

    public void setToChange(TextView toChange) {
        this.toChange = toChange;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public long getMillis() {
        return millis;
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        toChange.setText(res);
        // The fade-in has no listener, so the sequence ends here.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);//zero to full opacity
        alphaAnimation.setDuration(millis/2);
        toChange.startAnimation(alphaAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
