package com.fenlanor.community;

import android.widget.ImageView;

import com.fenlanor.openui.utils.KeysAnimUtil;
import com.fenlanor.openui.views.CustomCircleProgressBar;

// 启动引导页的钥匙动画
class SimpleGuideBanner$1 implements Runnable {
    /**
     * Captures the banner, the image view and the progress bar for later use on the thread that
     * runs this task.
     */
    final SimpleGuideBanner this$0;
    final ImageView val$imageView;
    final CustomCircleProgressBar val$progressBar;

    SimpleGuideBanner$1(SimpleGuideBanner banner, ImageView view, CustomCircleProgressBar bar) {
      this.this$0 = banner;
      this.val$imageView = view;
      this.val$progressBar = bar;
    }

    @Override // java.lang.Runnable
    public void run() {
      // Starts the key animation with the banner's lockType and 2; completion is handled by
      // SimpleGuideBanner$1$1.
      KeysAnimUtil.startAnim(this.this$0.mContext, null, this.val$imageView, this.val$progressBar, this.this$0.lockType, 2, new SimpleGuideBanner$1$1(this));
    }
  }
