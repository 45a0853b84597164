/*
 * Shows one reward box with an icon, an action button, a label and an optional arrow, all inflated
 * from a layout. A caller sets the box data and target count, then calls setStatus with one of
 * three state strings. setStatus swaps the drawables and label text and stores the click listener.
 * Tapping the button passes the current box data to that listener. Each child view is looked up
 * once through findCachedView and then reused.
 */
package com.oblario.coin.cn.lottery;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.oblario.coin.cn.common.http.api.bean.ConfigData;
import com.richflower.coin.cn.R;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BoxView extends ConstraintLayout {

  public static final Companion COMPANION = new Companion(null);
  private ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean boxBean;
  /**
   * Gets boxBean when the button is tapped. Each setStatus call replaces it, so a status update
   * also rebinds the click action.
   */
  private Function1<? super ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean, Unit> listener;
  private HashMap viewCache;
  /**
   * Shown in the NotReady label. It stays -1 until setTargetCount is called, so that call must
   * come before setStatus.
   */
  private       int     targetCount  = -1;
  /**
   * Comes from the first BoxView styleable attribute and defaults to true. When false, the arrow
   * is hidden once, at construction.
   */
  private final boolean arrowVisible;

  public BoxView(Context context) {
    // Mask 6 sets bits 2 and 4, so the attribute set falls back to null and the style to 0.
    this(context, null, 0, 6, null);
  }

  public BoxView(Context context, AttributeSet attributeSet) {
    // Mask 4 keeps the given attributes and only sets the style to 0.
    this(context, attributeSet, 0, 4, null);
  }

  public BoxView(Context context, AttributeSet attributeSet, int i) {
    super(context, attributeSet, i);
    TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet,
        R.styleable.BoxView);
    // Index 0 is the first attribute declared in the BoxView styleable.
    this.arrowVisible = obtainStyledAttributes.getBoolean(0, true);
    // Recycling hands the TypedArray back to the shared pool, so it must not be read after this
    // line.
    obtainStyledAttributes.recycle();
    // The layout must be inflated into this view before the lookups below, which would otherwise
    // find nothing.
    inflate(context, R.layout.layout_box_view, this);
    if (!this.arrowVisible) {
      AppCompatImageView appCompatImageView = (AppCompatImageView) findCachedView(
          R.id.boxArrow);
      if (appCompatImageView != null) {
        appCompatImageView.setVisibility(View.GONE);
      }
    }
    AppCompatImageView appCompatImageView = (AppCompatImageView) findCachedView(R.id.button);
    if (appCompatImageView != null) {
      // The listener is read when the tap happens, so later setListener or setStatus calls take
      // effect without registering again.
      appCompatImageView.setOnClickListener(new OnClickListener() {
        @Override
        public final void onClick(View view) {
          Function1<ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean, Unit> listener = getListener();
          if (listener != null) {
            Unit invoke = listener.invoke(getBoxBean());
          }
        }
      });
    }
  }

  /** Fills in the default attribute set and style for the bits set in {@code defaultsMask}. */
  public BoxView(Context context, AttributeSet attributeSet, int i, int defaultsMask,
      DefaultConstructorMarker marker) {
    this(context, (defaultsMask & 2) != 0 ? null : attributeSet, (defaultsMask & 4) != 0 ? 0 : i);
  }

  public final Function1<ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean, Unit> getListener() {
    return (Function1<ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean, Unit>) this.listener;
  }

  public final int getTargetCount() {
    return this.targetCount;
  }

  public final void setStatus(String str,
      Function1<? super ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean, Unit> listener) {
    // Dispatches on the string's hash, then checks with equals so a colliding string cannot match.
    // An unknown status changes no views but still stores the listener.
    switch (str.hashCode()) {
      case -174936018:
        if (str.equals("Rewarded")) {
          AppCompatImageView appCompatImageView = (AppCompatImageView) findCachedView(
              R.id.icon);
          if (appCompatImageView != null) {
            appCompatImageView.setImageDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.ic_box_enable_open));
          }
          AppCompatImageView appCompatImageView2 = (AppCompatImageView) findCachedView(
              R.id.button);
          if (appCompatImageView2 != null) {
            appCompatImageView2.setImageDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.btn_box_enable_open));
          }
          AppCompatImageView appCompatImageView3 = (AppCompatImageView) findCachedView(
              R.id.boxArrow);
          if (appCompatImageView3 != null) {
            appCompatImageView3.setImageDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.vector_ic_arrow_enable));
          }
          TextView textView = (TextView) findCachedView(R.id.buttonText);
          if (textView != null) {
            textView.setText(getContext().getString(R.string.box_enable_open));
          }
          break;
        }
        break;
      case 1628729008:
        if (str.equals("NotReady")) {
          AppCompatImageView appCompatImageView4 = (AppCompatImageView) findCachedView(
              R.id.icon);
          if (appCompatImageView4 != null) {
            appCompatImageView4.setImageDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.ic_box_disable));
          }
          AppCompatImageView appCompatImageView5 = (AppCompatImageView) findCachedView(
              R.id.button);
          if (appCompatImageView5 != null) {
            appCompatImageView5.setImageDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.btn_box_disable));
          }
          AppCompatImageView appCompatImageView6 = (AppCompatImageView) findCachedView(
              R.id.boxArrow);
          if (appCompatImageView6 != null) {
            appCompatImageView6.setImageDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.vector_ic_arrow_disable));
          }
          TextView textView2 = (TextView) findCachedView(R.id.buttonText);
          if (textView2 != null) {
            // targetCount is read at this moment. A later setTargetCount does not refresh the
            // label until setStatus runs again.
            textView2.setText(getContext().getString(R.string.box_target_count, targetCount));
          }
          break;
        }
        break;
      case 1722070674:
        if (str.equals("ReadyReward")) {
          AppCompatImageView appCompatImageView7 = (AppCompatImageView) findCachedView(
              R.id.icon);
          if (appCompatImageView7 != null) {
            appCompatImageView7.setImageDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.ic_box_enable_close));
          }
          AppCompatImageView appCompatImageView8 = (AppCompatImageView) findCachedView(
              R.id.button);
          if (appCompatImageView8 != null) {
            appCompatImageView8.setImageDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.btn_box_enable_close));
          }
          AppCompatImageView appCompatImageView9 = (AppCompatImageView) findCachedView(
              R.id.boxArrow);
          if (appCompatImageView9 != null) {
            appCompatImageView9.setImageDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.vector_ic_arrow_enable));
          }
          TextView textView3 = (TextView) findCachedView(R.id.buttonText);
          if (textView3 != null) {
            textView3.setText(getContext().getString(R.string.box_enable_close));
          }
          break;
        }
        break;
    }
    // Stored after the views change, for every status string, including ones that are not
    // recognised.
    this.listener = listener;
  }

  /**
   * Creates the map on first use. A found view is kept by id. A null result is also stored but
   * reads back as null, so a missing id is searched again on every call. Cached references stay
   * valid only while the inflated children are not replaced.
   */
  public View findCachedView(int i) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View view = (View) this.viewCache.get(Integer.valueOf(i));
    if (view == null) {
      view = findViewById(i);
      this.viewCache.put(Integer.valueOf(i), view);
    }
    return view;
  }

  public final ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean getBoxBean() {
    return this.boxBean;
  }

  public final void setBoxBean(
      ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean boxRewardListBean) {
    this.boxBean = boxRewardListBean;
  }

  public final void setListener(
      Function1<? super ConfigData.ClientConfigBean.LotteryWheelBean.BoxRewardListBean, Unit> listener) {
    this.listener = listener;
  }

  public final void setTargetCount(int i) {
    this.targetCount = i;
  }

  public static final class Companion {

    private Companion() {
    }

    public /* synthetic */ Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
