/*
 * Shows two tabbed lists of lines: a paged list of lines open for voting and the user's own lines.
 * Each tab has its own pull-to-refresh list, and only the selected one is visible. lineFlag
 * records the selected tab, and onStart, onRefresh, onRefreshData and onLoadMoreData all branch on
 * it, so the same callbacks drive whichever list is showing. The vote tab pages through results
 * with the page counter, while the my-lines tab loads in one request and never pages. Both tabs
 * share one cancelable request handle, one loading helper and one empty-view helper, which
 * onTabSelect resets before switching. Tapping a row or the add button opens another screen by
 * name through JumpActControl.
 */
package com.sysabex.pony.ui.activity;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.NewSlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.umeng.analytics.MobclickAgent;
import com.sysabex.pony.R;
import com.sysabex.pony.adapter.MyLineListAdapter;
import com.sysabex.pony.adapter.VoteLineListAdapter;
import com.sysabex.pony.bean.MyLineListEntity;
import com.sysabex.pony.bean.VoteLineListEntity;
import com.sysabex.pony.controller.JumpActControl;
import com.sysabex.pony.customview.ListViewEmptyHelper;
import com.sysabex.pony.customview.SwipeRefreshListView;
import com.sysabex.pony.network.HttpRequestManager;
import com.sysabex.pony.network.LoadingHelper;
import com.sysabex.pony.network.NetWorkCallBack;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.ui.BaseActivity;
import com.sysabex.pony.utils.AccountManager;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.List;

public class Act_CustomLine extends BaseActivity implements SwipeRefreshListView.onScrollChangeListener, LoadingHelper.LoadingListener, OnTabSelectListener {

    /**
     * Values of lineFlag; onTabSelect maps tab position 0 to FLAG_VOTE and position 1 to FLAG_MY.
     */
    private static final int FLAG_VOTE = 0;
    private static final int FLAG_MY = 1;
    private ImageView returnbtn;
    private TextView titlebar;

    /**
     * Empty view for the my-lines tab, holding the add-line button; the vote tab uses emptyHelper
     * instead.
     */
    private LinearLayout mylineEmptyView;
    private TextView addLinebtn;
    private int lineFlag = FLAG_VOTE;
    private LoadingHelper helper;  //加载框
    private ListViewEmptyHelper emptyHelper;
    private SwipeRefreshListView swipeRefreshListView_vote;
    private ListView listView_vote;
    private VoteLineListAdapter adapter_vote = null;

    private SwipeRefreshListView swipeRefreshListView_my;
    private ListView listView_my;
    private MyLineListAdapter adapter_my;

    /**
     * Single handle for whichever list request is pending; both fetch methods overwrite it, which
     * is why onTabSelect cancels it before starting the other tab's load.
     */
    private Callback.Cancelable cancelable = null;

    /**
     * Tab titles in tab order, vote lines first and my lines second, matching the positions
     * handled in onTabSelect.
     */
    private String[] mTitles = {"投票线路", "我的线路"};
    private NewSlidingTabLayout slidingTabLayout;

    private void initViews() {
        returnbtn = (ImageView) findViewById(R.id.top_title_back);
        titlebar = (TextView) findViewById(R.id.top_title_title);
        titlebar.setText("定制线路");

        slidingTabLayout = (NewSlidingTabLayout) findViewById(R.id.customeline_list_selected);
        slidingTabLayout.setTabTitles(mTitles);
        slidingTabLayout.setOnTabSelectListener(this);
        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);
        emptyHelper = new ListViewEmptyHelper(this, findViewById(R.id.list_emptyview));
        mylineEmptyView = (LinearLayout) findViewById(R.id.customline_myline_emptyView);
        addLinebtn = (TextView) findViewById(R.id.customline_myline_addlinebtn);
        // Draws the add-line text underlined, with anti-aliasing.
        addLinebtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        addLinebtn.getPaint().setAntiAlias(true);

        swipeRefreshListView_vote = (SwipeRefreshListView) findViewById(R.id.customeline_list_voteline_listview);
        swipeRefreshListView_vote.setOnScrollChangeListener(this);
        listView_vote = swipeRefreshListView_vote.getListView();
        // Each list gets an empty header at position 0, which is why the click handlers below
        // subtract one from the position.
        listView_vote.addHeaderView(new View(this));
        adapter_vote = new VoteLineListAdapter(this);

