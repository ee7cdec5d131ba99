package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Stand-in for the Wearable Support Library's WatchViewStub, which is not served. When attached,
 * it inflates its rectLayout, or its roundLayout on a round screen, then tells its listener.
 */
public class WatchViewStub extends FrameLayout {

    private static final String NAMESPACE = "http://schemas.android.com/apk/res-auto";

    private final int mRectLayout;
    private final int mRoundLayout;
    private OnLayoutInflatedListener mListener;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRectLayout = attrs.getAttributeResourceValue(NAMESPACE, "rectLayout", 0);
        mRoundLayout = attrs.getAttributeResourceValue(NAMESPACE, "roundLayout", 0);
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean round = getResources().getConfiguration().isScreenRound();
        LayoutInflater.from(getContext()).inflate(round ? mRoundLayout : mRectLayout, this);
        if (mListener != null) {
            mListener.onLayoutInflated(this);
        }
    }

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }
}
