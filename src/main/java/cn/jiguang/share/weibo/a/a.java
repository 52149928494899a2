/*
 * Builds the title bar for an authorization screen and reports cancellation to an AuthorizeHelper.
 * A caller sets the title with a(String) and the helper with a(AuthorizeHelper), then calls a()
 * for the bar. a() copies the title field at that moment, so a title set afterwards never reaches
 * the view. Tapping the left button and pressing back both go through b(), which tells the helper
 * the user cancelled. The button colors, label and title color come from the A table that the
 * static block fills once.
 */
package cn.jiguang.share.weibo.a;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.share.android.auth.AuthorizeHelper;
import cn.jiguang.share.android.ui.PluginActivity;
import cn.jiguang.share.android.utils.AndroidUtils;

public class a extends PluginActivity {

    protected String c;
    /**
     * While true, b() skips the cancel callback entirely.
     */
    private boolean e;
    protected TextView a;
    protected TextView b;
    /**
     * Receiver of the cancel callback; while it is null, cancellation is not reported.
     */
    protected AuthorizeHelper d;

    /**
     * Four strings filled by the static block: slots 1 and 0 are parsed as the button's two text
     * colors, slot 2 is the button label and slot 3 is parsed as the title color.
     */
    private static final String[] A;

    // Builds the string table by XOR-decoding each entry with a five-byte key.
    static {
        String[] table = new String[4];
        String encoded = "";
        // Picks the slot to fill next: stage -1 fills slot 0, stages 0, 1 and 2 fill slots 1, 2
        // and 3, and stage 2 then publishes the table as A and leaves the loop.
        int stage = -1;
        String[] result = table;
        int slot = 0;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int index;
            int phase;
            if (length <= 1) {
                index = 0;
                phase = 0;
            } else {
                index = 0;
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    int position = index;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[index];
                        int key;
                        // The key cycles with the character position; position 7, for instance,
                        // gives 7 % 5 = 2 and uses the third key.
                        switch (position % 5) {
                            case 0:
                                key = 33;
                                break;
                            case 1:
                                key = 106;
                                break;
                            case 2:
                                key = 39;
                                break;
                            case 3:
                                key = 24;
                                break;
                            default:
                                key = 32;
                                break;
                        }
                        buffer[index] = (char) (key ^ ch);
                        index = position + 1;
                        // For a non-empty buffer this exits after one character, so each character
                        // takes one pass of transform followed by a completion check.
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        position = index;
                        index = length;
                    }
                    phase = 1;
                    continue;
                }
                // Once every character is processed, the text is turned into an interned string
                // and stored in the current slot.
                if (length <= index) {
                    String value = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            table[slot] = value;
                            encoded = "";
                            slot = 2;
                            table = result;
                            stage = 1;
                            continue outer;
                        case 1:
                            table[slot] = value;
                            slot = 3;
                            table = result;
                            encoded = "";
                            stage = 2;
                            continue outer;
                        case 2:
                            table[slot] = value;
                            A = result;
                            break outer;
                        default:
                            table[slot] = value;
                            encoded = "";
                            slot = 1;
                            table = result;
                            stage = 0;
                            continue outer;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * Creates a 45dp white RelativeLayout with the button pinned left, vertically centered and
     * given 10dp margins, and the title centered in the parent. The title is single-line, capped
     * at 160dp and ellipsized at the end. The returned view is not attached anywhere, so the
     * caller must add it.
     */
    protected View a() {
        RelativeLayout relativeLayout = new RelativeLayout(this.getContext());
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dp2px(this.getContext(), 45)));
        relativeLayout.setBackgroundColor(Color.WHITE);
        a = new TextView(this.getContext());
        a.setClickable(true);
        a.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
        a.setTextColor(
                AndroidUtils.createColorStateList(
                        Color.parseColor(A[1]),
                        Color.parseColor(A[0])));
        a.setText(A[2]);

        RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonLayout.leftMargin = AndroidUtils.dp2px(this.getContext(), 10);
        buttonLayout.rightMargin = AndroidUtils.dp2px(this.getContext(), 10);
        a.setLayoutParams(buttonLayout);
        relativeLayout.addView(a);
        b = new TextView(this.getContext());
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        b.setTextColor(Color.parseColor(A[3]));
        b.setEllipsize(TextUtils.TruncateAt.END);
        b.setSingleLine(true);
        b.setGravity(Gravity.CENTER);
        b.setMaxWidth(AndroidUtils.dp2px(this.getContext(), 160));
        RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        b.setLayoutParams(titleLayout);
        relativeLayout.addView(b);
        b.setText(c);
        a.setOnClickListener(new b(this));
        return relativeLayout;
    }

    /**
     * Sends the cancel to the helper only when e is false and a helper is set; otherwise it does
     * nothing.
     */
    protected void b() {
        if (!e && d != null) {
            d.onAuthCancle();
        }
    }

    public void a(String title) {
        this.c = title;
    }

    @Override
    public void onBackPress() {
        // The base class handles back first, then the cancel is reported, so a back press ends the
        // same way as a tap on the button.
        super.onBackPress();
        b();
    }

    public void a(AuthorizeHelper authorizeHelper) {
        this.d = authorizeHelper;
    }
}