        listView_vote.setAdapter(adapter_vote);

        swipeRefreshListView_my = (SwipeRefreshListView) findViewById(R.id.customeline_list_myline_listview);
        swipeRefreshListView_my.setOnScrollChangeListener(this);
        listView_my = swipeRefreshListView_my.getListView();
        listView_my.addHeaderView(new View(this));
        adapter_my = new MyLineListAdapter(this);

        listView_my.setAdapter(adapter_my);

        addLinebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // CustomLineFlag 0 opens the add screen with no line data; the my-lines item click
                // below passes 1 together with the chosen line.
                bundle.putInt("CustomLineFlag", 0);
                JumpActControl.jumpActivity(Act_CustomLine.this, "AddCustomLineActivity", bundle);
            }
        });

        listView_my.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and positions past getCount are not adapter rows, so
                // both are skipped; e.g. tapping the first line gives position 1 and item 0.
                if (position > 0 && position <= adapter_my.getCount()) {
                    MyLineListEntity.Data.MyLineEntity entity = adapter_my.getItem(position - 1);
                    Bundle bundle = new Bundle();
                    bundle.putInt("CustomLineFlag", 1);
                    bundle.putSerializable("CustomLineData", entity);
                    JumpActControl.jumpActivity(Act_CustomLine.this, "AddCustomLineActivity", bundle);
                }
            }
        });

        listView_vote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0 && position <= adapter_vote.getCount()) {
                    VoteLineListEntity.Data.VoteLineEntity voteLineEntity = adapter_vote.getItem(position - 1);
                    Bundle bundle = new Bundle();
                    // The chosen vote line is passed whole, as a Serializable under the key
                    // voteLineEntity.
                    bundle.putSerializable("voteLineEntity", voteLineEntity);
                    JumpActControl.jumpActivity(Act_CustomLine.this, "VoteLineDetailedActivity", bundle);
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_customline);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the tab currently selected is reloaded on each start.
        if (lineFlag == FLAG_VOTE) {
            swipeRefreshListView_vote.refresh();
        } else if (lineFlag == FLAG_MY) {
            swipeRefreshListView_my.refresh();
        }
    }


    @Override
    protected void onDestroy() {
        // Cancels a still-pending list request before the base class runs its own teardown.
        if (cancelable != null) {
            if (!cancelable.isCancelled()) {
                cancelable.cancel();
            }
            cancelable = null;
        }
        super.onDestroy();
    }

    /**
     * Page counter used only by the vote tab; getMyLineData sends no page number.
     */
    private int page = 1;

    private void getVoteLineData() {
        HashMap<String, String> voteParams = new HashMap<>();
        voteParams.put("userId", AccountManager.getInstance().getUserId());
        voteParams.put("pageNo", page + "");

        cancelable = HttpRequestManager.postRequest_cancle(helper, URLConstant.VOTE_LINE_LIST, voteParams, new NetWorkCallBack<VoteLineListEntity>(VoteLineListEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doFailure(int errorType, String errorcode, String message) {
                Toast.makeText(Act_CustomLine.this, message, Toast.LENGTH_SHORT).show();
                // Stops the indicator and steps page back, e.g. a failed load-more of page 4
                // leaves page at 3 so the next load-more asks for 4 again.
                swipeRefreshListView_vote.onRefreshFinish();
                page--;// the failed page is asked for again next time
                helper.hide();
            }

            @Override
            public void doSuccess(VoteLineListEntity entity) {
                helper.hide();
                List<VoteLineListEntity.Data.VoteLineEntity> list = entity.getData().getLines();
                // Showing any vote lines also hides the my-lines empty view, and the end of the
                // list is signalled once page reaches pageCount.
                if (list.size() > 0) {
                    emptyHelper.hide();
                    mylineEmptyView.setVisibility(View.GONE);
                    adapter_vote.addItems(list);
                    swipeRefreshListView_vote.onRefreshFinish(page >= entity.getData().getPageCount(), "没有更多了");
                } else {
                    // An empty response shows the shared empty view only if no vote lines are
                    // loaded already.
                    if (adapter_vote.isEmpty()) {
                        emptyHelper.show();
                    }
                    swipeRefreshListView_vote.onRefreshFinish();
                }
            }
        });
    }

    private void getMyLineData() {
        HashMap<String, String> myParams = new HashMap<String, String>();
        myParams.put("userId", AccountManager.getInstance().getUserId());
        // The request carries only userId, so the whole list arrives in one response.
        cancelable = HttpRequestManager.postRequest_cancle(helper, URLConstant.MY_LINE_LIST, myParams, new NetWorkCallBack<MyLineListEntity>(MyLineListEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doFailure(int errorType, String errorcode, String message) {
                Toast.makeText(Act_CustomLine.this, message, Toast.LENGTH_SHORT).show();
                swipeRefreshListView_my.onRefreshFinish();
                helper.hide();
            }

            @Override
            public void doSuccess(MyLineListEntity entity) {
                helper.hide();
                List<MyLineListEntity.Data.MyLineEntity> list = entity.getData().getLines();
                if (list.size() > 0) {
                    emptyHelper.hide();
                    mylineEmptyView.setVisibility(View.GONE);
                    adapter_my.addItems(list);
                    // Passes true every time, marking the list as complete after a single load.
                    swipeRefreshListView_my.onRefreshFinish(true, "没有更多了");
                } else {
                    // With nothing loaded, the my-lines empty view with its add button is shown
                    // instead of emptyHelper.
                    if (adapter_my.isEmpty()) {
                        mylineEmptyView.setVisibility(View.VISIBLE);
                    }
                    swipeRefreshListView_my.onRefreshFinish();
                }
            }
        });
    }


    @Override
    public void onTabSelect(int position) {
        emptyHelper.hide();
        helper.hide();
        mylineEmptyView.setVisibility(View.GONE);
        // Cancellation happens while lineFlag still names the old tab, so the indicator stopped
        // belongs to the list being left.
        if (cancelable != null) {
            if (!cancelable.isCancelled()) {
                cancelable.cancel();
                if (lineFlag == FLAG_VOTE) {
                    swipeRefreshListView_vote.onRefreshFinish();
                } else if (lineFlag == FLAG_MY) {
                    swipeRefreshListView_my.onRefreshFinish();
                }
            }
            cancelable = null;
        }
        // Switches visibility so only the chosen list shows, then reloads it; positions other than
        // 0 and 1 change nothing beyond the reset above.
        switch (position) {
            case 0:
                lineFlag = FLAG_VOTE;
                swipeRefreshListView_my.setVisibility(View.GONE);
                swipeRefreshListView_vote.setVisibility(View.VISIBLE);
                swipeRefreshListView_vote.refresh();
                break;
            case 1:
                lineFlag = FLAG_MY;
                swipeRefreshListView_my.setVisibility(View.VISIBLE);
                swipeRefreshListView_vote.setVisibility(View.GONE);
                swipeRefreshListView_my.refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Reselecting the current tab does nothing.
     */
    @Override
    public void onTabReselect(int position) {

    }


    @Override
    public void onLoadMoreData() {
        // Load-more applies only to the vote tab; the my-lines list never has further pages.
        if (lineFlag == FLAG_VOTE) {
            page++;
            getVoteLineData();
        }
    }

    @Override
    public void onRefreshData() {
        // page is reset for either tab, though only the vote request reads it.
        page = 1;
        if (lineFlag == FLAG_VOTE) {
            adapter_vote.clearData();
            getVoteLineData();
        } else if (lineFlag == FLAG_MY) {
            adapter_my.clearData();
            getMyLineData();
        }
    }

    @Override
    public void onRefresh() {
        // A retry from the loading view reloads whichever tab is selected.
        if (lineFlag == FLAG_VOTE) {
            swipeRefreshListView_vote.refresh();
        } else if (lineFlag == FLAG_MY) {
            swipeRefreshListView_my.refresh();
        }
    }

    public void onTitleViewClick(View v) {
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//统计
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
