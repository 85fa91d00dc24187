/*
 * Builds an orange, rounded TextView that inserts itself into a target's layout. The constructor
 * puts a FrameLayout in the target's place and adds the target and then the badge to it, so the
 * badge draws over the target. Position and margin live in the badge's FrameLayout params, and
 * each setter for them reapplies them. The badge starts hidden; set99Text, show and hide change
 * its visibility.
 */
package cn.zenrevik.sing.tv.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zenrevik.sing.base.utils.DimensionUtils;

/**
 * A count shown on a corner of a target view. The target is wrapped in a frame that takes its place
 * in its parent, and the badge sits in that frame. Positions: 1 top left, 2 top right, 3 bottom
 * left, 4 bottom right, 5 centre.
 */
public class BadgeView extends TextView {
    /**
     * Default 2 is top right. Any value outside 1 to 5 also falls to top right in applyPosition.
     */
    private int badgePosition = 2;
    private int badgeMargin;
    /**
     * One drawable per badge, so the colour and radius setters change it in place.
     */
    private final GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        background.setColor(Color.parseColor("#ff8506"));
        // The radius also sets the minimum size. For example, 8 dp gives at least 16 dp each way,
        // a circle for one digit.
        setBadgeRadius(DimensionUtils.dipToPxSimple(context, 8));
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setPadding(DimensionUtils.dipToPxSimple(context, 5), 0, DimensionUtils.dipToPxSimple(context, 5), 0);
        setVisibility(GONE);

        // The target must already be attached to a ViewGroup parent; a null parent makes the next
        // line throw.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        // Removed first because a view can have only one parent; adding it to the frame while
        // still attached would throw.
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(context);
        if (params != null) {
            // The frame takes the target's index and original params, so the parent lays it out
            // where the target was, with the same size rules.
            parent.addView(frame, index, params);
        } else {
            parent.addView(frame, index);
        }
        // Inside the frame the target wraps if it wrapped before, and otherwise fills the frame,
        // which already carries the original size. For example, a target 100 dp wide gets a 100 dp
        // frame and fills it.
        int w = params == null || params.width == ViewGroup.LayoutParams.WRAP_CONTENT
                ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        int h = params == null || params.height == ViewGroup.LayoutParams.WRAP_CONTENT
                ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        frame.addView(target, new FrameLayout.LayoutParams(w, h));
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // addView has just given the badge FrameLayout params, so applyPosition can set their
        // gravity.
        applyPosition();
    }

    public static BadgeView getDefaultBadgeView(Context context, View target) {
        BadgeView badge = new BadgeView(context, target);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        return badge;
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
        applyPosition();
    }

    public void setBadgeMargin(int margin) {
        badgeMargin = margin;
        applyPosition();
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setBadgeRadius(int radius) {
        background.setCornerRadius(radius);
        // For example, a radius of 10 px gives a minimum of 20 by 20 px.
        setMinWidth(radius * 2);
        setMinHeight(radius * 2);
    }

    /**
     * Shows the count, "99+" above 99; a count of 0 hides the badge.
     */
    public void set99Text(long count) {
        // For example, 120 shows "99+" and 5 shows "5". Zero or a negative count sets the text but
        // hides the badge.
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public void show(Animation animation) {
        // Made visible first so the animation has something to draw.
        setVisibility(VISIBLE);
        startAnimation(animation);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void applyPosition() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (lp == null) {
            return;
        }
        switch (badgePosition) {
            case 1:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case 3:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 4:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case 5:
                lp.gravity = Gravity.CENTER;
                break;
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        // One margin value is used on all four sides.
        lp.setMargins(badgeMargin, badgeMargin, badgeMargin, badgeMargin);
        // Setting the params again makes the view lay itself out with the new gravity and margins.
        setLayoutParams(lp);
    }
}
