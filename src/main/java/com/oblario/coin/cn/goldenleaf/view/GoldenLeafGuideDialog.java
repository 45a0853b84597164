/*
 * Shows the guide dialog from the dialog_golden_leaf_guide layout. The close icon and the main
 * button both get a press animation, and either one closes the dialog through
 * playDisappearAnimation rather than an immediate dismissal.
 */
package com.oblario.coin.cn.goldenleaf.view;

import android.app.Activity;
import android.view.View;

import com.oblario.coin.cn.common.dialog.BaseDialog;
import com.oblario.coin.cn.common.utils.ViewTouchUtils;
import com.richflower.coin.cn.R;

public final class GoldenLeafGuideDialog extends BaseDialog {
   public GoldenLeafGuideDialog(Activity activity) {
      super(activity);
   }

   @Override
   public int getLayoutId() {
      return R.layout.dialog_golden_leaf_guide;
   }

   @Override
   public void initContent() {
      ViewTouchUtils.setPressAnimation(this.findViewById(R.id.iv_close));
      ViewTouchUtils.setPressAnimation(this.findViewById(R.id.btn));
      // A view missing from the layout gets no click listener, so the null checks keep initContent
      // from throwing on a layout without these ids.
      View view = this.findViewById(R.id.iv_close);
      if(view != null) {
         view.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               GoldenLeafGuideDialog.this.playDisappearAnimation();
            }
         }));
      }

      // The main button takes the same exit path as the close icon, so tapping either has the same
      // effect.
      view = this.findViewById(R.id.btn);
      if(view != null) {
         view.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               GoldenLeafGuideDialog.this.playDisappearAnimation();
            }
         }));
      }

   }
}
