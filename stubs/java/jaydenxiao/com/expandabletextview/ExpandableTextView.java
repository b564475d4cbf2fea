// Stand-in for the ExpandableTextView widget (library not available here): a vertical
// LinearLayout whose child 0 is a vertical LinearLayout holding the text (child 0, a TextView)
// and the toggle (child 1, a TextView "展开"/"收起"). Text longer than 3 lines shows collapsed to
// 3 lines with the toggle; a tap on the text or the toggle expands or collapses it. The state is
// remembered per list position given to setText(text, position), so a recycled list row shows
// each item as it was left.
package jaydenxiao.com.expandabletextview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExpandableTextView extends LinearLayout {
    private static final int COLLAPSED_LINES = 3;
    private static final int TOGGLE_COLOR = 0xFF1E88E5;

    private TextView content;
    private TextView toggle;
    private final SparseBooleanArray expandedByPosition = new SparseBooleanArray();
    private int position = -1;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        super(context);
        init(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(VERTICAL);
        addView(body, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        content = new TextView(context);
        content.setEllipsize(TextUtils.TruncateAt.END);
        body.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        toggle = new TextView(context);
        toggle.setTextColor(TOGGLE_COLOR);
        toggle.setVisibility(GONE);
        body.addView(toggle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        OnClickListener flip = new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                if (position >= 0) {
                    expandedByPosition.put(position, expanded);
                }
                requestLayout();
            }
        };
        content.setOnClickListener(flip);
        toggle.setOnClickListener(flip);
    }

    /** Shows text for the list item at position, expanded or collapsed as that item was left. */
    public void setText(CharSequence text, int position) {
        this.position = position;
        this.expanded = expandedByPosition.get(position, false);
        content.setText(text);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure the whole text first to learn whether it needs collapsing.
        content.setMaxLines(Integer.MAX_VALUE);
        toggle.setVisibility(GONE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (content.getLineCount() <= COLLAPSED_LINES) {
            return;
        }
        toggle.setVisibility(VISIBLE);
        toggle.setText(expanded ? "收起" : "展开");
        if (!expanded) {
            content.setMaxLines(COLLAPSED_LINES);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
