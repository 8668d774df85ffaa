/*
 * Shows chat messages as animated lines in a LinearLayout. initDanMuView must run first to store
 * the container and attach its appear and disappear animations; shootDanmu then adds one styled
 * line per message, tagged with its message id, and removeDanmu drops lines by that id. Lines come
 * from obtainTextView, which reuses a pooled TextView when one is available and otherwise builds a
 * new white 18 sp one.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pools;

import com.weldanex.link.R;

/**
 * 管理弹幕动画
 */
public class DanmuHolder {
    private Activity mContext;
    private LinearLayout mLLContainer;
    /**
     * Holds up to six spare TextViews; acquire returns null when it is empty.
     */
    Pools.SimplePool<TextView> textViewPool = new Pools.SimplePool<TextView>(6);

    public DanmuHolder(Activity context) {
        mContext = context;
    }

    public void initDanMuView(LinearLayout llContainer) {
        this.mLLContainer = llContainer;
        LayoutTransition layoutTransition = new LayoutTransition();
        PropertyValuesHolder valuesHolder = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        //设置属性动画
        ObjectAnimator animaIn = ObjectAnimator.ofPropertyValuesHolder((Object) null,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1f), valuesHolder).setDuration
                (layoutTransition.getDuration(LayoutTransition.APPEARING));
        animaIn.addListener(new AnimatorListenerAdapter() {//设置监听
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The pivot is set to the left edge and the bottom, so each new line grows out of
                // its lower-left corner as both scales go from 0 to 1.
                View obj = (View) ((ObjectAnimator) animation).getTarget();
                obj.setPivotX(0);
                obj.setPivotY(obj.getMeasuredHeight());
            }
        });
        //设置出现的时候动画
        layoutTransition.setAnimator(LayoutTransition.APPEARING, animaIn);
        //设置消失的时候透明度动画
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, ObjectAnimator.ofFloat
                (null, "alpha", 1f, 0f).setDuration(3));
        //添加动画到父布局
        llContainer.setLayoutTransition(layoutTransition);
    }

    public  TextView obtainTextView() {
        TextView textView;
        TextView acquire = textViewPool.acquire();
        if (acquire != null) {
            textView = acquire;
        } else {
            textView = new TextView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            // Padding is 15 dp left and right and 10 dp top and bottom, converted with the
            // window's display metrics.
            textView.setPadding(dp2px(15), dp2px(10), dp2px(15), dp2px(10));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(18);
        }
        return textView;
    }


    /**
     * @desc 根据手机分辨率从dp转成px
     */
    private int dp2px(float dpValue) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads density from the activity window's default display.
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 15 dp at density 2.0 gives 30 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
    }

    /**
     * Removes every item whose tag equals msgId, which shootDanmu sets as the tag. msgId must
     * not be null.
     */
    public void removeDanmu(String msgId) {
        for (int i = 0; i < mLLContainer.getChildCount(); i++) {
            // Every child must be a TextView, or this cast throws.
            TextView childAt = (TextView) mLLContainer.getChildAt(i);
            Object tag = childAt.getTag();
            if (msgId.equals(tag)) {
                mLLContainer.removeViewAt(i);
                // 删除后下一个子View前移到当前位置
                i--;
            }
        }
    }

    public void shootDanmu(String nickname, String content,String msgId) {
        // Removing the oldest line at index 0 when five are shown keeps a container filled only by
        // this method at five lines or fewer.
        if (mLLContainer.getChildCount() == 5){
            mLLContainer.removeViewAt(0);
        }
        TextView textViewToAnim = obtainTextView();
        textViewToAnim.setTag(msgId);
        // For nickname "ab" and content "hi", name is "ab: hi". indexOf finds the first colon, even
        // one inside nickname.
        String name = nickname + ": " + content;
        SpannableString textSpan = new SpannableString(name);

        ForegroundColorSpan foregroundColor_F5A623 = new ForegroundColorSpan(mContext.getResources().getColor
                (R.color.color_F5A623));
        // White covers the nickname and the colon: for "ab: hi", indexes 0 to 3.
        textSpan.setSpan(new ForegroundColorSpan
                        (mContext.getResources().getColor(R.color.white)), 0, name.indexOf(":") + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Orange starts at the colon itself and runs to the end, indexes 2 to 6 for the same text,
        // so the colon lies in both spans.
        textSpan.setSpan(foregroundColor_F5A623, name.indexOf(":"), textSpan.length(), Spanned
                .SPAN_EXCLUSIVE_INCLUSIVE);
        textViewToAnim.setText(textSpan);
        mLLContainer.addView(textViewToAnim);
    }
}
