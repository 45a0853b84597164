/*
 * Renders one row of the golden leaf list from a GoldenLeafItemData: title, content, reward count,
 * an alternating background, and a button whose look and action depend on the item's status.
 * updateView picks one of three states. In the enabled state the button hands the item to the
 * shared GoldenLeafViewModel with addItem and switches the row to the rewarded state. In the
 * disabled state the button plays a rewarded ad, and once that ad closes after a reward it calls
 * cancelItem and switches the row to the enabled state. Child views are looked up through a
 * per-view id cache.
 */
package com.oblario.coin.cn.goldenleaf.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.oblario.coin.cn.common.ad.NativeAdLoader;
import net.vallara.ads.base.RewardedAd;
import com.oblario.coin.cn.common.list.BaseItemView;
import com.oblario.coin.cn.common.list.ListItem;
import com.oblario.coin.cn.goldenleaf.GoldenLeafViewModel;
import com.oblario.coin.cn.goldenleaf.data.GoldenLeafItemData;
import com.richflower.coin.cn.R;

import java.util.HashMap;

import net.vallara.ads.common.device.AcbError;

public final class GoldenLeafItemView extends BaseItemView {

   /**
    * Obtained from the hosting activity's ViewModelProvider, so every item view in the same
    * activity shares one instance.
    */
   private final GoldenLeafViewModel viewModel;
   /**
    * Map from view id to child view, created on first use and filled by findViewCached.
    */
   private HashMap viewCache;


   /**
    * Default-argument constructor: bit 2 of mask replaces attrs with null and bit 4 replaces
    * defStyleAttr with 0. For example, the factory passes 6 and gets (context, null, 0), while the
    * two-argument constructor passes 4, which keeps attrs but uses style 0.
    */
   public GoldenLeafItemView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
      this(context, (mask & 2) != 0 ? (AttributeSet)null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
   }

   public GoldenLeafItemView(Context context, AttributeSet attrs) {
      this(context, attrs, 0, 4, (DefaultConstructorMarker) null);
   }

   /**
    * The context must be a FragmentActivity, because it is cast for the ViewModel lookup and any
    * other context throws ClassCastException here. The layout is inflated with this view as its
    * parent, so the layout's children become children of this item.
    */
   public GoldenLeafItemView(final Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      Intrinsics.checkNotNullParameter(context, "context");
      LayoutInflater.from(context).inflate(R.layout.item_golden_leaf_list, (ViewGroup)this);
      ViewModel model = ViewModelProviders.of((FragmentActivity)context).get(GoldenLeafViewModel.class);
      Intrinsics.checkNotNullExpressionValue(model, "ViewModelProviders.of(co…eafViewModel::class.java]");
      this.viewModel = (GoldenLeafViewModel)model;
   }

