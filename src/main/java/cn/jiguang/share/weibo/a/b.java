package cn.jiguang.share.weibo.a;

import android.view.View;

class b implements View.OnClickListener {

    final a a_3;

    b(a activity) {
        a_3 = activity;
    }

    @Override
    public void onClick(View v) {
        a_3.b();
        a_3.finish();
    }
}
