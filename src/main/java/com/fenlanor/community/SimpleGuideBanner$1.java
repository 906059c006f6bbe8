/*
 * Runnable for the guide page key animation: when run, it passes the banner's context and lock
 * type with the captured image view and progress bar to KeysAnimUtil.startAnim, with the fixed
 * argument 2 and a SimpleGuideBanner$1$1 callback that holds this instance.
 */
package com.fenlanor.community;

import android.widget.ImageView;

import com.fenlanor.openui.utils.KeysAnimUtil;
import com.fenlanor.openui.views.CustomCircleProgressBar;

// 启动引导页的钥匙动画
class SimpleGuideBanner$1 implements Runnable {
    final SimpleGuideBanner banner;
    final ImageView imageView;
    final CustomCircleProgressBar progressBar;

    SimpleGuideBanner$1(SimpleGuideBanner banner, ImageView view, CustomCircleProgressBar bar) {
      this.banner = banner;
      this.imageView = view;
      this.progressBar = bar;
    }

    @Override
    public void run() {
      KeysAnimUtil.startAnim(this.banner.mContext, null, this.imageView, this.progressBar, this.banner.lockType, 2, new SimpleGuideBanner$1$1(this));
    }
  }
