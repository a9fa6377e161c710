/*
 * Draws a filled circle in one of seven colours picked from an id, with up to two upper-cased
 * initials centred on it. setInfo derives the colour and the initials and stores them, and draw
 * reads them on every pass, sizing the circle and the text from the current bounds. The user and
 * chat overloads forward to the id-based setInfo and do nothing for null. A chat contributes only
 * the first character of its title.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;

/** A round avatar: a colour chosen by the id and the initials of the name. */
public class AvatarDrawable extends Drawable {

    /**
     * The palette is indexed by the absolute id modulo its seven entries.
     */
    private static final int[] colors = {0xffe56555, 0xfff28c48, 0xff8e85ee, 0xff76c84d, 0xff5fbed5, 0xff549cdd, 0xfff2749a};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint namePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused across setInfo calls; it holds the initials, at most two code points.
     */
    private final StringBuilder stringBuilder = new StringBuilder(5);
    private int color;
    private boolean isProfile;

    public AvatarDrawable() {
        namePaint.setColor(0xffffffff);
        namePaint.setTextAlign(Paint.Align.CENTER);
        namePaint.setFakeBoldText(true);
    }

    public AvatarDrawable(TLRPC.User user, boolean profile) {
        this();
        isProfile = profile;
        if (user != null) {
            setInfo(user.id, user.first_name, user.last_name);
        }
    }

    /** A profile's big avatar: the initials are drawn a little smaller. */
    public void setProfile(boolean value) {
        isProfile = value;
    }

    public void setInfo(TLRPC.User user) {
        if (user != null) {
            setInfo(user.id, user.first_name, user.last_name);
        }
    }

    public void setInfo(TLRPC.Chat chat) {
        if (chat != null) {
            setInfo(chat.id, chat.title, null);
        }
    }

    /**
     * isBroadcast has no effect on the result.
     */
    public void setInfo(int id, String firstName, String lastName, boolean isBroadcast) {
        setInfo(id, firstName, lastName);
    }

    public void setInfo(int id, String firstName, String lastName) {
        // For example, id 10 gives 10 % 7 = 3, the fourth colour, and id -10 maps to that same
        // colour.
        color = colors[Math.abs(id) % colors.length];
        stringBuilder.setLength(0);
        // Trimming first keeps leading spaces from becoming the initial and makes a blank name add
        // nothing; codePointAt keeps a surrogate pair, such as an emoji, whole.
        if (firstName != null && firstName.trim().length() > 0) {
            stringBuilder.appendCodePoint(firstName.trim().codePointAt(0));
        }
        if (lastName != null && lastName.trim().length() > 0) {
            stringBuilder.appendCodePoint(lastName.trim().codePointAt(0));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Taking the shorter side keeps the circle inside bounds that are not square.
        int size = Math.min(bounds.width(), bounds.height());
        paint.setColor(color);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), size / 2f, paint);
        // For example, a 100 px avatar gets 40 px text, or 32 px when isProfile is set.
        namePaint.setTextSize(size * (isProfile ? 0.32f : 0.4f));
        // ascent is negative, so subtracting half of descent plus ascent centres the text's height
        // on the circle's centre.
        float y = bounds.centerY() - (namePaint.descent() + namePaint.ascent()) / 2;
        canvas.drawText(stringBuilder.toString().toUpperCase(), bounds.centerX(), y, namePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is a 50 dp square; the actual bounds still decide what draw renders.
        return AndroidUtilities.dp(50);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(50);
    }
}
