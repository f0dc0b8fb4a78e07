/*
 * Shows a ListView holding one Comment taken from the starting intent. The comments list is filled
 * before QuestionListAdapter is created. The left title item closes the screen, and startWork and
 * stopWork report resume and pause to Umeng analytics.
 */
package com.elmevel.bloodglucosemeter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elmevel.bloodglucosemeter.models.Comment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/** The question behind an expert's comment, handed in as the Parcelable "comment". */
public class QuestionActivity extends BaseActivity {

    Context context;
    List comments = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The intent must carry a Bundle under "bundle". Without it getBundleExtra returns null
        // and this line throws, and without a "comment" entry the title line throws.
        Comment comment = getIntent().getBundleExtra("bundle").getParcelable("comment");
        comments.add(comment);
        setTitleText(comment.title);
        setTitleItems(getString(R.string.back), null, getResources().getDrawable(R.drawable.selector_arrow_left), null);
        setOnTitleItemClickListener(this);
        ListView list = new ListView(this);
        list.setAdapter(new QuestionListAdapter(this));
        list.setOnItemClickListener(new QuestionItemClickListener(this));
        setContentView(list);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so that every close going through finish plays the zoom
        // animations.
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    @Override
    public void onClick(View v) {
        // Only the left title item is handled. Taps on any other view are ignored.
        if (v.getId() == R.id.login_itemLeftTextView) {
            finish();
        }
    }

    @Override
    public void startWork() {
        MobclickAgent.onResume(this);
    }

    @Override
    public void stopWork() {
        MobclickAgent.onPause(this);
    }
}
