/*
 * Shows a two-tab pager inside an inflated layout, with task and personal fragments, and builds it
 * lazily the first time the panel is attached or a page is requested. ensureInitialized binds the
 * views and creates the adapter once, then applies the security-status background on every call.
 * The selected page lives in currentPage: the page listener updates it, setCurrentPage overwrites
 * it, and it is pushed to the pager whenever the window becomes visible. Content fades in on
 * attach and on visibility, and resetContent hides it again.
 */
package com.dravabex.security;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtil;
import unnamed.FragmentListPagerAdapter;
import unnamed.Logger;
import unnamed.ParallaxPageTransformer;
import unnamed.PersonalFragment;
import unnamed.SecurityStatusManager;
import unnamed.TaskFragment;
import unnamed.ViewFinder;

/**
 * A LinearLayout that hosts the task and personal tabs. Its Context must be an
 * AppCompatActivity, because the fragment manager and the back action are reached through that
 * cast.
 */
public class PersonalPanel extends LinearLayout implements View.OnClickListener{

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private int tabHeightPx;
    private RelativeLayout tabContainer;
    private ImageView backButton;
    /**
     * Page index applied when the window becomes visible; kept in step with swipes and tab taps by
     * the page listener.
     */
    private int currentPage = 0;
    private TaskFragment taskFragment;
    private PersonalFragment personalFragment;
    /**
     * Guards the one-time bind and adapter setup in ensureInitialized.
     */
    private boolean initialized;
    private LinearLayout rootLayout;

    public PersonalPanel(Context context) {
        super(context);
        initView();
    }

    public PersonalPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PersonalPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Only inflates the layout; view binding and adapter creation wait for ensureInitialized, so
     * constructing the panel does not reach the fragment manager.
     */
    private void initView() {
        inflate(getContext(), R.layout.activity_personal, this);
        initialized = false;
    }

    private void ensureInitialized() {
        if (!initialized) {
            initialized = true;
            bindViews();
            setupViewPager();
        }
        // Runs on every call, so each attach re-reads the current security status and the
        // background follows any change since the last attach.
        applyBackground();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureInitialized();
        fadeIn();
    }

    /**
     * Animates the three views to full opacity over 300 ms; on views that are already opaque this
     * has no visible effect.
     */
    private void fadeIn() {
        viewPager.animate().alpha(1).setDuration(300);
        tabContainer.animate().alpha(1).setDuration(300);
        rootLayout.animate().alpha(1).setDuration(300);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Moves the pager to the stored page each time the window shows, so a page chosen through
        // setCurrentPage while hidden takes effect here; for example setCurrentPage(1) before
        // showing opens the personal tab.
        if (visibility == View.VISIBLE) {
            viewPager.setCurrentItem(currentPage);
            Logger.log("yyyy", "set page " + currentPage);
            fadeIn();
        }
    }

    private void setupViewPager() {
        // Titles and fragments must stay in the same order: index 0 is the task tab and index 1
        // the personal tab, matching the page numbers kept in currentPage.
        List<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.mine_tab_task));
        titles.add(getResources().getString(R.string.mine_tab_personal));
        List<Fragment> fragments = new ArrayList<>();
        taskFragment = new TaskFragment();
        personalFragment = PersonalFragment.newInstance();
        fragments.add(taskFragment);
        fragments.add(personalFragment);
        FragmentListPagerAdapter pagerAdapter = new FragmentListPagerAdapter(
                ((AppCompatActivity) getContext()).getSupportFragmentManager(),
                titles, fragments);//设置Adapter
        // bindViews has normally set the pager already; this lookup covers the case where it has
        // not.
        if (viewPager == null) {
            viewPager = ViewFinder.find(this, R.id.viewPager_personal);
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        ParallaxPageTransformer pageTransformer = new ParallaxPageTransformer();
        pageTransformer.attachFragment(personalFragment);
        // true asks the pager to draw pages from last to first while the transformer, which holds
        // the personal fragment, animates each swipe.
        viewPager.setPageTransformer(true, pageTransformer);
        tabHeightPx = DensityUtil.dpToPx(48.0F, getContext());
    }

    /**
     * Only records the page, which reaches the pager on the next VISIBLE window change; if the
     * pager is not set up yet, setup runs now so the panel is ready for that moment.
     */
    public void setCurrentPage(int page) {
        currentPage = page;
        if (viewPager == null) {
            ensureInitialized();
        }
    }

    private void bindViews() {
        tabLayout = ViewFinder.find(this, R.id.TabLayout_personal);
        tabContainer = ViewFinder.find(this, R.id.personal_tab_container);
        viewPager = ViewFinder.find(this, R.id.viewPager_personal);
        rootLayout = ViewFinder.find(this, R.id.root_personal);
        backButton = ViewFinder.find(this, R.id.ib_back);
        backButton.setOnClickListener(this);
        // Tab taps scroll the pager with animation; the page listener below then records the new
        // page.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The pager, tabs and root start fully transparent and are faded in on attach and when
        // the window shows. resetContent returns them to this state.
        viewPager.setAlpha(0);
        tabContainer.setAlpha(0);
        rootLayout.setAlpha(0);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Logger.log("yyyy", "onViewPageSelected:" + position);
                currentPage = position;
            }
        });
    }

    private void applyBackground() {
        setStatusBackground(SecurityStatusManager.getInstance().getSecurityStatus());
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener, so clicks from any other view are
        // ignored.
        if (view == backButton) {
            onBackClicked();
        }
    }

    /**
     * Expects bindViews to have run, since the three views are used without a null check; the
     * fragment checks cover a panel whose pager was never set up.
     */
    public void resetContent() {
        viewPager.setAlpha(0);
        tabContainer.setAlpha(0);
        rootLayout.setAlpha(0);
        if (taskFragment != null) {
            taskFragment.reset();
        }
        if (personalFragment != null) {
            personalFragment.reset();
        }
    }

    public void onBackClicked() {
        ((AppCompatActivity)(getContext())).onBackPressed();
    }

    protected void setStatusBackground(int securityStatus) {
        // Any status other than suspicious or danger, including unknown values, keeps the safe
        // background.
        int background = R.drawable.bg_safe;
        switch (securityStatus) {
            case SecurityStatusManager.STATUS_SUSPICIOUS:
                background = R.drawable.bg_suspicious;
                break;
            case SecurityStatusManager.STATUS_DANGER:
                background = R.drawable.bg_danger;
                break;
            default:
                break;
        }
        rootLayout.setBackgroundResource(background);
    }

}