   /**
    * Disabled state: disabled background, visible button and hidden reward label. Tapping the
    * button plays a rewarded ad instead of claiming the item directly.
    */
   private final void showDisabledState() {
      View button = this.findViewCached(R.id.btn);
      if(button != null) {
         button.setBackgroundResource(R.drawable.btn_golden_leaf_disable);
      }

      button = this.findViewCached(R.id.btn);
      if(button != null) {
         button.setVisibility(0);
      }

      TextView rewardedText = (TextView)this.findViewCached(R.id.tv_rewarded);
      if(rewardedText != null) {
         // Invisible rather than gone, so the label keeps its space in the layout.
         rewardedText.setVisibility(4);
      }

      button = this.findViewCached(R.id.btn);
      if(button != null) {
         button.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               GoldenLeafItemView.this.showRewardAd();
            }
         }));
      }

   }

   /**
    * Enabled state: the same visibility as the disabled state, but with the enabled background and
    * a click that claims the item.
    */
   private final void showEnabledState() {
      View button = this.findViewCached(R.id.btn);
      if(button != null) {
         button.setBackgroundResource(R.drawable.btn_golden_leaf_enable);
      }

      button = this.findViewCached(R.id.btn);
      if(button != null) {
         button.setVisibility(0);
      }

      TextView rewardedText = (TextView)this.findViewCached(R.id.tv_rewarded);
      if(rewardedText != null) {
         rewardedText.setVisibility(4);
      }

      button = this.findViewCached(R.id.btn);
      if(button != null) {
         button.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               // The item is read at click time, not bind time, so a recycled view acts on
               // whatever item it currently shows. A missing item, or a value of another type,
               // makes the click do nothing.
               ListItem listItem = GoldenLeafItemView.this.item;
               Object value;
               if(listItem != null) {
                  value = listItem.getValue();
               } else {
                  value = null;
               }

               if(value instanceof GoldenLeafItemData) {
                  // The row switches to the rewarded state locally, without waiting for
                  // updateView, which hides the button right after addItem.
                  GoldenLeafItemView.this.viewModel.addItem((GoldenLeafItemData)value);
                  GoldenLeafItemView.this.showRewardedState();
               }

            }
         }));
      }

   }

   /**
    * Runs only when the view's context is an Activity; otherwise the tap does nothing.
    */
   private final void showRewardAd() {
      Context context = this.getContext();
      if(context instanceof Activity) {
         (new NativeAdLoader((Activity)context, (RewardedAd.Listener)(new RewardedAd.Listener() {
            // Set only by onRewarded and false for each new ad, so closing the ad without a reward
            // leaves the item unchanged.
            private boolean rewarded;

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
               if(this.rewarded) {
                  ListItem listItem = GoldenLeafItemView.this.item;
                  Object value;
                  if(listItem != null) {
                     value = listItem.getValue();
                  } else {
                     value = null;
                  }

                  if(value instanceof GoldenLeafItemData) {
                     GoldenLeafViewModel model = GoldenLeafItemView.this.viewModel;
                     // After a rewarded ad closes, cancelItem is called and the row turns enabled,
                     // so the next tap on the button claims the item.
                     model.cancelItem((GoldenLeafItemData)value);
                     GoldenLeafItemView.this.showEnabledState();
                  }

               }
            }

            @Override
            public void onAdDisplay() {
            }

            @Override
            public void onAdDisplayFailed(AcbError error) {
            }

            @Override
            public void onRewarded(int amount) {
               this.rewarded = true;
            }
         }))).show("reward");
      }

   }

   /**
    * Rewarded state: the button becomes invisible and the reward label visible; the button's
    * background and listener are left as they were.
    */
   private final void showRewardedState() {
      View button = this.findViewCached(R.id.btn);
      if(button != null) {
         button.setVisibility(4);
      }

      TextView rewardedText = (TextView)this.findViewCached(R.id.tv_rewarded);
      if(rewardedText != null) {
         rewardedText.setVisibility(0);
      }

   }

   // Looks up a child view by id, caching the result.
   public View findViewCached(int id) {
      // The cache is created on the first lookup.
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // A null from findViewById is stored too, but a null entry counts as a miss, so an id absent
      // from the layout is searched again on every call.
      View cached = (View)this.viewCache.get(id);
      View view = cached;
      if(cached == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   protected void updateView() {
      // Binds the current item; nothing changes when item is null or its value is not a
      // GoldenLeafItemData.
      ListItem listItem = this.item;
      if(listItem != null) {
         Object value = listItem.getValue();
         if(value != null && value instanceof GoldenLeafItemData) {
            TextView textView = (TextView)this.findViewCached(R.id.tv_title);
            if(textView != null) {
               textView.setText((CharSequence)((GoldenLeafItemData)value).getConfigData().title);
            }

            textView = (TextView)this.findViewCached(R.id.tv_content);
            if(textView != null) {
               textView.setText((CharSequence)((GoldenLeafItemData)value).getConfigData().content);
            }

            textView = (TextView)this.findViewCached(R.id.tv_reward_value);
            if(textView != null) {
               StringBuilder builder = new StringBuilder();
               builder.append("x");
               // For example, a reward of 5 is shown as "x5".
               builder.append(((GoldenLeafItemData)value).getConfigData().reward);
               textView.setText((CharSequence)builder.toString());
            }

            ConstraintLayout rootView = (ConstraintLayout)this.findViewCached(R.id.root_view);
            if(rootView != null) {
               String color;
               // Even indexes (0, 2, …) get the light fill and odd indexes (1, 3, …) a transparent
               // background, giving striped rows.
               if(((GoldenLeafItemData)value).getIndex() % 2 == 0) {
                  color = "#ffe5b8";
               } else {
                  color = "#00000000";
               }

               rootView.setBackgroundColor(Color.parseColor(color));
            }

            // Status -1 means disabled, 0 enabled and 1 rewarded. Any other value leaves the
            // button and label as the previous bind set them.
            switch(((GoldenLeafItemData)value).getStatus()) {
            case -1:
               this.showDisabledState();
               break;
            case 0:
               this.showEnabledState();
               break;
            case 1:
               this.showRewardedState();
               break;
            default:
               break;
            }
         }
      }

   }
}
